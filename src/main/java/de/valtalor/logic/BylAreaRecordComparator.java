/*
 * Decodes both byte records into BylArea objects and compares their Value fields, for sorting
 * records from the areas store.
 */
package de.valtalor.logic;

import java.io.IOException;

import javax.microedition.rms.RecordComparator;

// Orders area records by descending value.
public class BylAreaRecordComparator implements RecordComparator {

	public int compare(byte[] rec1, byte[] rec2) {
		BylArea area1 = null, area2 = null;
		
		try {
			area1 = new BylArea(rec1);
		} catch (IOException e1) {
			e1.printStackTrace();
			// A record that cannot be decoded counts as equal, so sorting goes on instead of
			// failing.
			return RecordComparator.EQUIVALENT;
		}
		
		try {
			area2 = new BylArea(rec2);
		} catch (IOException e) {
			e.printStackTrace();
			return RecordComparator.EQUIVALENT;
		}
		
		if (area1.Value == area2.Value){
			return RecordComparator.EQUIVALENT;
		}else if (area1.Value > area2.Value){
			// For example, values 7 and 3 give PRECEDES, which puts 7 first.
			return RecordComparator.PRECEDES;
		}else{
			return RecordComparator.FOLLOWS;
		}
	}

}

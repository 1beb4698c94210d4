/*
 * Exercises the core helpers directly on the shared static state of BylCore: string splitting,
 * language lookup, refusal of malformed language files, percent computation, settings and area
 * records in the record stores, and refused XML imports. Each test relies on the base class having
 * emptied both stores, loaded English and reset the settings fields beforehand, because the fields
 * and stores carry over between tests. Stored results are read back through the base class as
 * "Text=Value;" strings, highest value first.
 */
package de.valtalor.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.valtalor.BylScreenTest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class BylCoreTest extends BylScreenTest {

	@Test
	public void splitsStrings() {
		// A null or empty input gives an empty array, a trailing separator adds no empty last
		// element, and two separators in a row keep an empty element between them.
		assertEquals(0, BylCore.splitString(null, "|").length);
		assertEquals(0, BylCore.splitString("", "|").length);
		assertArrayEquals(new String[] {"a", "b"}, BylCore.splitString("a|b|", "|"));
		assertArrayEquals(new String[] {"a", "", "b"}, BylCore.splitString("a||b", "|"));
	}

	@Test
	public void findsLanguagesAndTexts() {
		// Lookup ignores case, so "DE" finds the German entry, while unknown and null codes fall
		// back to English; a key with no cached text comes back as the key itself.
		assertEquals("Deutsch", BylCore.getLanguageByCode("DE").Name);
		assertEquals("en", BylCore.getLanguageByCode("xx").Code);
		assertEquals("en", BylCore.getLanguageByCode(null).Code);
		assertEquals("NoSuchKey", BylCore.getLanguageCacheItemText("NoSuchKey"));
	}

	@Test
	public void refusesBadLanguageFiles() {
		// Each pair is a language file name and the start of the message its load must throw.
		String[][] files = {{"lf-only", "The value count '3' of row '0'"}, {"no-bar", "The value count '1' of row '1'"},
			{"empty-text", "The text value of row '1' is empty."}};
		for (int i = 0; i < files.length; i++) {
			try {
				BylCore.loadLanguageCacheFromFile(files[i][0]);
				fail(files[i][0]);
			} catch (Exception ex) {
				assertTrue(ex.getMessage(), ex.getMessage().startsWith(files[i][1]));
			}
		}
	}

	@Test
	public void computesPercents() {
		// Values 1 and 2 sum to 3, so the expected percents are 1/3 and 2/3 rounded to two places,
		// 33.33 and 66.67, checked with a zero delta.
		BylCore.Areas.addElement(new BylArea(1, "a", "a", 1));
		BylCore.Areas.addElement(new BylArea(2, "b", "b", 2));
		BylCore.updateAreasPercents();
		assertEquals(33.33, ((BylArea) BylCore.Areas.elementAt(0)).Percents, 0);
		assertEquals(66.67, ((BylArea) BylCore.Areas.elementAt(1)).Percents, 0);
		((BylArea) BylCore.Areas.elementAt(0)).Value = 0;
		((BylArea) BylCore.Areas.elementAt(1)).Value = 0;
		// With every value zero the sum is zero, and both percents must come out exactly 0.
		BylCore.updateAreasPercents();
		assertEquals(0, ((BylArea) BylCore.Areas.elementAt(0)).Percents, 0);
		assertEquals(0, ((BylArea) BylCore.Areas.elementAt(1)).Percents, 0);
	}

	@Test
	public void keepsSettingsAndLoadsAnOlderShortRecord() throws Exception {
		BylCore.LastPointsAssignedDate.setTime(123456789L);
		BylCore.CurrentLanguage = BylCore.getLanguageByCode("de");
		BylCore.AreaViewType = BylCore.AREA_VIEW_TYPE_PERCENTS;
		BylCore.saveSettingsInDatabase();
		// The second save runs over settings that already exist, and the later load must still
		// return the saved values.
		BylCore.saveSettingsInDatabase();
		// The fields are set to other values before loading so the asserts prove the values came
		// from the store.
		BylCore.LastPointsAssignedDate.setTime(0);
		BylCore.CurrentLanguage = BylCore.getLanguageByCode("en");
		BylCore.AreaViewType = BylCore.AREA_VIEW_TYPE_POINTS;
		BylCore.loadSettingsFromDatabase();
		assertEquals(123456789L, BylCore.LastPointsAssignedDate.getTime());
		assertEquals("de", BylCore.CurrentLanguage.Code);
		assertEquals(BylCore.AREA_VIEW_TYPE_PERCENTS, BylCore.AreaViewType);

		RecordStore.deleteRecordStore(BylCore.SettingsStoreName);
		RecordStore store = RecordStore.openRecordStore(BylCore.SettingsStoreName, true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		// A hand-built short record holds only an int and the date long; loading it must take the
		// date, keep the German language still in memory and mark the settings as present.
		data.writeInt(1);
		data.writeLong(987654321L);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		BylCore.SettingsExistsInDatabase = false;
		BylCore.loadSettingsFromDatabase();
		assertEquals(987654321L, BylCore.LastPointsAssignedDate.getTime());
		assertEquals("de", BylCore.CurrentLanguage.Code);
		assertTrue(BylCore.SettingsExistsInDatabase);
	}

	@Test
	public void storesAreaRecordsAndRefusesAMissingOne() throws Exception {
		BylArea area = new BylArea(BylCore.EMPTY_RECORD_ID, "Sport", "s", 3);
		area.insertIntoDatabase();
		// The first record added to the freshly emptied store gets record id 1.
		assertEquals(1, area.RecordId);
		area.Text = "Running";
		area.updateInDatabase();
		assertEquals("Running=3;", storedAreas());
		area.deleteFromDatabase();
		assertEquals("", storedAreas());
		try {
			// Deleting a record that is already gone must throw.
			area.deleteFromDatabase();
			fail();
		} catch (Exception ex) {
			RecordStore.deleteRecordStore(BylCore.AreasStoreName);
		}
	}

	@Test
	public void refusesImportsWithoutAnAttributeAndKeepsEarlierAreas() throws Exception {
		String[] attributes = {"Id", "Text", "Value"};
		for (int i = 0; i < attributes.length; i++) {
			// Each round renames one of the three attributes to Other, so the second Data element
			// lacks it, while the first element in the same file is valid.
			String data = "<Data Id=\"x\" Text=\"X\" Value=\"1\"/>".replace(attributes[i] + "=", "Other=");
			writeFile(new File(FILESYSTEM, "c/Areas.xml"), "<Areas.xml><Definitions><Data Id=\"k" + i
				+ "\" Text=\"Kept" + i + "\" Value=\"" + (i + 5) + "\"/>" + data + "</Definitions></Areas.xml>");
			try {
				BylCore.importDataFromXmlFiles("file:///c/");
				fail(attributes[i]);
			} catch (Exception ex) {
				assertTrue(ex.getMessage(), ex.getMessage().startsWith("The '" + attributes[i] + "' value of element"));
			}
		}
		// The valid element before the broken one stays stored each round, so Kept0=5, Kept1=6 and
		// Kept2=7 pile up and are listed highest first.
		assertEquals("Kept2=7;Kept1=6;Kept0=5;", storedAreas());

		// A root element named Areas instead of Areas.xml must be refused with a message that
		// names the file.
		writeFile(new File(FILESYSTEM, "c/Areas.xml"), "<Areas><Definitions/></Areas>");
		try {
			BylCore.importDataFromXmlFiles("file:///c/");
			fail();
		} catch (Exception ex) {
			assertTrue(ex.getMessage(), ex.getMessage().indexOf("Areas.xml") > 0);
		}
	}
}

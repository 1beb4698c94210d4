/*
 * Models an area with a display text, an id string and an integer value, and persists it as one
 * record in the RMS store named by BylCore.AreasStoreName. The byte-array constructor reads fields
 * in the same order that insertIntoDatabase and updateInDatabase write them: int record id, UTF
 * text, UTF id, int value. AssignValue and Percents exist only in memory and are never written.
 * Each database method opens the store, creating it if absent, and closes it in a finally block.
 */
package de.valtalor.logic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class BylArea {

	public int RecordId;
	public String Text;
	public String Id;
	public int Value;
    /**
     * These two are not serialized, so an area read back through the byte-array constructor has
     * both at 0.
     */
    public int AssignValue;
    public double Percents;
	
    public BylArea(int recordId, String text, String id, int value) {
		RecordId = recordId;
		Text = text;
		Id = id;
		Value = value;
        AssignValue = 0;
        Percents = 0;
	}

	/**
	 * Field order must match the writers below, and a truncated record makes readInt or readUTF
	 * throw an EOFException.
	 */
	public BylArea(byte[] recordData) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(recordData);

		try {
			DataInputStream dis = new DataInputStream(bis);

			try {
				RecordId = dis.readInt();
				Text = dis.readUTF();
				Id = dis.readUTF();
				Value = dis.readInt();
			} finally {
				if (dis != null) {
					dis.close();
				}
			}
		} finally {
			if (bis != null) {
				bis.close();
			}
		}
	}
	
	public void insertIntoDatabase() throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException, IOException{
		RecordStore areasStore = RecordStore.openRecordStore(BylCore.AreasStoreName, true);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			try {
				DataOutputStream dos = new DataOutputStream(bos);

				try {
					// The record id is stored inside the record itself, so it is taken from
					// getNextRecordID before addRecord gives that same id to the new record.
					RecordId = areasStore.getNextRecordID();
					dos.writeInt(RecordId);
					dos.writeUTF(Text);
					dos.writeUTF(Id);
					dos.writeInt(Value);
					dos.flush();

					byte[] recordData = bos.toByteArray();

					areasStore.addRecord(recordData, 0, recordData.length);
				} finally {
					if (dos != null) {
						dos.close();
					}
				}
			} finally {
				if (bos != null) {
					bos.close();
				}
			}
		} finally {
			areasStore.closeRecordStore();
		}
	}

	public void updateInDatabase() throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException, IOException{
		RecordStore areasStore = RecordStore.openRecordStore(BylCore.AreasStoreName, true);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			try {
				DataOutputStream dos = new DataOutputStream(bos);

				try {
					dos.writeInt(RecordId);
					dos.writeUTF(Text);
					dos.writeUTF(Id);
					dos.writeInt(Value);
					dos.flush();

					byte[] recordData = bos.toByteArray();

					// Overwrites the record whose id is in RecordId, so this area must already
					// have been inserted or read from the store.
					areasStore.setRecord(RecordId, recordData, 0, recordData.length);
				} finally {
					if (dos != null) {
						dos.close();
					}
				}
			} finally {
				if (bos != null) {
					bos.close();
				}
			}
		} finally {
			areasStore.closeRecordStore();
		}
	}
	
	public void deleteFromDatabase() throws Exception{
		RecordStore areasStore = RecordStore.openRecordStore(BylCore.AreasStoreName, true);
		try {
			areasStore.deleteRecord(RecordId);
		} finally {
			areasStore.closeRecordStore();
		}
	}
}

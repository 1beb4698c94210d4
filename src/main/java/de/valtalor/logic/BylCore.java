/*
 * Holds the MIDlet's shared state in static fields. The static initializer loads the language list
 * from a resource, chooses a language from the device locale, reads the settings record from RMS
 * or writes one on first run, loads the texts for the chosen language and finally creates the
 * BylMainList; load and save failures are appended to InitErrorText instead of thrown. Areas live
 * in the Areas vector, are read from and written to an RMS store, get their percentage shares
 * recomputed after each change, and can be exported to or imported from an XML file through the
 * JSR 75 file API.
 */
package de.valtalor.logic;

import de.valtalor.ui.BylMainList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BylCore {
		
	
	/**
	 * Durations in milliseconds: one hour, five seconds and one day.
	 */
	public final static int ALERT_PROGRESS_TIMEOUT = 60 * 60 * 1000;
	public final static int ALERT_ACCESS_DENIED_TIMEOUT = 5 * 1000;
	public final static int ONE_DAY_IN_MS = 24 * 60 * 60 * 1000;
	/**
	 * Record id given to a BylArea created during import, before insertIntoDatabase stores it.
	 */
	public final static int EMPTY_RECORD_ID = -1;
	
	/**
	 * The 62 letters and digits that getRandomString draws from.
	 */
	private static final String randomChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * Used when no language matches a requested code, and written to the settings record when no
	 * language is selected.
	 */
	private static final String FALLBACK_LANGUAGE_CODE = "en";
		
	/**
	 * The two values AreaViewType takes in this code; the chosen one is persisted as the last
	 * field of the settings record.
	 */
	public static final String AREA_VIEW_TYPE_POINTS = "Points";
	public static final String AREA_VIEW_TYPE_PERCENTS = "Percents";
	
	
	public static MIDlet MIDlet;	
	public static Display CurrentDisplay;
	public static String AreasStoreName = "Areas";
	public static String SettingsStoreName = "Settings";	
	public static String ImportDrive = "C:/";
	public static String ImportPath = "";
	public static String AreasXmlFileName = "Areas.xml";
	/**
	 * BylArea objects, in the order given by BylAreaRecordComparator when loaded; shared by
	 * loading, import, export, point assignment and the percentage calculation.
	 */
	public static Vector Areas = new Vector();
	public static BylMainList MainList;
	/**
	 * Persisted in the settings record as milliseconds; set to the current time by
	 * assignPointsToAreas.
	 */
	public static Date LastPointsAssignedDate = new Date();
	/**
	 * Becomes true only after a settings record has been read; the static initializer uses it to
	 * decide whether a first record must be written.
	 */
	public static boolean SettingsExistsInDatabase = false;

	/**
	 * Collects newline-terminated error messages from the static initializer, whose steps catch
	 * their exceptions instead of failing class loading.
	 */
	public static String InitErrorText = "";	
	
	public static BylLanguage CurrentLanguage;
	public static Vector Languages = new Vector();
	/**
	 * Taken from the microedition.encoding property; used both to decode imported XML and to
	 * encode exported XML, so an exported file is read back with the same charset on the same
	 * device.
	 */
	public static String FileEncoding;
	
	/**
	 * BylLanguageCacheItem entries of the current language, searched linearly by
	 * getLanguageCacheItemText.
	 */
	private static Vector languageCache = new Vector();
	
	public static String AreaViewType = AREA_VIEW_TYPE_POINTS;

	static {
		
		// Languages must be loaded before the locale lookup below, otherwise getLanguageByCode
		// finds nothing and CurrentLanguage ends up null.
		try {
			
			loadLanguagesFromFile();
			
		} catch (Exception ex) {
			
			InitErrorText = InitErrorText + "During the loading of the languages from the resource file an error occured. " + 
					        "System message: " + ex.getMessage() + '\n';
		}

		// A locale such as "de-DE" splits into two parts and yields "de"; a plain "en" is used
		// whole, as is anything with more than one hyphen. A missing property gives an empty array
		// and a null code, which getLanguageByCode resolves to the fallback.
		String localeValue = System.getProperty("microedition.locale");		
		String[] localeValues = splitString(localeValue, "-");
		String languageCode;
		if (localeValues.length == 2) {
			
			languageCode = localeValues[0];
			
		} else {
			
			languageCode = localeValue;			
		}		
		CurrentLanguage = getLanguageByCode(languageCode);				
		
		// Settings are read after the locale choice so that a stored language code replaces it.
		try {
			
			loadSettingsFromDatabase();
			
		} catch (Exception ex) {
			
			InitErrorText = InitErrorText + "During the loading of the settings from the database an error occured. " + 
			                "System message: " + ex.getMessage() + '\n';
		}		
		
		// On first run the current state is written once, so later saves rewrite this record
		// instead of adding another.
		if (!SettingsExistsInDatabase) {
			
			try {
				
				saveSettingsInDatabase();
				
			} catch (Exception ex) {
				
				InitErrorText = InitErrorText + "During the storing of the settings in the database an error occured. " + 
				 			    "System message: " + ex.getMessage() + '\n';
			}		
		}
		
		// Loaded after the settings so the texts match a stored language; skipped when neither the
		// requested code nor "en" is in the list.
		if (CurrentLanguage != null) {
			
			try {
				
				loadLanguageCacheFromFile(CurrentLanguage.Code);
				
			} catch (Exception ex) {
				
				InitErrorText = InitErrorText + "During the loading of the data for the current language from the resource file an error occured. " + 
				                "System message: " + ex.getMessage() + '\n';
			}			
		}
		
		FileEncoding = System.getProperty("microedition.encoding");
		
		if (FileEncoding == null || FileEncoding.length() == 0) {
			
			InitErrorText = InitErrorText + "The system property 'microedition.encoding' is not set.\n";			
		}
		
		// Created last, once languages, settings and texts are in place.
		MainList = new BylMainList();		
	}
			
	/**
	 * Reads a class-path resource one byte at a time, turning each byte into a char of the same
	 * value without any charset decoding. Throws when the resource is missing or yields no data,
	 * and closes the stream whenever it was opened.
	 */
	public static String loadDataFromResourceFile(String resourceFileName) throws Exception {
				
		InputStream is = null;
		
        try {
            
            is = BylCore.class.getResourceAsStream(resourceFileName);
            
            if (is == null) {
            	
            	throw new Exception("File '" + resourceFileName + "' not found.");
            }
                        
            int i;
            StringBuffer sb = new StringBuffer(256);
            
            while ((i = is.read()) != -1) {
                
                sb.append((char)i);
            }
            
            String data = sb.toString();
            
            if (data == null || data.length() == 0) {
            	
            	throw new Exception("No data found.");            	
            }
            
            return data;
            
        } finally {
            
            if(is != null) {
                
                is.close();
            }
        }
	}
	
	/**
	 * Parses /languages.txt, one "Name|code" pair per CRLF-separated row, into Languages.
	 * Languages is cleared first, so a bad row (empty, missing a part, or with a second "|")
	 * throws after the earlier rows were added, leaving a partial list. A single trailing CRLF is
	 * accepted because splitString drops the empty tail, but a blank line inside the file throws;
	 * "de|" also throws, as it splits into one value.
	 */
	public static void loadLanguagesFromFile() throws Exception {
		
		String languagesData = loadDataFromResourceFile("/languages.txt");											
		
		String rowSplitText = "\r\n";
		String columnSplitText = "|";		
		final int VALUES_PER_ROW = 2;
		String[] rows = splitString(languagesData, rowSplitText);
		if (rows.length == 0) {
			
			throw new Exception("No rows found.");
		}
		
		Languages.removeAllElements();
		
		for (int i = 0; i < rows.length; i++) {
			
			String row = rows[i];
			
			if (row == null || row.length() == 0) {
				
				throw new Exception("The row '" + i + "' is empty.");												
			}
			
			String[] values = splitString(row, columnSplitText);
			if (values.length != VALUES_PER_ROW) {
			
				throw new Exception("The value count '" + values.length + "' of row '" + i + "' is not '" + 
						            VALUES_PER_ROW + "'. RowData: '" + row + "'");
			}
			
			String name = values[0];
			if (name == null || name.length() == 0) {
				
				throw new Exception("The name value of row '" + i + "' is empty.");								
			}
			
			String code = values[1];
			if (code == null || code.length() == 0) {
				
				throw new Exception("The code value of row '" + i + "' is empty.");												
			}
			
			BylLanguage language = new BylLanguage(name, code);
			
			Languages.addElement(language);
		}

	}
	
	/**
	 * Matches codes ignoring case and returns the first hit. On a miss it retries once with "en";
	 * if that is missing too, the result is null. A null code matches nothing and also goes to the
	 * fallback, e.g. "fr" with only "de" and "en" listed returns the "en" entry.
	 */
	public static BylLanguage getLanguageByCode(String languageCode) {
		
		for (int i = 0; i < Languages.size(); i++) {
			
			BylLanguage language = (BylLanguage)Languages.elementAt(i);			
			if (language.Code.equalsIgnoreCase(languageCode)) {
				
				return language;
			}
		}
		
		if (languageCode == null || !languageCode.equalsIgnoreCase(FALLBACK_LANGUAGE_CODE)) {
			
			return getLanguageByCode(FALLBACK_LANGUAGE_CODE);
			
		} else {
		
			return null;
		}			
	}	
	
	/**
	 * Loads the texts of one language from a resource named after its code, e.g. "de" reads
	 * "/de.txt", with the same two-column row rules as languages.txt, so a text cannot contain "|"
	 * or CRLF. The old cache is cleared before parsing, so a failure leaves only the rows read so
	 * far.
	 */
	public static void loadLanguageCacheFromFile(String languageCode) throws Exception {
		
		String resourceFileName =  "/" + languageCode + ".txt";
		String menuItemsData = loadDataFromResourceFile(resourceFileName);											
		
		String rowSplitText = "\r\n";
		String columnSplitText = "|";		
		final int VALUES_PER_ROW = 2;
		String[] rows = splitString(menuItemsData, rowSplitText);
		if (rows.length == 0) {
			
			throw new Exception("No rows found.");
		}
	
		languageCache.removeAllElements();			
		
		for (int i = 0; i < rows.length; i++) {
			
			String row = rows[i];
			
			if (row == null || row.length() == 0) {
				
				throw new Exception("The row '" + i + "' is empty.");												
			}
			
			String[] values = splitString(row, columnSplitText);
			if (values.length != VALUES_PER_ROW) {
			
				throw new Exception("The value count '" + values.length + "' of row '" + i + "' is not '" + 
						            VALUES_PER_ROW + "'. RowData: '" + row + "'");
			}
			
			String name = values[0];
			if (name == null || name.length() == 0) {
				
				throw new Exception("The name value of row '" + i + "' is empty.");								
			}
			
			String text = values[1];
			if (text == null || text.length() == 0) {
				
				throw new Exception("The text value of row '" + i + "' is empty.");												
			}
			
			BylLanguageCacheItem languageCacheItem = new BylLanguageCacheItem(name, text);
			
			languageCache.addElement(languageCacheItem);
		}		
	}
	
	/**
	 * Case-insensitive key lookup; the first matching entry wins and an unknown key is returned
	 * unchanged, so a missing translation shows its key instead of failing.
	 */
	public static String getLanguageCacheItemText(String languageCacheItemName) {
		
		String returnValue = languageCacheItemName;
		
		for (int i = 0; i < languageCache.size(); i++) {
			
			BylLanguageCacheItem languageCacheItem = (BylLanguageCacheItem)languageCache.elementAt(i);
			
			if (languageCacheItem.Name.equalsIgnoreCase(languageCacheItemName)) {
				
				returnValue = languageCacheItem.Text;
				break;
			}
		}
		
		return returnValue;
	}
			
	public static String getExceptionMessage(Exception ex) {
		
		// The leading space lets callers append this text directly after their own message.
		return " " + getLanguageCacheItemText("SystemMessage") + ": " + ex.getMessage();
	}
	
	/**
	 * Replaces Areas with every record of the areas store, creating the store if absent, in
	 * comparator order; each record's bytes are decoded by the BylArea constructor. The store is
	 * closed even on failure, which then leaves Areas partly filled and the percentages not
	 * recomputed.
	 */
	public static void loadAreasFromDatabase() throws RecordStoreFullException, 
													  RecordStoreNotFoundException, 
													  RecordStoreException, 
													  RecordStoreNotOpenException, 
													  IOException {
		
		
		Areas.removeAllElements();
		RecordStore recordStore = RecordStore.openRecordStore(BylCore.AreasStoreName, true);
		try {
			
			RecordEnumeration recordEnum = recordStore.enumerateRecords(null, new BylAreaRecordComparator(), false); 
			while (recordEnum.hasNextElement() == true) {
				
				byte[] recordData = recordEnum.nextRecord();
				BylArea area = new BylArea(recordData);
			   
				Areas.addElement(area);
			}
			
		} finally {
			
			recordStore.closeRecordStore();
		}
		
		updateAreasPercents();
	}
	
	/**
	 * Record layout: int record id, long date in milliseconds, then optionally a UTF language code
	 * and a UTF view type. With an empty store it only sets SettingsExistsInDatabase to false.
	 */
	public static void loadSettingsFromDatabase() throws RecordStoreFullException, 
														 RecordStoreNotFoundException, 
														 RecordStoreException, 
														 RecordStoreNotOpenException, 
														 IOException {
		
		RecordStore recordStore = RecordStore.openRecordStore(BylCore.SettingsStoreName, true);		
		try {			
				
			if (recordStore.getNumRecords() == 0) {
				
				SettingsExistsInDatabase = false;				
				return;				
			}

			// If several records exist each is applied in turn, so the last one read wins.
			RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false); 
			while (recordEnum.hasNextElement() == true) {
				
				byte[] recordData = recordEnum.nextRecord();
				ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(recordData);
			    try 
			    {
			    	DataInputStream dataIn = new DataInputStream(byteArrayIn);
			    	try 
			    	{						    	
			    	   dataIn.readInt();
			    	   long lastPointsAssignedDateValue = dataIn.readLong();
			    	   LastPointsAssignedDate.setTime(lastPointsAssignedDateValue);
			    	    			    
			    	   // The available() checks accept records that end after the date, keeping
			    	   // the current language and view type for the missing fields.
			    	   if (dataIn.available() > 0) {
			    		   
				    	   String languageCode = dataIn.readUTF();
				    	   // A stored code unknown to Languages falls back through
				    	   // getLanguageByCode.
				    	   CurrentLanguage = getLanguageByCode(languageCode);
			    	   }
			    	   
			    	   if (dataIn.available() > 0) {
			    		   
			    		   AreaViewType = dataIn.readUTF();
			    	   }		    	   
			    	   
			    	   SettingsExistsInDatabase = true;
			    	} 
			    	finally 
			    	{
			    		dataIn.close();
			    	}
			    } 
			    finally 
			    {
			    	byteArrayIn.close();
			    }
			}
					
		} finally {
			
			recordStore.closeRecordStore();
		}
	}
	
	/**
	 * Writes the current date, language code ("en" when none is selected) and view type in the
	 * layout loadSettingsFromDatabase reads.
	 */
	public static void saveSettingsInDatabase() throws RecordStoreFullException, 
				                                       RecordStoreNotFoundException, 
				                                       RecordStoreException, 
				                                       IOException {
	
		
		RecordStore recordStore = RecordStore.openRecordStore(BylCore.SettingsStoreName, true);		
		try {
			
			ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			try 
			{		   
				DataOutputStream dataOut = new DataOutputStream(byteArrayOut);
				try 
				{
	
				   if(recordStore.getNumRecords() != 0) {
				     
					   RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
					   while (recordEnum.hasNextElement() == true) {
						    
					      byte[] recordData = recordEnum.nextRecord();
					      ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(recordData);
					      try {
					      
						      DataInputStream dataIn = new DataInputStream(byteArrayIn);
						      try 
						      {	    	
						    	  // The stored first int is the record's own id, reused as the
						    	  // target of setRecord so the record is overwritten in place.
						    	  int recordId = dataIn.readInt();
						    	  dataOut.writeInt(recordId);
	
								  dataOut.writeLong(LastPointsAssignedDate.getTime());
								  if (CurrentLanguage != null) {
								    dataOut.writeUTF(CurrentLanguage.Code);
								   
								  } else {
									dataOut.writeUTF(FALLBACK_LANGUAGE_CODE);									
								  }
								  dataOut.writeUTF(AreaViewType);
								  
								  dataOut.flush();
								  
								  recordData = byteArrayOut.toByteArray();
								  recordStore.setRecord(recordId, recordData, 0, recordData.length);		
								  
						      }
						      finally {
						    	  
						    	  dataIn.close();
						      }
					      } finally {
					    	  
					    	  byteArrayIn.close();
					      }
					   }
		    	   
				   } else { 					   
								   
					  // getNextRecordID returns the id that the following addRecord will assign,
					  // so the record can hold its own id as its first field.
					  int recordId = recordStore.getNextRecordID();
					  dataOut.writeInt(recordId);

					  dataOut.writeLong(LastPointsAssignedDate.getTime());	
					  if (CurrentLanguage != null) {
					     dataOut.writeUTF(CurrentLanguage.Code);
					  } else {
						 dataOut.writeUTF(FALLBACK_LANGUAGE_CODE);					  
					  }
					  dataOut.writeUTF(AreaViewType);
				      
				      dataOut.flush();
					  
					  byte[] recordData = byteArrayOut.toByteArray();
					  recordStore.addRecord(recordData, 0, recordData.length);
				   }
				}
				finally 
				{
					dataOut.close();
				}
			} 
			finally 
			{
				byteArrayOut.close();
			}						    	    
		    
		} finally {
			
			recordStore.closeRecordStore();			
		}

	}
 	
	/**
	 * Moves each area's pending AssignValue into Value, zeroes it and saves that area at once,
	 * then stamps the date and saves the settings. A failure part way leaves the earlier areas
	 * saved and the date unchanged.
	 */
	public static void assignPointsToAreas() throws RecordStoreFullException, 
													RecordStoreNotFoundException, 
													RecordStoreException, 
													IOException {
		
		for (int i = 0; i < Areas.size(); i++) {
			
			BylArea area = (BylArea)Areas.elementAt(i);
			area.Value += area.AssignValue;
			area.AssignValue = 0;		
			area.updateInDatabase();
		}
	
		LastPointsAssignedDate.setTime(System.currentTimeMillis());
		
		saveSettingsInDatabase();	
		updateAreasPercents();
	}
	
	/**
	 * Gives each area its share of the total Value in percent, rounded half up to two places; a
	 * zero total or a zero value gives 0.0.
	 */
	public static void updateAreasPercents() {
	
		int totalPoints = 0;
		
		for (int i = 0; i < Areas.size(); i++) {
			
			BylArea area = (BylArea)Areas.elementAt(i);
			totalPoints += area.Value;
		}
		
		for (int i = 0; i < Areas.size(); i++) {
			
			BylArea area = (BylArea)Areas.elementAt(i);
			
			if (area.Value == 0 || totalPoints == 0) {
				
				area.Percents = 0.0;
				
			} else {

				// Example with values 1 and 2: 100/3*1 = 33.333, plus 0.005 and times 100 gives
				// 3333.8, truncated to 3333, i.e. 33.33; the other area gets 66.67. Shares need
				// not add up to 100: three equal areas get 33.33 each.
				area.Percents = 100.0d / totalPoints * area.Value;
				// round to two decimal places
				area.Percents = (int)((area.Percents + 0.005d) * 100) / 100d;
			}
		}	
	}

	
	/**
	 * Only areas are imported; this is the public entry point for the import.
	 */
	public static void importDataFromXmlFiles(String importPath) throws Exception {
		
		importAreasFromXmlFile(importPath);		
	}
	
	/**
	 * Expects <Areas.xml><Definitions><Data Id=".." Text=".."
	 * Value="int"/>...</Definitions></Areas.xml> at importPath, the root tag being the file name
	 * itself. Areas are loaded first when none are in memory, so Ids are matched against the
	 * stored areas.
	 */
	private static void importAreasFromXmlFile(String importPath) throws Exception {
		
		CheckFCOP();
		
		if (Areas.size() == 0) {
			
			loadAreasFromDatabase();
		}
		
		DataInputStream dataInputStream = null;
		try {
			
			String fileUri = importPath + AreasXmlFileName;
			dataInputStream = Connector.openDataInputStream(fileUri);
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlParser = factory.newPullParser();
			xmlParser.setInput(dataInputStream, FileEncoding);
			
			if (xmlParser.nextTag() == XmlPullParser.END_DOCUMENT) {
				
				throw new Exception("No data found.");
			}			
			xmlParser.require(XmlPullParser.START_TAG, null, AreasXmlFileName);
			
			xmlParser.nextTag();
			xmlParser.require(XmlPullParser.START_TAG, null, "Definitions");
			
			// The loop ends when nextTag reaches </Definitions>; a self-closing Data element still
			// yields a START_TAG and an END_TAG, so the require after the attributes works for
			// both forms.
			while (xmlParser.nextTag() == XmlPullParser.START_TAG) {				
				
				xmlParser.require(XmlPullParser.START_TAG, null, "Data");
				
				String areaId = xmlParser.getAttributeValue(null, "Id");
				if (areaId == null || areaId.length() == 0) {
					
					throw new Exception("The 'Id' value of element '" + xmlParser.getPositionDescription() + "' is empty.");
				}
				
				String areaText = xmlParser.getAttributeValue(null, "Text");
				if (areaText == null || areaText.length() == 0) {
					
					throw new Exception("The 'Text' value of element '" + xmlParser.getPositionDescription() + "' is empty.");
				}
				
				String valueString = xmlParser.getAttributeValue(null, "Value");
				if (valueString == null || valueString.length() == 0) {
					
					throw new Exception("The 'Value' value of element '" + xmlParser.getPositionDescription() + "' is empty.");
				}																				
				
			
				int areaValue;
	            try {
	            	areaValue = Integer.parseInt(valueString);
	            } catch(Exception ex) {
	            	
	            	throw new Exception("The 'Value' value of element '" + xmlParser.getPositionDescription() + 
	            			            "' is not a valid integer. System message: " + ex.getMessage());
	            }
				
				// Ids match ignoring case. A known area gets Text and Value replaced while its
				// AssignValue is kept; an unknown one is inserted. Each is saved immediately, so a
				// later parse error leaves the earlier rows applied.
				BylArea area = null;
				for (int i = 0; i < Areas.size(); i++) {
					
					BylArea searchArea = (BylArea)Areas.elementAt(i);				
					if (searchArea.Id.equalsIgnoreCase(areaId)) {
						
						area = searchArea;
						break;
					}
				}
				
				if (area == null) {
				
					area = new BylArea(BylCore.EMPTY_RECORD_ID, areaText, areaId, areaValue);
					
					area.insertIntoDatabase();
					
					Areas.addElement(area);
					
				} 
				else
				{
					area.Text = areaText;
					area.Value = areaValue;

					area.updateInDatabase();								
				}
				
				xmlParser.nextTag();
				xmlParser.require(XmlPullParser.END_TAG, null, "Data");
			}
			
			xmlParser.require(XmlPullParser.END_TAG, null, "Definitions");
			xmlParser.nextTag();
			xmlParser.require(XmlPullParser.END_TAG, null, AreasXmlFileName);
			
		} finally {
			
			if (dataInputStream != null) {
				
				dataInputStream.close();
			}		
		}
		
		updateAreasPercents();
	}
	
	public static void exportDataToXmlFiles(String exportPath) throws Exception {
		
		exportAreasToXmlFile(exportPath);
	}
	
	/**
	 * Writes all areas in the structure the import reads, with Id and Text escaped and each line
	 * encoded with FileEncoding. An existing file is deleted and recreated first so no old content
	 * remains past the new end.
	 */
	private static void exportAreasToXmlFile(String exportPath) throws Exception {
	
		CheckFCOP();
	
		if (Areas.size() == 0) {
			
			loadAreasFromDatabase();
		}
				
		FileConnection fc = null;
		DataOutputStream dataOutputStream = null;
		try {
									
			String fileUri = exportPath + AreasXmlFileName;

			
			fc = (FileConnection)Connector.open(fileUri, Connector.READ_WRITE);
			if (fc.exists()) {
				
				fc.delete();
			}
			fc.create();
			dataOutputStream = fc.openDataOutputStream(); 
			
		    String newLine = "\r\n";

		    dataOutputStream.write(getAnsiBytesFromString("<" + AreasXmlFileName + ">" + newLine));
		    dataOutputStream.write(getAnsiBytesFromString("  <Definitions>" + newLine));
		    
			for (int i = 0; i < Areas.size(); i++) {
				
				BylArea area = (BylArea)Areas.elementAt(i);
			    dataOutputStream.write(getAnsiBytesFromString("    <Data Id=\"" + escapeXmlAttribute(area.Id) + "\" Text=\"" + escapeXmlAttribute(area.Text) + "\" Value=\"" + area.Value + "\"/>" + newLine));			   
			}
			
		    dataOutputStream.write(getAnsiBytesFromString("  </Definitions>" + newLine));
		    dataOutputStream.write(getAnsiBytesFromString("</" + AreasXmlFileName + ">"));
			
			dataOutputStream.flush();
			
        } finally {
        	
        	// The stream is closed before its connection.
        	if (dataOutputStream != null) {
        		
        		dataOutputStream.close();
        	}
	      	if (fc != null) {
	    	    	
	      		fc.close();
	      	}    
        }
	}
	
	// Replaces the characters that are not allowed inside a quoted XML attribute value
	private static String escapeXmlAttribute(String value) {
		
		// Null is passed through; apostrophes stay as they are because the export always wraps
		// values in double quotes. Example: Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
		if (value == null) {
			
			return value;
		}
		
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			
			char ch = value.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(ch);
			}
		}
		
		return sb.toString();
	}
		
	/**
	 * Encodes with the device encoding from FileEncoding; throws UnsupportedEncodingException if
	 * that charset is not supported.
	 */
	public static byte[] getAnsiBytesFromString(String text) throws UnsupportedEncodingException{
		
		return text.getBytes(FileEncoding);
	}	
		
	/**
	 * The property exists only where the JSR 75 file API is present, so import and export stop
	 * with a readable message before calling Connector.
	 */
	public static void CheckFCOP() throws Exception {
		
		if (System.getProperty("microedition.io.file.FileConnection.version") == null) {

			throw new Exception("The File Connection Optional Package (part of JSR 75) is not supported by the device.");
		}
	}
	
	
	/**
	 * Builds an id from the current time in hex followed by 20 random letters and digits; e.g. an
	 * 11-digit hex time gives a 31-character id. Ids made in the same millisecond share the prefix
	 * and differ only in the random part.
	 */
	public static String createId() {
		
		long nowAsLong = System.currentTimeMillis();
		String now = Long.toString(nowAsLong, 16);
		int idSize = now.length()+20;
		StringBuffer sb = new StringBuffer(idSize);
		sb.append(now);
		String randomString = getRandomString(idSize - now.length());
		sb.append(randomString);
		return sb.toString();
	}	
	
	/**
	 * Shuffles the 62 characters by drawing them out one by one, then swaps 62 random pairs,
	 * retrying up to five times to get two distinct positions. Each output character is then
	 * picked independently from the whole list, so repeats can occur; size 0 gives an empty
	 * string.
	 */
	public static String getRandomString(int size) {
		
		Vector charField = new Vector(randomChars.length());
		for (int i = 0; i < randomChars.length(); i++) {
			
			Character character = new Character(randomChars.charAt(i));
			charField.addElement(character);
		}
		
		Vector randomCharField = new Vector(charField.size());
		Random rand = new Random();
		while (charField.size() > 0) {
			
			int pos = rand.nextInt(charField.size());
			Object element = charField.elementAt(pos);
			randomCharField.addElement(element);
			charField.removeElementAt(pos);
		}
		
		int maxTrialsAmount = 5;
		for (int i = 0; i < randomCharField.size(); i++) {
			
			int position1;
			int position2;
			int trialNumber = 0;			
			do {
				
				position1 = rand.nextInt(randomCharField.size());
				position2 = rand.nextInt(randomCharField.size());
				
				trialNumber++;
			} while (position1 == position2 && trialNumber < maxTrialsAmount);

			Object temp1 = randomCharField.elementAt(position1);
			Object temp2 = randomCharField.elementAt(position2);
			
			randomCharField.setElementAt(temp2, position1);
			randomCharField.setElementAt(temp1, position2);				
		}
		
		StringBuffer randomString = new StringBuffer(size);
		for (int i = 0; i < size; i++) {
			
			int pos = rand.nextInt(randomCharField.size());
			Character character = (Character)randomCharField.elementAt(pos);
			randomString.append(character);
		}
		
		return randomString.toString();
	}

	/**
	 * Returns the parts between occurrences of splitText; null or empty data, or a null separator,
	 * give an empty array. "a|b" gives "a" and "b", "|a" gives "" and "a", and a trailing
	 * separator adds no empty part, so "a|" gives just "a".
	 */
	public static String[] splitString(String data, String splitText) {
		
		Vector outputVector = new Vector();
		if (data != null && data.length() != 0 && splitText != null)
		{
			int startPos = 0;
			int endPos;
			do
			{
				endPos = data.indexOf(splitText,startPos);
				if (endPos == -1)
				{
					endPos = data.length();
				}
				String outStr = data.substring(startPos, endPos);
				outputVector.addElement(outStr);					
				// Moving past the separator's full length lets multi-character separators such as
				// "\r\n" work.
				startPos = endPos + splitText.length();
			} while (startPos < data.length());
		}
		
		String[] outputArray = new String[outputVector.size()];								
		outputVector.copyInto(outputArray);
		
		return outputArray;
	}						
}

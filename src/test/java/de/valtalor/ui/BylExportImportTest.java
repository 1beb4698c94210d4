/*
 * Drives export and import from the areas list against folders under the emulator's file system
 * root, which it lists as drives. The export test checks the exact XML written and the alert for a
 * missing subfolder; the import test checks that a case-differing Id updates an existing area,
 * that a new Id adds one, and that a bad value is refused without touching the stored areas.
 */
package de.valtalor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.valtalor.BylScreenTest;
import de.valtalor.logic.BylCore;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class BylExportImportTest extends BylScreenTest {

	@Test
	public void exportsEveryAreaToThePickedDrive() throws Exception {
		storeArea("Work", "w1", 2);
		// The text holds all four characters the export must escape inside an attribute.
		storeArea("Fun & <games> \"now\"", "f1", 5);
		new File(FILESYSTEM, "c").mkdirs();
		new File(FILESYSTEM, "e").mkdirs();
		BylAreaList list = openAreas();
		press("Export");
		BylExportForm form = (BylExportForm) waitFor(BylExportForm.class);
		press("Edit");
		BylDriveList drives = (BylDriveList) waitFor(BylDriveList.class);
		// Only the folders c and e are expected as drives, in that order.
		assertEquals("c/;e/;", rows(drives));
		select(1);
		waitFor(form);
		assertEquals("e/", form.DriveNameTextField.getString());
		File file = new File(FILESYSTEM, "e/Areas.xml");
		// The old file is removed so the read below sees only this export.
		file.delete();
		press("StartExport");
		waitFor(list);
		String xml = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		// Areas are written highest value first, one per line, with CRLF line ends and two-space
		// indents.
		assertEquals("<Areas.xml>\r\n  <Definitions>\r\n"
			+ "    <Data Id=\"f1\" Text=\"Fun &amp; &lt;games&gt; &quot;now&quot;\" Value=\"5\"/>\r\n"
			+ "    <Data Id=\"w1\" Text=\"Work\" Value=\"2\"/>\r\n  </Definitions>\r\n</Areas.xml>", xml);

		press("Export");
		form = (BylExportForm) waitFor(BylExportForm.class);
		form.DriveNameTextField.setString("e/");
		((TextField) form.get(1)).setString("missing");
		press("StartExport");
		assertTrue(alertText().startsWith(BylCore.getLanguageCacheItemText("ErrorExportDataFromDb")));
		dismissAlert();
		waitFor(form);
	}

	@Test
	public void importsUpdatesAndNewAreasAndRefusesABadValue() throws Exception {
		storeArea("Work", "id-one", 2);
		writeFile(new File(FILESYSTEM, "c/Areas.xml"), "<Areas.xml><Definitions>"
			+ "<Data Id=\"ID-ONE\" Text=\"Job\" Value=\"7\"/><Data Id=\"id-two\" Text=\"Rest\" Value=\"3\"/>"
			+ "</Definitions></Areas.xml>");
		writeFile(new File(FILESYSTEM, "c/bad/Areas.xml"), "<Areas.xml><Definitions>"
			+ "<Data Id=\"id-three\" Text=\"Fun\" Value=\"many\"/></Definitions></Areas.xml>");
		BylAreaList list = openAreas();
		press("Import");
		BylImportForm form = (BylImportForm) waitFor(BylImportForm.class);
		form.DriveNameTextField.setString("c/");
		press("StartImport");
		waitFor(list);
		assertEquals("Job (7);Rest (3);", rows(list));
		assertEquals("Job=7;Rest=3;", storedAreas());

		press("Import");
		form = (BylImportForm) waitFor(BylImportForm.class);
		form.DriveNameTextField.setString("c/");
		((TextField) form.get(1)).setString("bad");
		press("StartImport");
		String text = alertText();
		assertTrue(text, text.startsWith(BylCore.getLanguageCacheItemText("ErrorImportDataInDb")));
		dismissAlert();
		waitFor(form);
		// The failed import leaves the areas from the earlier import as they were.
		assertEquals("Job=7;Rest=3;", storedAreas());
	}
}

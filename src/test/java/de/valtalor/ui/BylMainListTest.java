/*
 * Checks the main list's own entries: assigning points after the last assignment lies two days
 * back, switching the language in the options, and showing the program info.
 */
package de.valtalor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.valtalor.BylScreenTest;
import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class BylMainListTest extends BylScreenTest {

	@Test
	public void assignsTheDaysPointsAndSavesThem() throws Exception {
		storeArea("Work", "w", 1);
		storeArea("Sport", "s", 5);
		// With the last assignment two days back, the main list must gain the Assign points row,
		// and the list it opens offers 4 points.
		BylCore.LastPointsAssignedDate.setTime(System.currentTimeMillis() - 2L * BylCore.ONE_DAY_IN_MS);
		runSerially(BylCore.MainList::refreshItems);
		assertEquals("Areas;Options;Assign points;Program info;", rows(BylCore.MainList));
		select(2);
		BylAssignPointsList list = (BylAssignPointsList) waitFor(BylAssignPointsList.class);
		assertEquals("Assign points (4)", list.getTitle());
		press("SubtractPoint");
		for (int i = 0; i < 5; i++) {
			select(1);
		}
		assertEquals("Sport (0);Work (4);", rows(list));
		assertEquals("Assign points (0)", list.getTitle());
		// Save is offered in this state and must vanish once SubtractPoint is pressed again.
		assertTrue(offers("Save"));
		press("SubtractPoint");
		assertFalse(offers("Save"));
		select(0);
		press("Save");
		assertEquals(BylCore.getLanguageCacheItemText("QuestionSave"), alertText());
		long before = System.currentTimeMillis();
		press("Yes");
		waitFor(BylCore.MainList);
		assertEquals("Sport=6;Work=4;", storedAreas());
		// After saving, the Assign points row is gone from the main list.
		assertEquals("Areas;Options;Program info;", rows(BylCore.MainList));
		// The date is cleared before loading, so the check proves the save stored a time taken no
		// earlier than just before Yes.
		BylCore.LastPointsAssignedDate.setTime(0);
		BylCore.loadSettingsFromDatabase();
		assertTrue(BylCore.LastPointsAssignedDate.getTime() >= before);
	}

	@Test
	public void switchesTheLanguageAndStoresIt() throws Exception {
		select(1);
		BylOptionsForm form = (BylOptionsForm) waitFor(BylOptionsForm.class);
		((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
		press("OK");
		waitFor(BylCore.MainList);
		assertEquals("Bereiche;Optionen;Programminfo;", rows(BylCore.MainList));
		BylCore.CurrentLanguage = BylCore.getLanguageByCode("en");
		// Loading after resetting the field to English proves the choice was written to the store.
		BylCore.loadSettingsFromDatabase();
		assertEquals("de", BylCore.CurrentLanguage.Code);
	}

	@Test
	public void showsTheProgramInfoAndGoesBack() throws Exception {
		select(2);
		Form info = (Form) waitFor(Form.class);
		// The check only requires a Version line somewhere after the start of the info text.
		assertTrue(((StringItem) info.get(0)).getText().indexOf("\nVersion ") > 0);
		press("Back");
		waitFor(BylCore.MainList);
	}
}

/*
 * Drives the areas list through the emulator's select key and soft keys, the way a user would:
 * listing and details, creating with input checks, renaming, deleting behind a confirmation, and
 * switching between the points and percents views. Each test starts at the main list with empty
 * stores, stores areas through the base class and then compares the visible rows and the stored
 * records as text.
 */
package de.valtalor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.valtalor.BylScreenTest;
import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class BylAreaListTest extends BylScreenTest {

	@Test
	public void listsAreasHighestFirstAndOpensOne() throws Exception {
		// Work is stored before Sport, so the highest-first order of the rows comes from sorting,
		// not from insertion order.
		storeArea("Work", "w", 2);
		storeArea("Sport", "s", 6);
		BylAreaList list = openAreas();
		assertEquals("Sport (6);Work (2);", rows(list));
		assertEquals("Areas (2)", list.getTitle());
		select(1);
		Form details = (Form) waitFor(Form.class);
		// Work holds 2 of the 8 points, which is 25.0 percent.
		assertEquals("Work\n2 points\n25.0 %", ((StringItem) details.get(0)).getText());
		press("Back");
		waitFor(list);
	}

	@Test
	public void createsAnAreaAndRefusesHarmlessMistakes() throws Exception {
		BylAreaList list = openAreas();
		press("NewArea");
		BylAreaEditForm form = (BylAreaEditForm) waitFor(BylAreaEditForm.class);
		TextField name = (TextField) form.get(0);
		TextField value = (TextField) form.get(1);
		// Each row is a name, a start value and the text key of the alert that must refuse it: a
		// blank name, an empty value, a lone minus sign and a negative value.
		String[][] mistakes = {{" ", "1", "InfoNoAreaSpecified"}, {"Sport", "", "InfoNoStartValueSpecified"},
			{"Sport", "-", "InfoNoStartValueSpecified"}, {"Sport", "-1", "InfoStartValueTooSmall"}};
		for (int i = 0; i < mistakes.length; i++) {
			name.setString(mistakes[i][0]);
			value.setString(mistakes[i][1]);
			press("Create");
			assertEquals(BylCore.getLanguageCacheItemText(mistakes[i][2]), alertText());
			dismissAlert();
			waitFor(form);
		}
		// None of the refused inputs may reach the store.
		assertEquals("", storedAreas());
		// The name Sport is still in the field from the last mistake, so only the value needs
		// setting.
		value.setString("12");
		press("Create");
		waitFor(list);
		assertEquals("Sport (12);", rows(list));
		assertEquals("Sport=12;", storedAreas());
		select(0);
		Form details = (Form) waitFor(Form.class);
		// A single area holds all the points, so it shows 100.0 percent.
		assertEquals("Sport\n12 points\n100.0 %", ((StringItem) details.get(0)).getText());
	}

	@Test
	public void renamesAnArea() throws Exception {
		storeArea("Sport", "s", 4);
		BylAreaList list = openAreas();
		press("EditArea");
		BylAreaEditForm form = (BylAreaEditForm) waitFor(BylAreaEditForm.class);
		((TextField) form.get(0)).setString("Running");
		press("OK");
		waitFor(list);
		assertEquals("Running (4);", rows(list));
		assertEquals("Running=4;", storedAreas());
	}

	@Test
	public void deletesAnAreaOnlyAfterYes() throws Exception {
		storeArea("Work", "w", 1);
		storeArea("Sport", "s", 3);
		storeArea("Rest", "r", 6);
		BylAreaList list = openAreas();
		// In the order Rest, Sport, Work, row 1 is Sport.
		list.setSelectedIndex(1, true);
		press("DeleteArea");
		assertEquals(BylCore.getLanguageCacheItemText("QuestionDeleteArea"), alertText());
		press("No");
		waitFor(list);
		// Answering No must leave all three records in place.
		assertEquals("Rest=6;Sport=3;Work=1;", storedAreas());
		press("DeleteArea");
		waitFor(javax.microedition.lcdui.Alert.class);
		press("Yes");
		waitFor(list);
		assertEquals("Rest (6);Work (1);", rows(list));
		assertEquals("Rest=6;Work=1;", storedAreas());
		press("AreaPercentsView");
		// Of the 7 remaining points Rest has 6, giving 85.71 percent, and Work has 1, giving 14.29
		// percent.
		assertEquals("Rest (85.71 %);Work (14.29 %);", rows(list));
	}

	@Test
	public void switchesBetweenPointsAndPercentsAndStoresTheView() throws Exception {
		storeArea("Work", "w", 1);
		storeArea("Sport", "s", 2);
		BylAreaList list = openAreas();
		press("AreaPercentsView");
		assertEquals("Sport (66.67 %);Work (33.33 %);", rows(list));
		// Only the command for the other view is offered.
		assertTrue(offers("AreaPointsView"));
		assertFalse(offers("AreaPercentsView"));
		// The field is reset before loading to prove the view switch wrote the percents view to
		// the store.
		BylCore.AreaViewType = BylCore.AREA_VIEW_TYPE_POINTS;
		BylCore.loadSettingsFromDatabase();
		assertEquals(BylCore.AREA_VIEW_TYPE_PERCENTS, BylCore.AreaViewType);
		press("AreaPointsView");
		assertEquals("Sport (2);Work (1);", rows(list));
		// Switching back keeps the same list on screen.
		assertSame(list, current());
	}
}

/*
 * Checks that the MIDlet, which the shared base class starts once per JVM, comes up with no init
 * error text and shows the main list with its English row texts.
 */
package de.valtalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class BylMIDletTest extends BylScreenTest {

	@Test
	public void startShowsTheTranslatedMainList() {
		assertEquals("", BylCore.InitErrorText);
		List mainList = (List) current();
		assertSame(BylCore.MainList, mainList);
		assertEquals("Areas", mainList.getString(0));
		assertEquals("Options", mainList.getString(1));
		assertEquals("Program info", mainList.getString(mainList.size() - 1));
	}
}

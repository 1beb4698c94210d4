/*
 * Publishes the MIDlet and its Display in static BylCore fields, then on start shows BylCore's
 * main list, with an error alert first when initialization left error text.
 */
package de.valtalor;

import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BylMIDlet extends MIDlet {

	/**
	 * Runs before startApp, so CurrentDisplay is already set when startApp uses it.
	 */
	public BylMIDlet() {
		BylCore.MIDlet = this;
		BylCore.CurrentDisplay = Display.getDisplay(this);
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	protected void pauseApp() {
	}

	protected void startApp() throws MIDletStateChangeException {
		if (BylCore.InitErrorText == null || BylCore.InitErrorText == "") {
			BylCore.CurrentDisplay.setCurrent(BylCore.MainList);
		} else {
			Alert initErrorAlert = new Alert(null, BylCore.InitErrorText, null, AlertType.ERROR);
			// The alert stays until the user dismisses it, and the display then switches to the
			// main list.
			initErrorAlert.setTimeout(Alert.FOREVER);
			BylCore.CurrentDisplay.setCurrent(initErrorAlert, BylCore.MainList);
		}
	}

}

/*
 * Saves an edited area on a background thread, then hands the screen changes back to the display's
 * event thread. The first constructor starts the thread. The worker then queues new instances
 * through callSerially: one built from the form alone refreshes and shows the area list, and one
 * built from an alert and a displayable shows an error.
 */
package de.valtalor.ui;

import de.valtalor.logic.BylArea;
import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

public class BylThreadedUpdate implements Runnable {

	private Alert alert;
	private Displayable displayable;
	private BylAreaEditForm areaEditForm;
	private BylArea area;

	/**
	 * The fields are assigned before the thread starts so that run already sees the area.
	 */
	public BylThreadedUpdate(BylAreaEditForm areaEditForm, BylArea area) {
		this.areaEditForm = areaEditForm;
		this.area = area;
		createAndStartThread();
	}

	public BylThreadedUpdate(BylAreaEditForm areaEditForm) {
		this.areaEditForm = areaEditForm;
	}

	public BylThreadedUpdate(Alert alert, Displayable displayable) {
		this.alert = alert;
		this.displayable = displayable;
	}

	private void createAndStartThread() {
		Thread updateThread = new Thread(this);
		updateThread.start();
	}

	/*
	 * Behaviour depends on the constructor used: with an area the database
	 * update runs in the background thread; otherwise the UI follow-up
	 * (refreshing the area list or showing an alert) runs via callSerially.
	 */
	public void run() {
		if (area != null) {
			try {
				area.updateInDatabase();
			} catch (Exception ex) {
				Alert alert = new Alert(
						null,
						BylCore.getLanguageCacheItemText("ErrorUpdateAreaInDb")
								+ BylCore.getExceptionMessage(ex), null,
						AlertType.ERROR);
				// The error stays on screen until the user dismisses it.
				alert.setTimeout(Alert.FOREVER);
				BylCore.CurrentDisplay
						.callSerially(new BylThreadedUpdate(alert, areaEditForm));
				// Returning here skips the list refresh, so the alert is not replaced and control
				// goes back to the edit form.
				return;
			}
			BylCore.CurrentDisplay.callSerially(new BylThreadedUpdate(areaEditForm));
		} else if (areaEditForm != null) {
			areaEditForm.AreaList.refreshItems();
			BylCore.CurrentDisplay.setCurrent(areaEditForm.AreaList);
		} else if (this.displayable != null && this.alert != null) {
			BylCore.CurrentDisplay.setCurrent(this.alert, this.displayable);
		}
	}
}

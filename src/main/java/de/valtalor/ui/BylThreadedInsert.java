/*
 * Inserts a new area on a worker thread and returns to the area list on the UI thread. The
 * two-argument constructor starts the thread. After the insert, run adds the area to
 * BylCore.Areas, recomputes percentages and posts an instance holding only the edit form, whose
 * AreaList is then refreshed and shown. A failure posts an alert that returns to the edit form.
 * The area is tested first because the worker instance also holds the form.
 */
package de.valtalor.ui;

import de.valtalor.logic.BylArea;
import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

public class BylThreadedInsert implements Runnable
{
    private BylAreaEditForm areaEditForm;
    private BylArea area;
    private Alert alert;
    private Displayable displayable;

    public BylThreadedInsert(BylAreaEditForm areaEditForm, BylArea area)
    {
        this.areaEditForm = areaEditForm;
        this.area = area;

        createAndStartThread();
    }

    public BylThreadedInsert(BylAreaEditForm areaEditForm)
    {
        this.areaEditForm = areaEditForm;
    }

    public BylThreadedInsert(Alert alert, Displayable displayable)
    {
        this.alert = alert;
        this.displayable = displayable;
    }

    private void createAndStartThread()
    {
        Thread thread = new Thread(this);
        thread.start();
    }

    public void run()
    {
        if (area != null)
        {
            try
            {
                area.insertIntoDatabase();
            }
            catch (Exception exception)
            {
                Alert alert = new Alert(null, BylCore.getLanguageCacheItemText("ErrorCreateAreaInDb") + BylCore.getExceptionMessage(exception), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                BylCore.CurrentDisplay.callSerially(new BylThreadedInsert(alert, areaEditForm));
                return;
            }

            // The area joins the in-memory list only after the database insert returned without an
            // exception.
            BylCore.Areas.addElement(area);

            BylCore.updateAreasPercents();

            BylCore.CurrentDisplay.callSerially(new BylThreadedInsert(areaEditForm));
        }
        else if (areaEditForm != null)
        {
            // Commands are updated as well, since the list may have been empty before.
            areaEditForm.AreaList.refreshItems();
            areaEditForm.AreaList.updateCommands();
            BylCore.CurrentDisplay.setCurrent(areaEditForm.AreaList);
        }
        else if (displayable != null && alert != null)
        {
            BylCore.CurrentDisplay.setCurrent(alert, displayable);
        }
    }
}

/*
 * Deletes an area on a worker thread, then updates the area list on the UI thread. The
 * two-argument constructor starts the thread. run deletes the row, removes the area from
 * BylCore.Areas, recomputes percentages and posts an instance holding only the area list. On
 * failure it posts one holding an alert and the list. The area is tested first because the worker
 * instance also holds the list.
 */
package de.valtalor.ui;

import de.valtalor.logic.BylArea;
import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

public class BylThreadedDelete implements Runnable
{
    private BylAreaList areaList;
    private BylArea area;
    private Alert alert;
    private Displayable displayable;

    public BylThreadedDelete(BylAreaList areaList, BylArea area)
    {
        this.areaList = areaList;
        this.area = area;

        createAndStartThread();
    }

    public BylThreadedDelete(BylAreaList areaList)
    {
        this.areaList = areaList;
    }

    public BylThreadedDelete(Alert alert, Displayable displayable)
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
                area.deleteFromDatabase();
            }
            catch (Exception exception)
            {
                Alert alert = new Alert(null, BylCore.getLanguageCacheItemText("ErrorDeleteAreaFromDb") + BylCore.getExceptionMessage(exception), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                BylCore.CurrentDisplay.callSerially(new BylThreadedDelete(alert, areaList));
                return;
            }

            // The in-memory list changes only after the database delete returned without an
            // exception, and percentages are recomputed after the removal.
            BylCore.Areas.removeElement(area);

            BylCore.updateAreasPercents();

            BylCore.CurrentDisplay.callSerially(new BylThreadedDelete(areaList));
        }
        else if (areaList != null)
        {
            // Commands are updated as well, since the list may now be empty.
            areaList.refreshItems();
            areaList.updateCommands();
            BylCore.CurrentDisplay.setCurrent(areaList);
        }
        else if (displayable != null && alert != null)
        {
            BylCore.CurrentDisplay.setCurrent(alert, displayable);
        }
    }
}

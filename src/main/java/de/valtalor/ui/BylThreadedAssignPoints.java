/*
 * Runs point assignment off the UI thread and goes back to the UI thread for the screen change.
 * The constructor taking the assign list starts a worker thread. On success the worker posts,
 * through callSerially, an instance built with the main list; on failure it posts one built with
 * an alert and a target screen. run picks its branch from whichever fields are set, so each
 * instance does exactly one step.
 */
package de.valtalor.ui;

import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

public class BylThreadedAssignPoints implements Runnable
{
    private BylAssignPointsList assignPointsList;
    private BylMainList mainList;
    private Alert alert;
    private Displayable displayable;

    public BylThreadedAssignPoints(BylAssignPointsList assignPointsList)
    {
        this.assignPointsList = assignPointsList;

        createAndStartThread();
    }

    public BylThreadedAssignPoints(BylMainList mainList)
    {
        this.mainList = mainList;
    }

    public BylThreadedAssignPoints(Alert alert, Displayable displayable)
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
        if (assignPointsList != null)
        {
            try
            {
                BylCore.assignPointsToAreas();
            }
            catch (Exception exception)
            {
                Alert alert = new Alert(null, BylCore.getLanguageCacheItemText("ErrorSavePointsInDb") + BylCore.getExceptionMessage(exception), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                // Assignment failed, so the alert leads back to the assign list.
                BylCore.CurrentDisplay.callSerially(new BylThreadedAssignPoints(alert, assignPointsList));
                return;
            }

            try
            {
                BylCore.loadAreasFromDatabase();
            }
            catch (Exception exception)
            {
                Alert alert = new Alert(null, BylCore.getLanguageCacheItemText("ErrorLoadAreasFromDb") + BylCore.getExceptionMessage(exception), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                // Points are already saved at this stage, so the alert leads to the main list
                // rather than back to the assign list.
                BylCore.CurrentDisplay.callSerially(new BylThreadedAssignPoints(alert, assignPointsList.MainList));
                return;
            }

            BylCore.CurrentDisplay.callSerially(new BylThreadedAssignPoints(assignPointsList.MainList));
        }
        else if (mainList != null)
        {
            // Rebuilding the entries recomputes RemainingDays, which decides whether the assign
            // entry is still shown.
            mainList.refreshItems();
            BylCore.CurrentDisplay.setCurrent(mainList);
        }
        else if (displayable != null && alert != null)
        {
            BylCore.CurrentDisplay.setCurrent(alert, displayable);
        }
    }
}

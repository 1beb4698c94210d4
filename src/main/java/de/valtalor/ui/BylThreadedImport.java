/*
 * Reads data from XML files under a folder URL on a worker thread, then changes screens on the UI
 * thread. The three-argument constructor starts the thread. On success it posts an instance
 * holding only the area list, which refreshes entries and commands and shows it. On failure it
 * posts one holding an alert and the import form. The path is tested first because the worker
 * instance also carries the area list.
 */
package de.valtalor.ui;

import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

public class BylThreadedImport implements Runnable
{
    private BylImportForm importForm;
    private BylAreaList areaList;
    private String path;
    private Alert alert;
    private Displayable displayable;

    public BylThreadedImport(BylImportForm importForm, BylAreaList areaList, String path)
    {
        this.importForm = importForm;
        this.areaList = areaList;
        this.path = path;

        createAndStartThread();
    }

    public BylThreadedImport(BylAreaList areaList)
    {
        this.areaList = areaList;
    }

    public BylThreadedImport(Alert alert, Displayable displayable)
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
        if (path != null)
        {
            try
            {
                // The path comes from the import form and already ends in a slash.
                BylCore.importDataFromXmlFiles(path);
            }
            catch (Exception exception)
            {
                Alert alert = new Alert(null, BylCore.getLanguageCacheItemText("ErrorImportDataInDb") + BylCore.getExceptionMessage(exception), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);

                // The alert replaces the progress alert and then returns to the same import form,
                // whose fields keep their values.
                BylCore.CurrentDisplay.callSerially(new BylThreadedImport(alert, importForm));

                return;
            }

            BylCore.CurrentDisplay.callSerially(new BylThreadedImport(areaList));
        }
        else if (areaList != null)
        {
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

/*
 * Writes data to XML files under a given folder URL on a worker thread, then switches screens on
 * the UI thread. The three-argument constructor starts the thread, and that instance takes the
 * path branch. Success posts an instance holding only the area list; failure posts one holding an
 * alert and the export form. The path is tested first because the worker instance also carries the
 * area list.
 */
package de.valtalor.ui;

import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

public class BylThreadedExport implements Runnable
{
    private BylExportForm exportForm;
    private BylAreaList areaList;
    private String path;
    private Alert alert;
    private Displayable displayable;

    public BylThreadedExport(BylExportForm exportForm, BylAreaList areaList, String path)
    {
        this.exportForm = exportForm;
        this.areaList = areaList;
        this.path = path;

        createAndStartThread();
    }

    public BylThreadedExport(BylAreaList areaList)
    {
        this.areaList = areaList;
    }

    public BylThreadedExport(Alert alert, Displayable displayable)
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
                BylCore.exportDataToXmlFiles(path);
            }
            catch (Exception exception)
            {
                Alert alert = new Alert(null, BylCore.getLanguageCacheItemText("ErrorExportDataFromDb") + BylCore.getExceptionMessage(exception), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);

                // The alert leads back to the export form rather than to the area list.
                BylCore.CurrentDisplay.callSerially(new BylThreadedExport(alert, exportForm));

                return;
            }

            BylCore.CurrentDisplay.callSerially(new BylThreadedExport(areaList));
        }
        else if (areaList != null)
        {
            // Unlike import and delete, success shows the area list without refreshing it.
            BylCore.CurrentDisplay.setCurrent(areaList);
        }
        else if (displayable != null && alert != null)
        {
            BylCore.CurrentDisplay.setCurrent(alert, displayable);
        }
    }
}

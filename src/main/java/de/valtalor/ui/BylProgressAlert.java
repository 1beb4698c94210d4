/*
 * Information alert with a running, indeterminate gauge, shown while a background job works; the
 * job later replaces it with another screen.
 */
package de.valtalor.ui;

import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

public class BylProgressAlert extends Alert implements CommandListener
{
    public BylProgressAlert(String languageCacheItemName)
    {
        super(null, BylCore.getLanguageCacheItemText(languageCacheItemName), null, AlertType.INFO);

        setTimeout(BylCore.ALERT_PROGRESS_TIMEOUT);

        Gauge indicator = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        try
        {
            setIndicator(indicator);
        }
        catch (IllegalArgumentException exception)
        {
            // MicroEmulator 2.0 refuses every gauge as an indicator; the alert then shows without it.
        }

        // This empty listener takes over dismiss handling from the default, so the alert stays
        // until another screen is made current.
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d)
    {
    }
}

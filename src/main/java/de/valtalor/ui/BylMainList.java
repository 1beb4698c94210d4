/*
 * Main menu: a list of localized entries that opens the area list, point assignment, options or a
 * program info screen. The constructor loads areas from the database only when none are in memory,
 * then builds the entries. Selections are matched by their localized text, so after a language
 * change the options form calls translate and then refreshItems to rebuild the commands and
 * labels.
 */
package de.valtalor.ui;

import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class BylMainList extends List implements CommandListener
{
	private Command cmdExit;
    private Command cmdOpen;
    private Command cmdBack;

    /**
     * Whole days since points were last assigned, recomputed on each refreshItems call.
     */
    public long RemainingDays;

    public BylMainList()
    {
        super("Balance Your Life", List.IMPLICIT);

        translate();

		setCommandListener(this);

        // If loading fails, the alert is shown over this list and the constructor goes on,
        // building entries from whatever Areas holds.
        if (BylCore.Areas.size() == 0)
        {
            try
            {
                BylCore.loadAreasFromDatabase();
            }
            catch (Exception exception)
            {
                Alert alert = new Alert(null, BylCore.getLanguageCacheItemText("ErrorLoadAreasFromDb") + BylCore.getExceptionMessage(exception), null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				BylCore.CurrentDisplay.setCurrent(alert, this);
            }
        }

		refreshItems();
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c == cmdExit)
		{
			BylCore.MIDlet.notifyDestroyed();
		}
		else if (c == cmdOpen)
		{
			String text = getSelectedItem();

			if (text == null)
			{
				return;
			}

            if (text == BylCore.getLanguageCacheItemText("Areas"))
            {
                BylAreaList areaList = new BylAreaList(this);
                BylCore.CurrentDisplay.setCurrent(areaList);
            }
            else if (text == BylCore.getLanguageCacheItemText("AssignPoints"))
			{
                BylAssignPointsList assignPointsList = new BylAssignPointsList(this);
                BylCore.CurrentDisplay.setCurrent(assignPointsList);
			}
            else if (text == BylCore.getLanguageCacheItemText("Options"))
			{
                BylOptionsForm optionsForm = new BylOptionsForm(this);
				BylCore.CurrentDisplay.setCurrent(optionsForm);
            }
            else if (text == BylCore.getLanguageCacheItemText("ProgramInfo"))
            {
                String version = BylCore.MIDlet.getAppProperty("MIDlet-Version");

                if (version == null || version.length() == 0)
                {
                    version = "Unknow";
                }

				Form form = new Form(BylCore.getLanguageCacheItemText("ProgramInfo"));
                form.append("Balance Your Life\nVersion " + version + '\n' + "Copyright by Jane Example." + '\n'
							+ "2010. All rights reserved." + '\n' + "Made in Berlin, Germany." + '\n'
							+ "E-mail: author@mail.example" + '\n' + "Internet: http://www.author-site.example" + '\n'
                            + "Join us on Facebook.");
				// The info form reports to this list, so its Back command reaches the cmdBack
				// branch below and returns here.
				form.setCommandListener(this);
				form.addCommand(cmdBack);
				BylCore.CurrentDisplay.setCurrent(form);
			}
		}
        else if (c == cmdBack)
        {
            BylCore.CurrentDisplay.setCurrent(this);
        }
	}

	private String getSelectedItem()
	{
		int selectedIndex = getSelectedIndex();

		// Returns null when nothing is selected or the index lies past the end, and commandAction
		// then ignores the command.
		if (selectedIndex == -1)
		{
			return null;
		}

        if (selectedIndex >= size())
		{
			return null;
		}

        return getString(selectedIndex);
	}

	public void refreshItems()
    {
        // Rebuilding from empty keeps the order Areas, Options, optional AssignPoints, ProgramInfo
        // and drops an AssignPoints entry that is no longer due.
        this.deleteAll();

        this.append(BylCore.getLanguageCacheItemText("Areas"), null);
        this.append(BylCore.getLanguageCacheItemText("Options"), null);

        // Both times are whole days since the epoch in UTC. For example, 1.5 days after the last
        // assignment gives a difference of 1 or 2 depending on the time of day.
        long assignedDays = BylCore.LastPointsAssignedDate.getTime() / BylCore.ONE_DAY_IN_MS;
        long currentDays = System.currentTimeMillis() / BylCore.ONE_DAY_IN_MS;

        RemainingDays = currentDays - assignedDays;

        // Example: last assignment on day 14000 and today also day 14000 give 0, so the entry
        // stays hidden. On day 14001 it appears, as long as at least one area exists.
        if (RemainingDays > 0 && BylCore.Areas.size() > 0)
        {
            this.append(BylCore.getLanguageCacheItemText("AssignPoints"), null);
        }

        this.append(BylCore.getLanguageCacheItemText("ProgramInfo"), null);
	}

	public void translate()
	{
		// Old commands are removed first so a second call after a language change leaves no
		// duplicate exit or open command. cmdBack is only added to the info form.
		if (cmdExit != null)
		{
			removeCommand(cmdExit);
		}

		if (cmdOpen != null)
		{
			removeCommand(cmdOpen);
		}

		cmdExit = new Command(BylCore.getLanguageCacheItemText("Close"), Command.EXIT, 1);
		cmdOpen = new Command(BylCore.getLanguageCacheItemText("Open"), Command.ITEM, 2);
        cmdBack = new Command(BylCore.getLanguageCacheItemText("Back"), Command.BACK, 1);

		addCommand(cmdExit);
		// In this implicit list, choosing an entry sends cmdOpen to commandAction.
		setSelectCommand(cmdOpen);
	}
}

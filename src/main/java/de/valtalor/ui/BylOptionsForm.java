/*
 * Lets the user pick the interface language from BylCore.Languages and applies the choice. On OK
 * it stores the chosen language in BylCore, saves settings, loads the matching language cache,
 * then retranslates and refreshes the main list before showing it. Any failure shows an error
 * alert over this form and stops there.
 */
package de.valtalor.ui;

import de.valtalor.logic.BylCore;
import de.valtalor.logic.BylLanguage;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class BylOptionsForm extends Form implements CommandListener
{
	private BylMainList mainList;
	private Command cmdBack;
	private Command cmdOK;
	private ChoiceGroup languageChoiceGroup;

	public BylOptionsForm(BylMainList mainList)
	{
        super(BylCore.getLanguageCacheItemText("Options"));

        this.mainList = mainList;

		cmdBack = new Command(BylCore.getLanguageCacheItemText("Back"), Command.BACK, 1);
		cmdOK = new Command(BylCore.getLanguageCacheItemText("OK"), Command.OK, 2);

		addCommand(cmdBack);
		addCommand(cmdOK);

		setCommandListener(this);

		languageChoiceGroup = new ChoiceGroup(BylCore.getLanguageCacheItemText("Language") + ":", Choice.POPUP);
		String languageName;

		if (BylCore.CurrentLanguage != null)
		{
			languageName = BylCore.CurrentLanguage.Name;
		}
		else
		{
			languageName = "Unknown";
		}

		// Stays -1 when no name matches, ignoring case, and then no selection is set explicitly.
		int index = -1;

		for (int i = 0; i < BylCore.Languages.size(); i++)
		{
			BylLanguage language = (BylLanguage)BylCore.Languages.elementAt(i);
			languageChoiceGroup.append(language.Name, null);
			if (language.Name.equalsIgnoreCase(languageName))
			{
				index = i;
			}
		}

		if (index != -1)
		{
			languageChoiceGroup.setSelectedIndex(index, true);
		}

		append(languageChoiceGroup);
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c == cmdBack)
		{
			BylCore.CurrentDisplay.setCurrent(mainList);
		}
		else if (c == cmdOK)
		{
			int selectedIndex = languageChoiceGroup.getSelectedIndex();

			if (selectedIndex == -1)
			{
				return;
			}

            // Guards against an index beyond the current language list.
            if (selectedIndex >= BylCore.Languages.size())
			{
				return;
			}

			BylCore.CurrentLanguage = (BylLanguage)BylCore.Languages.elementAt(selectedIndex);

			// Settings are saved before the language file is loaded, so the cache is reloaded only
			// once the choice is stored.
			try
			{
				BylCore.saveSettingsInDatabase();
			}
			catch (Exception exception)
			{
                Alert alert = new Alert(null, BylCore.getLanguageCacheItemText("ErrorSaveSettingsInDb") + BylCore.getExceptionMessage(exception), null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				BylCore.CurrentDisplay.setCurrent(alert, this);
				return;
			}

			try
			{
				BylCore.loadLanguageCacheFromFile(BylCore.CurrentLanguage.Code);
			}
			catch (Exception exception)
			{
                Alert alert = new Alert(null, BylCore.getLanguageCacheItemText("ErrorLoadLanguageData") + BylCore.getExceptionMessage(exception), null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				BylCore.CurrentDisplay.setCurrent(alert, this);
				return;
			}

			// translate runs before refreshItems so both commands and entries take their text from
			// the newly loaded cache, which the main list also uses to match selections.
			mainList.translate();
			mainList.refreshItems();
			BylCore.CurrentDisplay.setCurrent(mainList);
		}
	}
}

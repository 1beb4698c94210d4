/*
 * Collects a drive and a folder, joins them into a file URL and hands it to a background import
 * while a progress alert shows. The drive field is read-only and changes only through a separate
 * drive list that writes into DriveNameTextField. The path field is edited in place. Back returns
 * to the area list passed in, which also receives the result when the import ends.
 */
package de.valtalor.ui;

import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class BylImportForm extends Form implements CommandListener, ItemCommandListener
{
    /**
     * Shown on Back and passed on to the import job, which refreshes and shows it after a
     * successful import.
     */
    private BylAreaList areaList;
    private Command cmdBack;
    private Command cmdImport;
    private Command cmdSelectDrive;
    private TextField tfPath;
    public TextField DriveNameTextField;
    private StringItem itemAreaFileName;

    public BylImportForm(BylAreaList areaList)
    {
        super(BylCore.getLanguageCacheItemText("Import"));

        this.areaList = areaList;

        cmdBack = new Command(BylCore.getLanguageCacheItemText("Back"), Command.BACK, 1);
        cmdImport = new Command(BylCore.getLanguageCacheItemText("StartImport"), Command.SCREEN, 2);
        cmdSelectDrive = new Command(BylCore.getLanguageCacheItemText("Edit"), Command.ITEM, 3);

        addCommand(cmdBack);
        addCommand(cmdImport);
        addCommand(cmdSelectDrive);
        setCommandListener(this);

        DriveNameTextField = new TextField(BylCore.getLanguageCacheItemText("Drive") + ": ", BylCore.ImportDrive, 256, TextField.UNEDITABLE);
        // Since the drive field is uneditable, the drive changes only through the drive list, opened
        // by its default item command or the form's own; it writes back through DriveNameTextField.
        DriveNameTextField.setDefaultCommand(cmdSelectDrive);
        DriveNameTextField.setItemCommandListener(this);

        tfPath = new TextField(BylCore.getLanguageCacheItemText("Path") + ": ", BylCore.ImportPath, 256, TextField.ANY);

        itemAreaFileName = new StringItem(BylCore.getLanguageCacheItemText("Areas") + ": ", BylCore.AreasXmlFileName, Item.PLAIN);

        append(DriveNameTextField);
        append(tfPath);
        append(itemAreaFileName);
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == cmdBack)
        {
            BylCore.CurrentDisplay.setCurrent(areaList);
        }
        else if (c == cmdImport)
        {
            String path = "file:///" + DriveNameTextField.getString().trim();

            if (!path.endsWith("/"))
            {
                path += "/";
            }

            path += tfPath.getString().trim();

            if (!path.endsWith("/"))
            {
                path += "/";
            }

            // The progress alert is made current before the job starts, so the job's later screen
            // change replaces it.
            BylCore.CurrentDisplay.setCurrent(new BylProgressAlert("ImportingData"));

            new BylThreadedImport(this, areaList, path);
        }
        else if (c == cmdSelectDrive)
        {
            // Passing the drive field picks the Item overload below, so the form's command and the
            // field's default command open the same drive list.
            commandAction(c, DriveNameTextField);
        }
    }

    public void commandAction(Command c, Item item)
    {
        if (c == cmdSelectDrive)
        {
            BylDriveList driveList = new BylDriveList(this);
            BylCore.CurrentDisplay.setCurrent(driveList);
        }
    }
}

/*
 * Collects a target directory for exporting the areas and starts the export. The drive is chosen
 * through BylDriveList, which writes into the public DriveNameTextField and returns here. The path
 * is typed in, and the areas file name is only displayed. Start Export builds a file URL from
 * drive and path, shows a progress alert, and passes this form, the area list and the URL to
 * BylThreadedExport.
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

public class BylExportForm extends Form implements CommandListener, ItemCommandListener
{
	private BylAreaList areaList;
	
	private Command cmdBack;
	private Command cmdExport;
	private Command cmdSelectDrive;
	
	private TextField tfPath;
	public TextField DriveNameTextField;
	private StringItem itemAreaFileName;
	
	public BylExportForm(BylAreaList areaList)
	{
		super(BylCore.getLanguageCacheItemText("Export"));
		
		this.areaList = areaList;
		
		this.cmdBack = new Command(BylCore.getLanguageCacheItemText("Back"),	Command.BACK, 1);
		this.cmdExport = new Command(BylCore.getLanguageCacheItemText("StartExport"), Command.SCREEN, 2);
		this.cmdSelectDrive = new Command(BylCore.getLanguageCacheItemText("Edit"), Command.ITEM, 3);
		
		this.addCommand(this.cmdBack);
		this.addCommand(this.cmdExport);
		this.addCommand(this.cmdSelectDrive);
		this.setCommandListener(this);
		
		// The drive field cannot be typed into. It changes only through the drive list, opened by
		// its default command or the form's own. Drive and path start from the import settings.
		this.DriveNameTextField = new TextField(BylCore.getLanguageCacheItemText("Drive") + ": ", BylCore.ImportDrive, 256, TextField.UNEDITABLE);
		this.DriveNameTextField.setDefaultCommand(this.cmdSelectDrive);
		this.DriveNameTextField.setItemCommandListener(this);
		
		this.tfPath = new TextField(BylCore.getLanguageCacheItemText("Path") + ": ", BylCore.ImportPath, 256, TextField.ANY);
		
		this.itemAreaFileName = new StringItem(BylCore.getLanguageCacheItemText("Areas") + ": ", BylCore.AreasXmlFileName, Item.PLAIN);
		
		this.append(this.DriveNameTextField);
		this.append(this.tfPath);
		this.append(this.itemAreaFileName);
	}

	public void commandAction(Command pCommand, Displayable pDisplayable)
	{
		if (pCommand == this.cmdBack)
		{
			BylCore.CurrentDisplay.setCurrent(this.areaList);
		}
		else if (pCommand == this.cmdExport)
		{
			String path = "file:///" + DriveNameTextField.getString().trim();
			if (!path.endsWith("/"))
			{
				path += "/";
			}
			path += this.tfPath.getString().trim();
			
			if (!path.endsWith("/"))
			{
				path += "/";
			}
			
			BylProgressAlert progressAlert = new BylProgressAlert("ExportingData");
			BylCore.CurrentDisplay.setCurrent(progressAlert);
			
			new BylThreadedExport(this, this.areaList, path);
		}
		else if (pCommand == this.cmdSelectDrive)
		{
			// Passing the text field as an Item selects the ItemCommandListener overload. The
			// form's command therefore reuses the item's handler rather than calling itself again.
			this.commandAction(pCommand, this.DriveNameTextField);
		}
	}

	public void commandAction(Command pCommand, Item pItem)
	{
		if (pCommand == this.cmdSelectDrive)
		{
			// A new drive list is built on every call, so the roots are read afresh each time.
			BylDriveList driveList = new BylDriveList(this);
			BylCore.CurrentDisplay.setCurrent(driveList);
		}
	}
}

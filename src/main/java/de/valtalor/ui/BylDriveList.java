/*
 * Shows the file system roots so the user can pick a drive for the import or export form. Each
 * constructor sets exactly one of the two form fields, and Back and OK return to that form. OK
 * also writes the chosen root name into the form's drive field. The roots are read once, when the
 * list is built.
 */
package de.valtalor.ui;

import de.valtalor.logic.BylCore;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class BylDriveList extends List implements CommandListener
{
	/**
	 * Only one of these two is non-null, depending on which constructor was used.
	 */
	private BylImportForm importForm;
	private BylExportForm exportForm;
	
	private Command cmdBack;
	private Command cmdOk;
	
	//Constructor for import
	public BylDriveList(BylImportForm importForm)
	{
		super(BylCore.getLanguageCacheItemText("Drives"), List.IMPLICIT);
		
		this.importForm = importForm;
		
		this.cmdBack = new Command(BylCore.getLanguageCacheItemText("Back"),	Command.BACK, 1);
		this.cmdOk = new Command(BylCore.getLanguageCacheItemText("OK"), Command.ITEM, 2);
		
		this.addCommand(this.cmdBack);
		this.setCommandListener(this);
		
		this.refreshItems();
		this.updateCommands();
	}

	//Constructor for export
	public BylDriveList(BylExportForm exportForm)
	{
		super(BylCore.getLanguageCacheItemText("Drives"), List.IMPLICIT);
		
		this.exportForm = exportForm;
		
		this.cmdBack = new Command(BylCore.getLanguageCacheItemText("Back"),	Command.BACK, 1);
		this.cmdOk = new Command(BylCore.getLanguageCacheItemText("OK"), Command.ITEM, 2);
		
		this.addCommand(this.cmdBack);
		this.setCommandListener(this);
		
		this.refreshItems();
		this.updateCommands();
	}

	public void commandAction(Command pCommand, Displayable pDisplayable)
	{
		if (pCommand == this.cmdBack)
		{
			if (this.importForm != null)
			{
				BylCore.CurrentDisplay.setCurrent(this.importForm);
			}
			else if (this.exportForm != null)
			{
				BylCore.CurrentDisplay.setCurrent(this.exportForm);
			}
		}
		else if (pCommand == this.cmdOk)
		{
			// -1 means nothing is selected, so OK then does nothing.
			int index = this.getSelectedIndex();
			
			if (index == -1)
				return;
			
			String driveName = this.getString(index);
			
			if (this.importForm != null)
			{
				this.importForm.DriveNameTextField.setString(driveName);
				
				BylCore.CurrentDisplay.setCurrent(this.importForm);
			}
			else if (this.exportForm != null)
			{
				this.exportForm.DriveNameTextField.setString(driveName);
				
				BylCore.CurrentDisplay.setCurrent(this.exportForm);
			}
		}
	}
	
	public void updateCommands()
	{
		// OK is the select action only when at least one root was found; an empty list offers only
		// Back.
		if (this.size() > 0)
		{
			this.setSelectCommand(this.cmdOk);
		}
		else
		{
			this.removeCommand(this.cmdOk);
		}
	}
	
	public void refreshItems()
	{
		this.deleteAll();
		
		try
		{
			// If BylCore.CheckFCOP throws, an error alert is shown, the list stays empty, and no
			// roots are read.
			BylCore.CheckFCOP();
		}
		catch (Exception ex)
		{
			Alert a = new Alert(
				null,
				BylCore.getLanguageCacheItemText("ErrorGetDrives") + BylCore.getExceptionMessage(ex),
				null,
				AlertType.ERROR);
			BylCore.CurrentDisplay.setCurrent(a, this);
			return;
		}
		
	    // FileSystemRegistry.listRoots comes from the JSR-75 file connection API. Each root name
	    // is appended unchanged, in the order returned.
	    Enumeration e = FileSystemRegistry.listRoots();

	    while (e.hasMoreElements())
	    {
	      String driveName = (String) e.nextElement();
	      
	      this.append(driveName, null);
	    }
	}
}

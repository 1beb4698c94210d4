/*
 * Lists the areas held in BylCore.Areas and is the hub for working on them: a read-only detail
 * view, creating, editing and deleting areas, import and export, and switching between point and
 * percent display. List positions match the order of BylCore.Areas because refreshItems appends
 * every area in that order. getSelectedItem relies on this to map a selection back to an area.
 * Open, edit, delete and switch view are offered only while the list has entries, which
 * updateCommands keeps in step.
 */
package de.valtalor.ui;

import de.valtalor.logic.BylArea;
import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class BylAreaList extends List implements CommandListener
{
	private BylMainList mainList;
	
	private Command cmdOpen;
	private Command cmdOpenBack;
	private Command cmdBack;
	private Command cmdNew;
	private Command cmdEdit;
	private Command cmdDelete;
	private Command cmdImport;
	private Command cmdExport;
	private Command cmdYes;
	private Command cmdNo;
	private Command cmdSwitchView;
	
	public BylAreaList(BylMainList mainList)
	{
		super(BylCore.getLanguageCacheItemText("Areas"), List.IMPLICIT);
		
		this.mainList = mainList;
		
		// Two distinct Back commands are needed. cmdOpenBack belongs to the detail form and
		// returns to this list, while cmdBack belongs to this list and returns to the main list.
		// The listener tells them apart by object identity.
		this.cmdOpenBack = new Command(BylCore.getLanguageCacheItemText("Back"), Command.BACK, 1);
		this.cmdBack = new Command(BylCore.getLanguageCacheItemText("Back"), Command.BACK, 1);
		this.cmdOpen = new Command(BylCore.getLanguageCacheItemText("Open"), Command.ITEM, 2);
		this.cmdNew = new Command(BylCore.getLanguageCacheItemText("NewArea"), Command.ITEM, 3);
		this.cmdEdit = new Command(BylCore.getLanguageCacheItemText("EditArea"), Command.ITEM, 4);
		this.cmdDelete = new Command(BylCore.getLanguageCacheItemText("DeleteArea"), Command.ITEM, 5);
		this.cmdImport = new Command(BylCore.getLanguageCacheItemText("Import"), Command.ITEM, 7);
		this.cmdExport = new Command(BylCore.getLanguageCacheItemText("Export"), Command.ITEM, 8);
		
		// Yes and No are added only to the delete confirmation alert, whose listener is also this
		// list.
		this.cmdYes = new Command(BylCore.getLanguageCacheItemText("Yes"), Command.OK, 1);
		this.cmdNo = new Command(BylCore.getLanguageCacheItemText("No"), Command.CANCEL, 2);
		
		this.addCommand(this.cmdBack);
		this.addCommand(this.cmdNew);
		this.addCommand(this.cmdImport);
		this.addCommand(this.cmdExport);
		this.setCommandListener(this);
		
		// The order matters: updateSwitchViewCommand always adds the switch command, and
		// updateCommands then removes it again when the list is empty.
		this.refreshItems();
		this.updateSwitchViewCommand();
		this.updateCommands();
	}

	public void commandAction(Command pCommand, Displayable pDisplayable)
	{
		if (pCommand == this.cmdOpen)
		{
			BylArea area = this.getSelectedItem();
			
			if (area == null)
			{
				return;
			}
			
			// A throwaway form shows the area's name, points and percents on separate lines. Its
			// Back command comes back to this listener.
			Form areaPointsForm = new Form(BylCore.getLanguageCacheItemText("Area"));
			areaPointsForm.append(area.Text + '\n'
				+ area.Value + " " + BylCore.getLanguageCacheItemText("AreaPoints") + '\n'
				+ area.Percents + " %");
			areaPointsForm.setCommandListener(this);
			areaPointsForm.addCommand(this.cmdOpenBack);
			BylCore.CurrentDisplay.setCurrent(areaPointsForm);
		}
		else if (pCommand == this.cmdOpenBack)
		{
			BylCore.CurrentDisplay.setCurrent(this);
		}
		else if (pCommand == this.cmdBack)
		{
			BylCore.CurrentDisplay.setCurrent(this.mainList);
		}
		else if (pCommand == this.cmdNew)
		{
			BylAreaEditForm aef = new BylAreaEditForm(this, null);
			
			BylCore.CurrentDisplay.setCurrent(aef);
		}
		else if (pCommand == this.cmdEdit)
		{
			BylArea area = this.getSelectedItem();
			
			if (area == null)
			{
				return;
			}
			
			BylAreaEditForm aef = new BylAreaEditForm(this, area);
			
			BylCore.CurrentDisplay.setCurrent(aef);
		}
		else if (pCommand == this.cmdDelete)
		{
			Alert a = new Alert(
				null,
				BylCore.getLanguageCacheItemText("QuestionDeleteArea"),
				null,
				AlertType.WARNING);
			// FOREVER keeps the question on screen until the user picks Yes or No.
			a.setTimeout(Alert.FOREVER);
			a.addCommand(this.cmdYes);
			a.addCommand(this.cmdNo);
			a.setCommandListener(this);
			
			BylCore.CurrentDisplay.setCurrent(a);
		}
		else if (pCommand == this.cmdYes)
		{
			// The list selection is still in place after the confirmation alert, so the area is
			// read again here. A null result ends without deleting anything.
			BylArea area = this.getSelectedItem();
			
			if (area == null)
			{
				return;
			}
			
			BylProgressAlert a = new BylProgressAlert("DeletingArea");
			// The progress alert is followed by this list, and BylThreadedDelete receives both the
			// list and the area.
			BylCore.CurrentDisplay.setCurrent(a, this);
			
			new BylThreadedDelete(this, area);
		}
		else if (pCommand == this.cmdNo)
		{
			BylCore.CurrentDisplay.setCurrent(this);
		}
		else if (pCommand == this.cmdImport)
		{
			BylImportForm imf = new BylImportForm(this);
			
			BylCore.CurrentDisplay.setCurrent(imf);
		}
		else if (pCommand == this.cmdExport)
		{
			BylExportForm emf = new BylExportForm(this);
			
			BylCore.CurrentDisplay.setCurrent(emf);
		}
		else if (pCommand == this.cmdSwitchView)
		{
			// Toggles between the two view types; any value other than the points type switches to
			// points.
			if (BylCore.AreaViewType.equalsIgnoreCase(BylCore.AREA_VIEW_TYPE_POINTS))
			{
				BylCore.AreaViewType = BylCore.AREA_VIEW_TYPE_PERCENTS;
			}
			else
			{
				BylCore.AreaViewType = BylCore.AREA_VIEW_TYPE_POINTS;
			}
			
			this.updateSwitchViewCommand();
			this.refreshItems();
			
			// The setting is saved after the view has already changed. A failure leaves the new
			// view on screen and reports the error in an alert that stays until dismissed.
			try
			{
				BylCore.saveSettingsInDatabase();
			}
			catch (Exception ex)
			{
				Alert a1 = new Alert(
					null,
					BylCore.getLanguageCacheItemText("ErrorSaveSettingsInDb") + BylCore.getExceptionMessage(ex),
					null,
					AlertType.ERROR);
				a1.setTimeout(Alert.FOREVER);
				BylCore.CurrentDisplay.setCurrent(a1);
			}
		}
	}
	
	private BylArea getSelectedItem()
	{
		// Returns null when nothing is selected or when the index lies past the end of
		// BylCore.Areas, so the cast below never reads out of range.
		int index = this.getSelectedIndex();
		
		if (index == -1)
			return null;
			
		if (index >= BylCore.Areas.size())
			return null;
		
		return (BylArea)BylCore.Areas.elementAt(index);
	}
	
	public void updateCommands()
	{
		// With entries, Open becomes the select action. With none, the item commands are removed
		// so none can act on a missing selection.
		if (this.size() > 0)
		{
			this.addCommand(this.cmdEdit);
			this.addCommand(this.cmdDelete);
			this.addCommand(this.cmdSwitchView);
			this.setSelectCommand(this.cmdOpen);
		}
		else
		{
			this.removeCommand(this.cmdEdit);
			this.removeCommand(this.cmdDelete);
			this.removeCommand(this.cmdSwitchView);
			this.removeCommand(this.cmdOpen);
		}
	}
	
	public void updateSwitchViewCommand()
	{
		// The command is null only on the first call from the constructor. After that, the old
		// command is removed before a new one with the other label replaces it.
		if (this.cmdSwitchView != null)
			this.removeCommand(this.cmdSwitchView);
		
		// The label names the view the command switches to: in points view it offers the percent
		// view, and the other way round.
		if (BylCore.AreaViewType.equalsIgnoreCase(BylCore.AREA_VIEW_TYPE_POINTS))
		{
			this.cmdSwitchView = new Command(BylCore.getLanguageCacheItemText("AreaPercentsView"), Command.ITEM, 6);
		}
		else
		{
			this.cmdSwitchView = new Command(BylCore.getLanguageCacheItemText("AreaPointsView"), Command.ITEM, 6);
		}
		
		this.addCommand(this.cmdSwitchView);
	}
	
	public void refreshItems()
	{
		// Rebuilds every entry from scratch and then updates the count in the title.
		this.deleteAll();
		
		for (int i = 0; i < BylCore.Areas.size(); i++)
		{
			BylArea a = (BylArea)BylCore.Areas.elementAt(i);
			
			this.addItemToList(a);
		}
		
		this.updateTitle();
	}
	
	public void addItemToList(BylArea area)
	{
		// Entries read like "Name (12)" in points view or "Name (40 %)" otherwise.
		if (BylCore.AreaViewType.equalsIgnoreCase(BylCore.AREA_VIEW_TYPE_POINTS))
		{
			this.append(area.Text + " (" + area.Value + ")", null);
		}
		else
		{
			this.append(area.Text + " (" + area.Percents + " %)", null);
		}
	}
	
	public void updateTitle()
	{
		// The count comes straight from BylCore.Areas; for example, three areas append " (3)" to
		// the localized title.
		this.setTitle(BylCore.getLanguageCacheItemText("Areas") + " (" + BylCore.Areas.size() + ")");
	}
}

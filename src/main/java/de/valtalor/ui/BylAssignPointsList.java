/*
 * Lets the user spread a fixed pool of points over all areas before saving. The pool is the main
 * list's RemainingDays times the number of areas. Selecting an entry moves one point from the pool
 * to that area's AssignValue, and Subtract moves it back. Save appears only once the pool is used
 * up, asks for confirmation, and then passes this list to BylThreadedAssignPoints.
 */
package de.valtalor.ui;

import de.valtalor.logic.BylArea;
import de.valtalor.logic.BylCore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class BylAssignPointsList extends List implements CommandListener
{
	public BylMainList MainList;
	
	private Command cmdCancel;
	private Command cmdOk;
	private Command cmdAssignPoint;
	private Command cmdSubtractPoint;
	
	private Command cmdYes;
	private Command cmdNo;
	
	/**
	 * Holds the points not yet given to any area. Assigning and subtracting keep this value plus
	 * the sum of all AssignValue fields equal to the starting pool.
	 */
	private long remainingPoints;
	
	public BylAssignPointsList(BylMainList mainList)
	{
		super(BylCore.getLanguageCacheItemText("AssignPoints"), List.IMPLICIT);
		
		this.MainList = mainList;
		
		this.cmdCancel = new Command(BylCore.getLanguageCacheItemText("Cancel"), Command.CANCEL, 1);
		this.cmdOk = new Command(BylCore.getLanguageCacheItemText("Save"), Command.OK, 2);
		this.cmdAssignPoint = new Command(BylCore.getLanguageCacheItemText("AssignPoint"), Command.ITEM, 3);
		this.cmdSubtractPoint = new Command(BylCore.getLanguageCacheItemText("SubtractPoint"), Command.ITEM, 4);
		
		this.cmdYes = new Command(BylCore.getLanguageCacheItemText("Yes"), Command.OK, 1);
		this.cmdNo = new Command(BylCore.getLanguageCacheItemText("No"), Command.CANCEL, 2);
		
		this.addCommand(this.cmdCancel);
		this.setSelectCommand(this.cmdAssignPoint);
		this.addCommand(this.cmdSubtractPoint);
		this.setCommandListener(this);
		
		if (BylCore.Areas.size() == 0)
		{
			try
			{
				// On a load failure the error alert is shown, and the list is built from whatever
				// BylCore.Areas then holds, possibly nothing.
				BylCore.loadAreasFromDatabase();
			}
			catch (Exception ex)
			{
				Alert a = new Alert(
					null,
					BylCore.getLanguageCacheItemText("ErrorLoadAreasFromDb") + BylCore.getExceptionMessage(ex),
					null,
					AlertType.ERROR);
				BylCore.CurrentDisplay.setCurrent(a, this);
			}
		}
		
		// This is computed before refreshItems, which puts the value into the title. For example,
		// 2 remaining days and 3 areas give a pool of 6.
		this.remainingPoints = this.MainList.RemainingDays * BylCore.Areas.size();
		
		this.refreshItems();
		this.updateCommands();
	}

	public void commandAction(Command pCommand, Displayable pDisplayable)
	{
		if (pCommand == this.cmdCancel)
		{
			BylCore.CurrentDisplay.setCurrent(this.MainList);
		}
		else if (pCommand == this.cmdOk)
		{
			Alert a = new Alert(
				null,
				BylCore.getLanguageCacheItemText("QuestionSave"),
				null,
				AlertType.INFO);
			a.setTimeout(Alert.FOREVER);
			a.addCommand(this.cmdYes);
			a.addCommand(this.cmdNo);
			a.setCommandListener(this);
			
			BylCore.CurrentDisplay.setCurrent(a, this);
		}
		else if (pCommand == this.cmdAssignPoint)
		{
			BylArea area = this.getSelectedItem();
			
			if (area == null)
			{
				return;
			}
			
			// No points left, do nothing
			if (this.remainingPoints <= 0)
			{
				return;
			}
			
			// Together with the check above, this keeps the pool from ever dropping below zero.
			area.AssignValue++;
			this.remainingPoints--;
			
			this.refreshItem(area);
			this.updateCommands();
		}
		else if (pCommand == this.cmdSubtractPoint)
		{
			BylArea area = this.getSelectedItem();
			
			if (area == null)
			{
				return;
			}
			
			// No points assigned, do nothing
			if (area.AssignValue <= 0)
			{
				return;
			}
			
			area.AssignValue--;
			this.remainingPoints++;
			
			this.refreshItem(area);
			this.updateCommands();
		}
		else if (pCommand == this.cmdYes)
		{
			// The progress alert is followed by this list, and the whole list is passed on so the
			// assigned values can be read from BylCore.Areas.
			BylProgressAlert a = new BylProgressAlert("Saving");
			BylCore.CurrentDisplay.setCurrent(a, this);
			
			new BylThreadedAssignPoints(this);
		}
		else if (pCommand == this.cmdNo)
		{
			BylCore.CurrentDisplay.setCurrent(this);
		}
	}
	
	private BylArea getSelectedItem()
	{
		int index = this.getSelectedIndex();
		
		if (index == -1)
		{
			return null;
		}
		
		if (index >= BylCore.Areas.size())
		{
			return null;
		}
		
		return (BylArea)BylCore.Areas.elementAt(index);
	}
	
	public void updateCommands()
	{
		// Save is offered only when no points remain, so saving requires every point to be
		// assigned. With a pool of 6, Save appears after the sixth assignment and disappears again
		// after one subtraction.
		if (this.remainingPoints <= 0)
		{
			this.addCommand(this.cmdOk);
		}
		else
		{
			this.removeCommand(this.cmdOk);
		}
	}
	
	public void refreshItems()
	{
		this.deleteAll();
		
		for (int i = 0; i < BylCore.Areas.size(); i++)
		{
			BylArea area = (BylArea)BylCore.Areas.elementAt(i);
			// Every AssignValue is reset to zero here, so rebuilding the list drops any
			// assignments made so far.
			area.AssignValue = 0;
			
			this.append(area.Text + " (" + area.AssignValue + ")", null);
		}
				
		this.setTitle(
			BylCore.getLanguageCacheItemText("AssignPoints")
			+ " (" + this.remainingPoints + ")");
	}
	
	public void refreshItem(BylArea area)
	{
		// Replaces the selected row, which is the row of the area just changed, and refreshes the
		// remaining count in the title.
		int index = this.getSelectedIndex();
		this.set(
			index,
			area.Text + " (" + area.AssignValue + ")",
			null);
		
		this.setTitle(
			BylCore.getLanguageCacheItemText("AssignPoints")
			+ " (" + this.remainingPoints + ")");
	}
}

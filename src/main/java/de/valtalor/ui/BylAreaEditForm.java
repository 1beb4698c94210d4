/*
 * Creates a new area or renames an existing one, depending on whether the area passed in is null.
 * In create mode the form adds a start value field and a Create button. In edit mode it pre-fills
 * the name and leaves out the start value. On OK the input is checked, a progress alert is shown,
 * and the work is passed to BylThreadedInsert or BylThreadedUpdate together with this form. Cancel
 * returns to the owning area list.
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
import javax.microedition.lcdui.TextField;

public class BylAreaEditForm extends Form implements CommandListener
{
	public BylAreaList AreaList;
	public BylArea Area;
	
	private Command cmdOk;
	private Command cmdCancel;
	
	private TextField tfName;
	private TextField tfValue;
	
	public BylAreaEditForm(BylAreaList areaList, BylArea area)
	{
		super(BylCore.getLanguageCacheItemText("Area"));
		
		this.AreaList = areaList;
		this.Area = area;
		
		this.tfName = new TextField(BylCore.getLanguageCacheItemText("Area") + ": ", "", 60, TextField.ANY);
		// The numeric field holds at most three characters, so any accepted entry lies between -99
		// and 999, and Integer.parseInt below cannot overflow.
		this.tfValue = new TextField(BylCore.getLanguageCacheItemText("StartValue") + ": ", "0", 3, TextField.NUMERIC);
		
		if (this.Area == null)
		{
			this.cmdOk = new Command(BylCore.getLanguageCacheItemText("Create"), Command.OK, 1);
		}
		else
		{
			this.tfName.setString(this.Area.Text);
			
			this.cmdOk = new Command(BylCore.getLanguageCacheItemText("OK"), Command.OK, 1);
		}
		
		this.cmdCancel = new Command(BylCore.getLanguageCacheItemText("Cancel"), Command.CANCEL, 2);

		this.addCommand(this.cmdOk);
		this.addCommand(this.cmdCancel);
		this.setCommandListener(this);
		
		this.append(this.tfName);
		
		// The start value is asked for only when creating; an existing area's value is not edited
		// here.
		if (this.Area == null)
			this.append(this.tfValue);
	}
	
	public void commandAction(Command pCommand, Displayable pDisplayable)
	{
		if (pCommand == this.cmdOk)
		{
			// A name that is empty or only spaces is rejected, and the alert returns to this form
			// so the user can try again.
			if (this.tfName.getString().trim().length() == 0)
			{
				Alert a = new Alert(
					null,
					BylCore.getLanguageCacheItemText("InfoNoAreaSpecified"),
					null,
					AlertType.INFO);
				BylCore.CurrentDisplay.setCurrent(a, this);
				return;
			}
			
			if (this.Area == null)
			{
				String newValueString = this.tfValue.getString().trim();
				// A NUMERIC field can still hold a lone minus sign, which parseInt would reject,
				// so it is caught here together with the empty case.
				if (newValueString.length() == 0 || newValueString.equals("-"))
				{
					Alert a = new Alert(
						null,
						BylCore.getLanguageCacheItemText("InfoNoStartValueSpecified"),
						null,
						AlertType.INFO);
					BylCore.CurrentDisplay.setCurrent(a, this);
					return;
				}
				
				int newStartValue = Integer.parseInt(newValueString);
				if (newStartValue < 0)
				{
					Alert a = new Alert(
						null,
						BylCore.getLanguageCacheItemText("InfoStartValueTooSmall"),
						null,
						AlertType.INFO);
					BylCore.CurrentDisplay.setCurrent(a, this);
					return;
				}
				
				// The area gets BylCore.EMPTY_RECORD_ID and a fresh id from BylCore.createId. It
				// is stored in the Area field, so from here on the form holds a non-null area.
				this.Area = new BylArea(
					BylCore.EMPTY_RECORD_ID,
					this.tfName.getString().trim(),
					BylCore.createId(),
					newStartValue);
				
				BylProgressAlert a = new BylProgressAlert("CreatingArea");
				BylCore.CurrentDisplay.setCurrent(a);
				
				new BylThreadedInsert(this, this.Area);
			}
			else
			{
				// The trimmed name is written onto the shared area object before the update is
				// started.
				this.Area.Text = this.tfName.getString().trim();
				
				BylProgressAlert a = new BylProgressAlert("UpdatingArea");
				BylCore.CurrentDisplay.setCurrent(a);
				
				new BylThreadedUpdate(this, this.Area);
			}
		}
		else if (pCommand == this.cmdCancel)
		{
			BylCore.CurrentDisplay.setCurrent(this.AreaList);
		}
	}
}

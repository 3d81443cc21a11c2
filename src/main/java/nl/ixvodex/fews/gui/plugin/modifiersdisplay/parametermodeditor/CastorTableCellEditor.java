package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.castoreditor.CastorTableEditor;

/**
 * Parameter cell editor for table values. The value is shown by class name and edited in a
 * separate dialog.
 */
public class CastorTableCellEditor extends ParameterCellEditor {

	/**
	 * Typing is disabled; the value changes only through the edit dialog or the delete button.
	 */
	public CastorTableCellEditor() {
		//Set the field as not editable
		txtField.setEditable(false);		
	}

	/**
	 * The code reads the dialog's value right after setVisible, so it relies on setVisible
	 * blocking until the dialog closes. Only an editable editor stores the result back.
	 */
	protected void edit(){
		//retrieve the value
		Object unmarshaled = getValue();		
		//If the value is null, parameter is cleared or new.. we create a new table then
		String name = (unmarshaled != null) ? unmarshaled.getClass().getSimpleName() : "Parameter";		
		
		//Create the table on view 
		CastorTableEditor castorTableEditor = new CastorTableEditor(
				null, name+" Editor", true);
		castorTableEditor.setEditable(editable);
		castorTableEditor.setSize(400,400);
		castorTableEditor.setValue(unmarshaled);
		//Set visible and wait.
		castorTableEditor.setVisible(true);	
		//If the editor is editable we can store the value back
		if(editable) setValue(castorTableEditor.getValue());
		
		//release the editor 
		castorTableEditor.dispose();
		//Request for garbage
		Runtime.getRuntime().gc();
	}

	/**
	 * Returns null for a null value, which leaves the text field empty.
	 */
	protected String getText(Object unmarshaled) {
		//Return the simple name of the class.
		return (unmarshaled != null) ? 
				unmarshaled.getClass().getSimpleName() : null;
	}
}

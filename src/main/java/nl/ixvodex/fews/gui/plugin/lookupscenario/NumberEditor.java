package nl.ixvodex.fews.gui.plugin.lookupscenario;

import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * A number editor class
 * 
 */

public class NumberEditor extends DefaultCellEditor {

	/**
	 * Field initializers run after super(...), so this picks up the JFormattedTextField handed to
	 * the superclass constructor.
	 */
	private JFormattedTextField field = (JFormattedTextField) getComponent();

	private final NumberFormat numberFormat;

	private Double maximum;
	
 /**
  * Instantiates a new number editor.
  * 
  * @param max 
  * the max value
  */
   
 public NumberEditor(double max) {
   super(new JFormattedTextField());
   this.numberFormat = NumberFormat.getInstance();
   init(max);
 }
 
 /**
  * Instantiates a new number editor.
  *
  * @param aNumberFormat the format that is to be used for the editor
  * @param max 
  * new maximum limit
  */
 public NumberEditor(NumberFormat aNumberFormat, double max) {
	super(new JFormattedTextField());
	this.numberFormat = aNumberFormat;
	init(max);
 }

 /**
  * Instantiates a new number editor.
  * 
  * @param aPattern the pattern which we want the editor to use
  * @param max 
  * the new max value
  */
 public NumberEditor(String aPattern, double max) {
	this(new DecimalFormat(aPattern), max);
 }

 /**
  * @param max the maximum value accepted by the formatter
  */
 private void init(double max){
   maximum = new Double(max);
   NumberFormatter numFormatter = new NumberFormatter(numberFormat);
   numFormatter.setFormat(numberFormat);
   // Only an upper bound is set. Text above the maximum makes isEditValid false; there is no lower
   // limit.
   numFormatter.setMaximum(maximum);
   
   DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(numFormatter);
   
   field.setFormatterFactory(formatterFactory);
   field.setHorizontalAlignment(SwingConstants.TRAILING);
   // PERSIST keeps invalid text when focus is lost instead of reverting it, so it can be
   // corrected.
   field.setFocusLostBehavior(JFormattedTextField.PERSIST);
   
   // Enter runs "check" instead of the default commit. Valid text is committed first. In both
   // cases the action event makes DefaultCellEditor call stopCellEditing, which refuses invalid
   // text.
   field.getInputMap().put(KeyStroke.getKeyStroke(
   KeyEvent.VK_ENTER, 0), "check");
   field.getActionMap().put("check", new AbstractAction() {
   public void actionPerformed(ActionEvent e) {
     if (!field.isEditValid()) { //The text is invalid.
       field.postActionEvent(); //inform the editor
     }
     else try {              //The text is valid,
       field.commitEdit();     //so use it.
       field.postActionEvent(); //stop editing			
     }
     catch (ParseException exc) {
     }
   }
 });
 }
 
   /**
    * Set the font that should be used for editing the value
    * of the cell. 
	* 
	* @param font
	*		The font that should be used when the cell is in edit mode
	*/
	public void setTableCellEditorFont(Font font) {
	   field.setFont(font);		
	}
	
	/**
	 * Returns the component shown when editing the value of a cell.
	 * 
	 * @param table
	 * @param value the value which is edited right now
	 * @param isSelected the current selection
	 * @param row current selected row
	 * @param column current selected column
	 * @return the component that is used for the cell editor
	 */
	public Component getTableCellEditorComponent (JTable table, 
	   Object value, boolean isSelected, int row, int column) {		

		field = (JFormattedTextField)editorComponent;
		// Editing always starts from an empty field; the current cell value is not shown.
		field.setText("");
		return field;
	}

	/**
	 * Called when editing is complete. The editor should return the new
	 * value which should be stored in the cell. If we don't return true,
	 * the editor cannot be only stopped by pressing the ENTER key in the 
	 * cell on multiple cells selection, and the leading values would be edited.
	 */
	public boolean stopCellEditing (){		
		// Returning false keeps the editor open on the cell.
		if (field.isEditValid()) {
		   try {
		   			field.commitEdit(); 
				return super.stopCellEditing();
			 }
			 catch (ParseException exc) { 
			 }
		}
		//Text is invalid, so beep and keep editing.
		Toolkit.getDefaultToolkit().beep();
		return false;
				
	}
}

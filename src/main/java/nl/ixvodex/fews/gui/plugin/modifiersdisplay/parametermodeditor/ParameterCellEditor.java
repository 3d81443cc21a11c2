/*
 * Property-sheet editor whose component is a panel holding a text field and two mini buttons. The
 * first button calls the subclass's edit(), and the second, labelled "X", clears the stored value.
 * The value lives in a private field: setValue stores it and shows the text that the subclass's
 * getText produces for it. The editable flag only hides the delete button; subclasses must read it
 * themselves when they edit.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.ComponentFactory;
import com.l2fprod.common.swing.PercentLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class ParameterCellEditor extends AbstractPropertyEditor{


	private Object value;
	protected JTextField txtField;
	private JButton deleteButton;
	protected boolean editable = true;
	

	protected ParameterCellEditor() {		
		// The panel is assigned to the inherited editor field, so the property sheet shows it as
		// the editing component. The "*" constraint lets the text field take the width the two
		// buttons leave.
		final JPanel panel = (JPanel) (editor = new JPanel(new PercentLayout(0, 0)));		
		//Add the textfield to the panel
		panel.add("*",txtField= new JTextField());
		//Set text field non-opaque
		txtField.setOpaque(false);
		//Button to edit the table		
		JButton editButton = ComponentFactory.Helper.getFactory().createMiniButton();
		//Add to the panel
		panel.add(editButton);
		editButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				edit();	
			}
		});
		//Add button to delete the table
		panel.add(deleteButton = ComponentFactory.Helper.getFactory().createMiniButton());
		//set the text to delete
		deleteButton.setText("X");
		deleteButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteTable();
			}
		});		
		//Set the panel non-opaque
		panel.setOpaque(false);		
	}
	
	/**
	 * Clears the value and the text directly, without going through setValue or getText.
	 */
	private void deleteTable() {
		value = null;
		txtField.setText(null);
		editor.repaint();
	}

	protected abstract void edit();

	public Object getValue() {
			return value;
	}

	public void setValue(Object value) {
		this.value = value;
		this.txtField.setText(getText(this.value));
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
		deleteButton.setVisible(this.editable);		
	}

	protected abstract String getText(Object value);
}

package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.castoreditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableModel;

/**
 * Dialog that shows a castor table value (a module parameter table) as a table. When editable, the
 * cells are edited in the castor object itself, so getValue returns the same, edited object.
 * Values without a table model are shown as text.
 */
public class CastorTableEditor extends JDialog {
	private final JScrollPane scrollPane = new JScrollPane();
	private Object value = null;
	private boolean editable = true;
	private JTable table = null;

	public CastorTableEditor(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(e -> {
			if (table != null && table.isEditing()) table.getCellEditor().stopCellEditing();
			setVisible(false);
		});
		buttonPanel.add(closeButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		if (table != null) table.setEnabled(editable);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setValue(Object value) {
		this.value = value;
		TableModel model = CastorTableModelFactory.createTableModel(value);
		if (model != null) {
			table = new JTable(model);
			table.setEnabled(editable);
			scrollPane.setViewportView(table);
		} else {
			table = null;
			JTextArea textArea = new JTextArea(value == null ? "" : value.toString());
			textArea.setEditable(false);
			scrollPane.setViewportView(textArea);
		}
	}

	public Object getValue() {
		return value;
	}
}

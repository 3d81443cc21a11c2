package nl.ixvodex.fews.util.swing;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Table cells whose value is a button (shown by a renderer) get no mouse events of their own: this
 * listener passes the table's mouse events on to the button under the mouse, so the listeners of
 * that button react as if it were clicked directly.
 */
public class JTableButtonMouseListener implements MouseListener {
	private final JTable table;

	public JTableButtonMouseListener(JTable table) {
		this.table = table;
	}

	/**
	 * The button value of the cell under the event; null when the cell holds no button of the
	 * accepted kind. Reading the value tells the model which row is current.
	 */
	protected AbstractButton getButton(MouseEvent e) {
		int column = table.columnAtPoint(e.getPoint());
		int row = table.rowAtPoint(e.getPoint());
		if (row < 0 || column < 0) return null;
		Object value = table.getValueAt(row, column);
		return accepts(value) ? (AbstractButton) value : null;
	}

	protected boolean accepts(Object value) {
		return value instanceof AbstractButton;
	}

	private void forwardEventToButton(MouseEvent e) {
		AbstractButton button = getButton(e);
		if (button == null) return;
		MouseEvent buttonEvent = SwingUtilities.convertMouseEvent(table, e, (Component) button);
		button.dispatchEvent(buttonEvent);
		// the renderer shows the button, so the table repaints to show its new state
		table.repaint();
	}

	public void mouseClicked(MouseEvent e) {
		forwardEventToButton(e);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}
}

/*
 * Renders table header cells as buttons that show a column's sort direction and can be drawn
 * pressed. A caller records a click with setSelectedColumn, which keeps a state for one column at
 * a time and cycles it between DOWN and UP. setPressedColumn marks the column to draw pressed.
 * getTableCellRendererComponent then picks one of three shared buttons for each cell from that
 * state, and clearStates resets every recorded column to NONE and forgets the pressed column.
 */
package nl.ixvodex.util.swing;

import java.awt.Component;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.util.IconUtils;

public class SortButtonRenderer extends JButton implements TableCellRenderer
{
    public static final int NONE = 0;
    public static final int DOWN = 1;
    public static final int UP = 2;
    public static final Icon ARROW_UP = IconUtils.getIcon(SortButtonRenderer.class, "icons", "arrowup.gif");
    public static final Icon ARROW_UP_PRESSED = IconUtils.getIcon(SortButtonRenderer.class, "icons", "arrowup_pressed.gif");
    public static final Icon ARROW_DOWN = IconUtils.getIcon(SortButtonRenderer.class, "icons", "arrowdown.gif");
    public static final Icon ARROW_DOWN_PRESSED = IconUtils.getIcon(SortButtonRenderer.class, "icons", "arrowdown_pressed.gif");
    /**
     * Column drawn pressed, or -1 when no column is pressed.
     */
    int pushedColumn;
    /**
     * Sort state per column index, holding the NONE, DOWN or UP values; a missing key counts as
     * NONE.
     */
    Hashtable<Integer, Integer> state;
    JButton downButton;
    JButton upButton;

    /**
     * The renderer itself, with a blank icon, serves unsorted columns; the two inner buttons carry
     * the arrow icons and their pressed variants.
     */
    public SortButtonRenderer()
    {
        pushedColumn = -1;
        state = new Hashtable<Integer, Integer>();
        setMargin(new Insets(0, 0, 0, 0));
        setHorizontalTextPosition(2);
        setIcon(new BlankIcon());
        downButton = new JButton();
        downButton.setMargin(new Insets(0, 0, 0, 0));
        downButton.setHorizontalTextPosition(2);
        downButton.setIcon(ARROW_DOWN);
        downButton.setPressedIcon(ARROW_DOWN_PRESSED);
        upButton = new JButton();
        upButton.setMargin(new Insets(0, 0, 0, 0));
        upButton.setHorizontalTextPosition(2);
        upButton.setIcon(ARROW_UP);
        upButton.setPressedIcon(ARROW_UP_PRESSED);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        JButton button = this;
        // Value 1 picks the down-arrow button and any other nonzero value the up-arrow button;
        // null or 0 keeps this blank-icon renderer.
        Object sortState = (Object) state.get(new Integer(column));
        if(sortState != null && ((Integer) sortState).intValue() != 0)
            if(((Integer) sortState).intValue() == 1)
                button = downButton;
            else
                button = upButton;
        button.setText(value != null ? value.toString() : "");
        // Setting both pressed and armed makes the model report pressed, so the pressed arrow icon
        // is drawn; every other cell is reset to unpressed because the same buttons are reused for
        // all columns.
        boolean pressed = column == pushedColumn;
        button.getModel().setPressed(pressed);
        button.getModel().setArmed(pressed);
        return button;
    }

    public void setPressedColumn(int pushedColumn)
    {
        this.pushedColumn = pushedColumn;
    }

    /**
     * A negative column is ignored. Clicking column 3 twice gives DOWN, then UP; clicking column 5
     * after that drops column 3 and starts column 5 at DOWN.
     */
    public void setSelectedColumn(int column)
    {
        if(column < 0)
            return;
        Integer newState = null;
        Object oldState = (Object) state.get(new Integer(column));
        if(oldState == null || ((Integer) oldState).intValue() == 0)
            newState = new Integer(1);
        else if(((Integer) oldState).intValue() == 1)
            newState = new Integer(2);
        else
            newState = new Integer(1);
        // Clearing first leaves the newly selected column as the only one with a state.
        state.clear();
        state.put(new Integer(column), newState);
    }

    public int getState(int column)
    {
        // Stored values other than 0 and 1 are reported as UP.
        byte result = 0;
        Object columnState = (Object) state.get(new Integer(column));
        if(columnState == null || ((Integer) columnState).intValue() == 0)
            result = 0;
        else if(((Integer) columnState).intValue() == 1)
            result = 1;
        else
            result = 2;
        return result;
    }

    public void clearStates()
    {
        pushedColumn = -1;
        // Keys are kept with the value NONE rather than removed.
        for(Integer key : state.keySet())
            state.put(key, new Integer(0));

    }
}

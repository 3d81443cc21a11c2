/*
 * A list whose elements are JCheckBox items. Pressing space on the highlighted row, or pressing
 * the mouse on a row, flips that row's check state. The checked state lives in the checkbox
 * elements themselves, not in the list selection, which stays limited to one highlighted row.
 * After each flip the registered listeners receive the list and it is repainted. In
 * single-checking mode the previously flipped row is unchecked first, and the query methods scan
 * the model in index order to collect checked or unchecked items.
 */
package nl.ixvodex.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;

public class JCheckBoxList extends JList {

    /**
     * Fired with this list after every flip made by the key or mouse handler.
     */
    Listeners<JCheckBoxList> checkBoxListeners = new Listeners<>();
    public static final int SINGLE_CHECKING = 0;
    public static final int MULTIPLE_CHECKING = 1;
    private int checkingMode = MULTIPLE_CHECKING;
    /**
     * Index of the last flipped row, -1 until the first flip; single-checking mode uses it to
     * uncheck that row.
     */
    private int lastIndex = -1;

    /**
     * Only the space character acts, and it applies to the highlighted row; with nothing
     * highlighted getSelectedIndex gives -1 and the key is ignored.
     */
    private void keyPressedListener(KeyEvent e) {
        if (e.getKeyChar() != ' ')
            return;

        int idx = getSelectedIndex();
        if (idx == -1)
            return;

        selectItem(idx);

        checkBoxListeners.fire(this);

        repaint();
    }

    private void mousePressedListener(MouseEvent e) {
        // locationToIndex gives the row nearest the point, and -1 only when there is none, such as
        // in an empty list.
        int idx = locationToIndex(e.getPoint());
        if (idx == -1)
            return;

        selectItem(idx);
        checkBoxListeners.fire(this);

        repaint();
    }

    public JCheckBoxList() {
        // The query methods cast getModel() to DefaultListModel, so replacing this with another
        // model type makes them throw ClassCastException.
        setModel(new DefaultListModel());
        setCellRenderer(new CheckboxCellRenderer());
        addKeyListener(
                new KeyPressedAdapter(e -> keyPressedListener(e)));
        addMouseListener(
                new MousePressedAdapter(e -> mousePressedListener(e)));

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * In single-checking mode a flip first unchecks the last flipped row, if it differs and still
     * lies inside the model. Example: row 2 is checked and row 5 is pressed, so row 2 is
     * unchecked, row 5 is checked and lastIndex becomes 5. Pressing row 5 again only unchecks it,
     * which leaves nothing checked.
     */
    private void selectItem(int idx) {

        if (checkingMode == SINGLE_CHECKING && lastIndex != idx && lastIndex > -1 && lastIndex < getModel().getSize()) {
            final JCheckBox checkBoxAt = getCheckBoxAt(lastIndex);
            checkBoxAt.setSelected(false);
        }

        final JCheckBox checkBoxAt = getCheckBoxAt(idx);
        checkBoxAt.setSelected(!checkBoxAt.isSelected());
        lastIndex = idx;
    }

    public void setCheckingMode(int checkingMode) {
        if( checkingMode != SINGLE_CHECKING  && checkingMode != MULTIPLE_CHECKING)
            throw new IllegalArgumentException("mode != SINGLE_CHECKING  && mode != MULTIPLE_CHECKING");
        this.checkingMode = checkingMode;
    }

    public void addCheckBoxListener(Listener<JCheckBoxList> l) {
        checkBoxListeners.add(l);
    }

    public void removeCheckBoxListener(Listener<JCheckBoxList> l) {
        checkBoxListeners.remove(l);
    }

    /**
     * Indexes come back in model order, and elements that are not JCheckBox are skipped.
     */
    public int[] getCheckedIndexes() {
        IntArrayBuilder builder = Clasz.ints.newArrayBuilder();
        DefaultListModel model = (DefaultListModel)getModel();
        for (int i = 0; i < model.size(); i++) {
            Object o = getModel().getElementAt(i);
            if (o instanceof JCheckBox && ((JCheckBox)o).isSelected())
                builder.add(i);
        }
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    public List getCheckedItems() {
        List list = new ArrayList();
        DefaultListModel model = (DefaultListModel)getModel();
        for (int i = 0; i < model.size(); i++) {
            Object o = getModel().getElementAt(i);
            if (o instanceof JCheckBox && ((JCheckBox)o).isSelected())
                list.add((JCheckBox)o);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public List getUncheckedItems() {
        List list = new ArrayList();
        DefaultListModel model = (DefaultListModel)getModel();
        for (int i = 0; i < model.size(); i++) {
            Object o = getModel().getElementAt(i);
            if (o instanceof JCheckBox && !((JCheckBox)o).isSelected())
                list.add((JCheckBox)o);
        }
        return list;
    }

    /**
     * The lowest-index checked box, or null when none is checked.
     */
    public JCheckBox getFirstCheckedItem() {
        DefaultListModel model = (DefaultListModel)getModel();
        for (int i = 0; i < model.size(); i++) {
            Object o = getModel().getElementAt(i);
            if (o instanceof JCheckBox && ((JCheckBox)o).isSelected())
                return (JCheckBox)o;
        }
        return null;
    }

    private JCheckBox getCheckBoxAt(int index) {
        Object o = getModel().getElementAt(index);
        if (!(o instanceof JCheckBox))
            return null;
        else
            return (JCheckBox)o;
    }



    /**
     * A CheckBoxListEntry value is returned as the painted component itself, coloured for its
     * selection state, with red text when isRed is set. Any other value is drawn as a plain label
     * showing its class name.
     */
    class CheckboxCellRenderer extends DefaultListCellRenderer {
        protected Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            if (value instanceof CheckBoxListEntry) {
                CheckBoxListEntry entry = (CheckBoxListEntry)value;

                entry.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
                if ( entry.isRed() )
	                entry.setForeground( Color.red );
                else
	                entry.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

                // isEnabled and getFont here resolve to the renderer's own methods, since the
                // renderer is a component itself.
                entry.setEnabled(isEnabled());
                entry.setFont(getFont());
                entry.setFocusPainted(false);
                entry.setBorderPainted(true);

                return entry;
            } else {
                return super.getListCellRendererComponent(list, value.getClass().getName(), index, isSelected, cellHasFocus);
            }
        }
    }
}

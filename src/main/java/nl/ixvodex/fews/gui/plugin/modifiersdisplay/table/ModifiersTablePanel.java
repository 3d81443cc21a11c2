/*
 * Swing panel that shows modifiers in a JTable backed by a ModifiersTableModel and passes the
 * user's actions to the ModifiersPanel controller. A selection listener opens the first selected
 * modifier in the controller. A mouse listener handles clicks in the Delete, Copy and Active
 * columns, and a context menu offers Delete and Copy for the selected rows. A ctrl- or shift-click
 * sets openModifierDisabled so that building a multi-selection doesn't open each modifier; the
 * next plain click clears it. Cell editing and the column click actions work only while the
 * segment selection is in forecasting mode.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ModifiersTablePanel extends JPanel {
    private final JTable table;
    private JPopupMenuPlus contextMenu = new JPopupMenuPlus();
    private final ModifiersTableModel tableModel;
    private final ModifiersPanel controller;
    /**
     * The modifier last passed to the controller, or null when none is open. It lets the listener
     * ignore events where both it and the new selection are null.
     */
    private Modifier lastSelectedModifierDescriptor = null;
    /**
     * Set by a ctrl- or shift-click and cleared by the next plain click; while it is set,
     * selection changes don't open a modifier.
     */
    private boolean openModifierDisabled = false;

    private ActionListener deleteModifiersActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            deleteSelectedModifiers();
        }
    };
    private ActionListener copyModifiersActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            copySelectedModifiers();
        }
    };
    /**
     * Adjusting events are skipped, so a drag-selection opens only the final result. Every
     * remaining path hands the first selected modifier, or null when nothing is selected, to the
     * controller.
     */
    private ListSelectionListener selectionListener = new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting())
                return;
            if (openModifierDisabled)
                return;
            Modifier modifier = getSelectedModifier();
            if (modifier == null && lastSelectedModifierDescriptor == null)
                return;
            if (modifier == null) {
                lastSelectedModifierDescriptor = modifier;
                controller.setEditableModifier(modifier);
                return;
            } else if (lastSelectedModifierDescriptor == null) {
                lastSelectedModifierDescriptor = modifier;
                controller.setEditableModifier(modifier);
                return;
            }

            lastSelectedModifierDescriptor = modifier;
            controller.setEditableModifier(modifier);
        }
    };

    public ModifiersTablePanel(ModifiersPanel controller) {
        if (controller == null)
            throw new IllegalArgumentException("controller == null");

        this.controller = controller;
        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane();
        // Puts the forecasting-mode check in front of the per-column editability that
        // TableColumnType defines.
        tableModel = new ModifiersTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                if (!FewsInstance.getEnvironment().getSegmentSelection().isInForecastingMode()) {
                    return false;
                }
                return super.isCellEditable(row, column);
            }
        };
        table = new JTable(tableModel);
        MouseListener tableMouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                final Point point = e.getPoint();
                // A click outside every column gives null and is ignored.
                final TableColumnType column = getColumn(table.columnAtPoint(point));
                if (column == null)
                    return;
                // leave row index out when clicking on header (-1)
                int rowIndex = table.rowAtPoint(point);
                if (rowIndex == -1)
                    return;
                // ctrl or shift click: multi-selection, do not open a modifier
                if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0 || (e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                    // Swing changes the selection on mouse press, before this click handler runs.
                    // The listener may therefore already have opened a modifier for this click, so
                    // removePreviousModifier is called before opening is disabled.
                    controller.removePreviousModifier();
                    openModifierDisabled = true;
                    return;
                } else if (openModifierDisabled) {
                    // The selection already changed on press while opening was disabled, so open it now.
                    openModifierDisabled = false;
                    lastSelectedModifierDescriptor = getSelectedModifier();
                    controller.setEditableModifier(lastSelectedModifierDescriptor);
                }
                // Outside forecasting mode a click only changes the selection; the Delete, Copy
                // and Active handling below is skipped.
                if (!FewsInstance.getEnvironment().getSegmentSelection().isInForecastingMode())
                    return;
                if (column == TableColumnType.DELETE) {
                    deleteSelectedModifiers();
                }
                if (column == TableColumnType.COPY) {
                    copySelectedModifiers();
                }
                // The Active value itself changes through the model's setValueAt. This branch only
                // marks the selected segment invalid and asks the launcher to refresh its GUI
                // consumers.
                if (column == TableColumnType.ACTIVE) {
                    // update refresh button to active...
                    // todo: verbeteren, nu wordt er een globale refresh ingesteld, bij voorkeur per tijdreeks
                    FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment().setSegmentStatusToInvalid();
                    FewsInstance.getLauncher().updateRefreshGuiConsumers();
                }
            }
        };
        table.addMouseListener(tableMouseListener);
        initContextMenu();
        scrollPane.setBorder(null);
        scrollPane.setAutoscrolls(true);
        scrollPane.getViewport().add(table);
        scrollPane.setColumnHeaderView(table.getTableHeader());
        add(scrollPane, BorderLayout.CENTER);
        initTable();
    }

    private void initTable() {
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setShowGrid(true);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        table.getSelectionModel().addListSelectionListener(selectionListener);
        // Registered for Object.class, so it paints every column except Active, whose Boolean
        // class gets JTable's default checkbox renderer.
        ModifiersTableCellRenderer tableCellRenderer = new ModifiersTableCellRenderer(tableModel);
        table.setDefaultRenderer(Object.class, tableCellRenderer);
        TableColumnModel columnModel = table.getColumnModel();
        // No columns have been moved yet, so i is also the model index used for the width lookup.
        // The assert checks that the table has no more columns than TableColumnType has constants.
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            final TableColumnType columnType = TableColumnType.getByIntId(i);
            assert columnType != null;
            column.setPreferredWidth(TableColumnType.getWidth(i));
        }
    }

    private void initContextMenu() {
        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.setInvoker(table);
        contextMenu.registerAsContextMenu();
        // The same actions the Delete and Copy icon columns trigger, with "ctrl D" and "ctrl C"
        // given as shortcut strings.
        contextMenu.add("Delete", "ctrl D", deleteModifiersActionListener);
        contextMenu.add("Copy", "ctrl C", copyModifiersActionListener);
    }

    private void deleteSelectedModifiers() {
        // No row sorter is installed, so the selected view rows are passed to the model unchanged
        // as model rows.
        int[] rowIndices = table.getSelectedRows();
        if (rowIndices.length == 0) {
            return;
        }
        final Modifier[] mods = tableModel.getModifiers(rowIndices);
        controller.deleteModifiers(mods);
    }

    private void copySelectedModifiers() {
        int[] rowIndices = table.getSelectedRows();
        if (rowIndices.length == 0) {
            return;
        }
        final Modifier[] mods = tableModel.getModifiers(rowIndices);
        if (mods == null)
            return;
        controller.copyModifiers(mods);
        // Selecting row 0 fires the selection listener, which opens that row in the controller
        // unless opening is disabled.
        table.setRowSelectionInterval(0, 0);
    }

    public void setDateFormat(DateFormat dateFormat) {
        if (dateFormat == null)
            throw new IllegalArgumentException("dateFormat == null");
        tableModel.setDateFormat(dateFormat);
    }

    public void setModifiers(Modifier[] modifiers) {
        tableModel.setModifiers(modifiers);
        // The model fires no events itself. This full-data change makes the JTable recount rows
        // and clear its selection, which can make the selection listener pass null to the
        // controller.
        tableModel.fireTableDataChanged();
    }

    public void unselectModifier() {
        table.clearSelection();
    }

    /**
     * Each row whose descriptor equals the given one replaces the selection, so the last match
     * wins. If nothing matches, the first row is selected when the table has rows. A null
     * descriptor leaves the selection unchanged.
     */
    public void setSelectedModifier(ModifierDescriptor descriptor) {
        if (descriptor == null)
            return;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Modifier modifierForThisRow = tableModel.getModifier(i);
            if (modifierForThisRow.getDescriptor().equals(descriptor)) {
                table.setRowSelectionInterval(i, i);
            }
        }
        if (table.getSelectedRowCount() == 0 && table.getRowCount() > 0)
            table.setRowSelectionInterval(0, 0);
    }

    /**
     * getSelectedRows returns rows in ascending order, so with several rows selected this returns
     * the topmost one.
     */
    public Modifier getSelectedModifier() {
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0)
            return null;
        Modifier modifier = tableModel.getModifier(selectedRows[0]);
        assert modifier != null;
        return modifier;
    }

    /**
     * columnAtPoint gives -1 outside all columns. The view index is converted to a model index so
     * that clicks still map to the right TableColumnType after columns are dragged into another
     * order.
     */
    private TableColumnType getColumn(int viewColumnIndex) {
        if (viewColumnIndex == -1)
            return null;
        final int modelColumnIndex = table.convertColumnIndexToModel(viewColumnIndex);
        return TableColumnType.getByIntId(modelColumnIndex);
    }
}

/*
 * Builds a panel that shows a command input's description beside an information icon and, when the
 * input has a table binding, an editable, sortable table over that binding's model below it. The
 * one-argument constructor first runs the no-argument one, which creates and lays out both child
 * components, and only then fills them from the input. Without a table binding the lower panel is
 * left empty.
 */
package nl.ixvodex.fews.configeditor.gui.editors;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.configeditor.gui.EditTableSupport;
import nl.ixvodex.fews.configeditor.gui.TableSorter;
import nl.ixvodex.fews.configeditor.gui.editors.commandinput.CommandInput;
import nl.ixvodex.fews.configeditor.gui.renderers.EditableTableCellRenderer;
import nl.ixvodex.fews.configeditor.gui.util.TableUtil;
import nl.ixvodex.util.swing.JTablePlus;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

@SuppressWarnings({"SameParameterValue", "FieldCanBeLocal"})
public class CommandInputPanel extends JPanel {

    private JLabel infoLabel;
    private JPanel inputPanel;
    private CommandInput commandInput;

    // Delegating to this() is required: setCommandInput writes to infoLabel and inputPanel, which
    // exist only after initComponents has run.
    public CommandInputPanel(final CommandInput commandInput) {
        this();
        setCommandInput(commandInput);
    }

    private void setCommandInput(final CommandInput commandInput) {
        this.commandInput = commandInput;

        infoLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
        infoLabel.setText(commandInput.getDescription());

        // Clearing first keeps at most one scroll pane in the grid, so the table fills the whole
        // lower area.
        inputPanel.removeAll();
        if (this.commandInput.getTableBinding() != null) {
            final JTable table = new JTablePlus();
            EditableTableCellRenderer.setAsDefault(table);
            // This standard Swing client property makes the table end a cell edit when focus moves
            // outside it, so a typed value is not left in an open editor when the user clicks
            // elsewhere, such as a dialog's OK button.
            table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
            table.setDragEnabled(true);
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            table.setColumnSelectionAllowed(true);
            EditTableSupport.registerEditTable(table);
            // The binding's model is wrapped in a TableSorter tied to this table's header, and
            // that wrapper, not the binding's model itself, becomes the table's model.
            TableModel tableModel = new TableSorter(this.commandInput.getTableBinding().getTableModel(), table.getTableHeader());
            table.setModel(tableModel);
            final JScrollPane scrollPane = new JScrollPane(table);
            TableUtil.setRowHeader(table);
            inputPanel.add(scrollPane);
        }

    }

    public CommandInputPanel() {
        initComponents();
    }

    private void initComponents() {
        infoLabel = new JLabel();
        inputPanel = new JPanel();

        infoLabel.setText("jLabel1");
        // Top alignment makes a multi-line description start at the top of the label instead of
        // being centred in it.
        infoLabel.setVerticalAlignment(SwingConstants.TOP);
        infoLabel.setVerticalTextPosition(SwingConstants.TOP);

        inputPanel.setLayout(new GridLayout());

        final GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(inputPanel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(infoLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                        .addContainerGap()));
        // The label keeps a fixed height of 59 while the input panel takes all extra vertical
        // space.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(infoLabel, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(inputPanel, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)));
    }
}

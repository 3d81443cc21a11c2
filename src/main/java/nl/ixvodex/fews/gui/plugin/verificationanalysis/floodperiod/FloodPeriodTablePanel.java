/*
 * A Swing panel showing flood periods in a sortable, filterable table and passing the user's row
 * selection on to a FloodPeriodSelection. Data comes in through setFloodPeriods and setAreaIds,
 * which update the table model and the selection panel. They set the disableEvent flag for the
 * duration so that the selection listener ignores changes caused by the update itself. Row indices
 * from the JTable are view indices under the row sorter and filter, so every lookup converts them
 * to model indices before asking the model for a FloodPeriod.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.FloodPeriodSelection;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.FloodPeriodTableConfiguration;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.util.language.Messages;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class FloodPeriodTablePanel extends JPanel {
    private static final Messages MESSAGES = Messages.initLanguage(VerificationAnalysisDisplay.class.getPackage().getName(), "messages");

    private final JTable table;
    private FloodPeriodTableModel tableModel = null;
    private FewsEnvironment environment = null;
    /**
     * Set while the panel updates the model or the selection panel itself. While it is true, the
     * selection listener returns at once and does not forward anything.
     */
    private boolean disableEvent = false;
    private FloodPeriodTableRowFilter filter = null;
    private final AtomicBoolean floodPeriodSelectionDirty = new AtomicBoolean(false);
    private final FloodPeriodSelection floodPeriodSelectionPanel;

    public void setFloodPeriods(final FloodPeriod[] rawFloodPeriods) {
        disableEvent = true;
        tableModel.setFloodPeriods(rawFloodPeriods);
        // The selection panel receives its own modifiable ArrayList copy rather than the
        // fixed-size list from Arrays.asList.
        floodPeriodSelectionPanel.setFloodPeriods(new ArrayList<FloodPeriod>(Arrays.asList(rawFloodPeriods)));
        disableEvent = false;
    }

    public void setAreaIds(final String[] areaIds) {
        disableEvent = true;
        // A null array is passed on as null rather than as an empty list.
        floodPeriodSelectionPanel.setAreaIds(areaIds == null ? null : new ArrayList<String>(Arrays.asList(areaIds)));
        disableEvent = false;
    }

    public boolean isEmpty() {
        return table.getRowCount() == 0;
    }

    public FloodPeriodTablePanel(FewsEnvironment environment, FloodPeriodSelection floodPeriodSelectionPanel, FloodPeriodTableConfiguration configuration) {
        this.environment = environment;
        this.floodPeriodSelectionPanel = floodPeriodSelectionPanel;
        setLayout(new BorderLayout());
        // The column order set here decides the column indices used elsewhere: ID is 0, NAME 1,
        // DESCRIPTION 2, START 3, END 4 and STATUS 5.
        FloodPeriodTableModel.Builder builder = new FloodPeriodTableModel.Builder(environment.getDataStore(), environment.getRegionConfig())
                .addColumn(FloodPeriodTableColumnType.ID).addColumn(FloodPeriodTableColumnType.NAME).addColumn(FloodPeriodTableColumnType.DESCRIPTION)
                .addColumn(FloodPeriodTableColumnType.START).addColumn(FloodPeriodTableColumnType.END).addColumn(FloodPeriodTableColumnType.STATUS);
        tableModel = new FloodPeriodTableModel(builder, environment.getRegionConfig());

        // The filter needs one slot per model column, so it is created after the model and sized
        // from its column count.
        filter = new FloodPeriodTableRowFilter(tableModel.getColumnCount());
        table = new JTable(tableModel);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        scrollPane.setAutoscrolls(true);
        scrollPane.getViewport().add(table);
        // The table header is set explicitly as the scroll pane's column header, because the table
        // is added to the viewport directly.
        scrollPane.setColumnHeaderView(table.getTableHeader());
        add(scrollPane, BorderLayout.CENTER);
        initTable(configuration);
        // Starts the selection panel with an empty selection.
        floodPeriodSelectionPanel.setSelectedFloodPeriods(new ArrayList<FloodPeriod>());
    }

    public List<FloodPeriod> getSelectedFloodPeriods() {
        List<FloodPeriod> ret = new ArrayList<FloodPeriod>();
        if (table != null) {
            // Selected rows are view indices, which change under sorting and filtering, so they
            // are converted to model indices before the lookup.
            int[] rows = convertRowIndicesViewToModel(table.getSelectedRows());
            for (int i : rows) {
                ret.add(tableModel.getFloodPeriod(i));
            }
        }
        return ret;
    }

    private void initTable(final FloodPeriodTableConfiguration configuration) {
        DataTipManager.get().register(table);
        table.setSelectionMode(configuration.getListSelectionModel());
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setShowGrid(true);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

        // Forwards each finished user selection to the selection panel as a list of FloodPeriods
        // in model terms.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Skips intermediate events during a drag, so only the final selection is
                // forwarded.
                if (event.getValueIsAdjusting()) {
                    return;
                }
                if (disableEvent) {
                    return;
                }
                disableEvent = true;
                floodPeriodSelectionDirty.set(false);
                int[] indices = convertRowIndicesViewToModel(table.getSelectedRows());
                List<FloodPeriod> floodPeriods = new ArrayList<FloodPeriod>();
                for (final int currentIndex : indices) {
                    floodPeriods.add(tableModel.getFloodPeriod(currentIndex));
                }
                // The flag is cleared before the selection panel is called, so the listener reacts
                // normally again once the panel has been updated.
                disableEvent = false;
                floodPeriodSelectionPanel.setSelectedFloodPeriods(floodPeriods);
            }
        });

        // One renderer serves both Object and Date columns. It receives the row filter and the
        // environment's date format.
        FloodPeriodTableCellRenderer renderer = new FloodPeriodTableCellRenderer(table, filter, this.environment.getDateFormat());
        table.setDefaultRenderer(Object.class, renderer);
        table.setDefaultRenderer(Date.class, renderer);

        //set table column width
        final TableColumnModel cm = table.getColumnModel();
        for (int i=0; i<cm.getColumnCount(); i++) {
            // Each column's preferred width comes from its column type, looked up by model column
            // index.
            int width = tableModel.getTableColumnType(i).getWidth();
            cm.getColumn(i).setPreferredWidth(width);
        }

        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
        table.setRowSorter(sorter);
        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        // Column 3 is START, given the order in which the builder added the columns, so the table
        // opens with the latest start first. If the columns are reordered, this index must be
        // changed too.
        sortKeys.add(new RowSorter.SortKey(3, SortOrder.DESCENDING));
        sorter.setSortKeys(sortKeys);
        sorter.sort();
        // The filter is attached after the initial sort. Changing the filter later re-filters the
        // already sorted rows.
        sorter.setRowFilter(filter);
    }

    /**
     * Maps each view row index to its model row index through the table's sorter. The result has
     * the same length and order as the input.
     */
    private int[] convertRowIndicesViewToModel(int[] indices) {
        int index[] = new int[indices.length];
        for (int i = 0; i < index.length; i++) {
            index[i] = table.convertRowIndexToModel(indices[i]);
        }

        return index;
    }
}

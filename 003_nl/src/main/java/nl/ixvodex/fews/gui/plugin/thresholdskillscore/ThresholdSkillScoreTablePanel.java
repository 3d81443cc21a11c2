/*
 * Shows threshold skill score rows in a scrollable Swing table whose header clicks re-sort the
 * data. The constructor first builds the scroll pane and table, then installs a
 * ThresholdSkillScoreListTableModel built from the localized column names. Every column gets the
 * shared sort-button header renderer and a cell renderer that uses the caller's date format. A
 * header click marks the clicked view column in the renderer, ends any cell edit, and asks the
 * model to sort by the matching model column, ascending when the renderer reports state 1.
 * displayData replaces the rows and sorts them, and clearTable empties the model.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThresholdSkillScoreTablePanel extends JPanel {

    private static final Logger log = LogManager.getLogger();
    private JTable table;
    private ThresholdSkillScoreListTableModel tableModel;
    /**
     * One renderer instance is shared by every header column and by the header listener, so its
     * pressed and selected state refers to view column indexes across the whole header.
     */
    private DeprecatedSortButtonRenderer headerRenderer = new DeprecatedSortButtonRenderer();

    /**
     * The array order defines model column indexes 0 to 6, and initTable picks the preferred
     * widths by these indexes.
     */
    private  String[] columnNames = {
            Messages.get("ThresholdSkillScoreListTable.ColumnLocation"), // Location
            Messages.get("ThresholdSkillScoreListTable.ColumnParameter"),
            Messages.get("ThresholdSkillScoreListTable.ColumnThreshold"),
            Messages.get("ThresholdSkillScoreListTable.ColumnUpDown"),
            Messages.get("ThresholdSkillScoreListTable.ColumnTmsType"),  // TMS type
            Messages.get("ThresholdSkillScoreListTable.ColumnEventTime"),           // EventTime
            Messages.get("ThresholdSkillScoreListTable.ColumnTaskRunTimeZero")       // Task Run time zero
    };

    //******************************************************************************
    // Constructors
    //******************************************************************************

    public ThresholdSkillScoreTablePanel(SimpleDateFormat dateFormat) {
        // Checked before any UI is built, so a null format fails at construction rather than later
        // inside the cell renderers.
        if (dateFormat == null) {
          throw new IllegalArgumentException("Argument \'dateFormat\' is null.");
        }
        // init must run first, because initTable configures the table instance that init creates.
        init();
        initTable(columnNames, dateFormat);
    }

    //******************************************************************************
    // Private member functions
    //******************************************************************************

    private void init() {
        this.setLayout(new BorderLayout());

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setAutoscrolls(true);

        // The anonymous subclass only swaps in a multi-line tooltip, so tooltip text containing
        // line breaks is shown on several lines.
        table = new JTable() {
           public JToolTip createToolTip() {
             return new MultiLineToolTip();
           }
        };

        scrollPane.getViewport().add(table);
        add(scrollPane, BorderLayout.CENTER);
    }

    private void initTable(String[] columnNames2, SimpleDateFormat dateFormat) {
        // With auto-resize off, the preferred widths below are kept and the scroll pane scrolls
        // horizontally when they exceed the view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setShowGrid(false);

        tableModel = new ThresholdSkillScoreListTableModel(columnNames2);
        table.setModel(tableModel);

        // Read after setModel, so it holds one column per model column name.
        TableColumnModel tcm = this.table.getColumnModel();

        for (int i = 0; i < tcm.getColumnCount(); i += 1) {
          // Shows at least three and at most five decimals, e.g. 1.5 gives 1.500 and 1.234567
          // gives 1.23457.
          DecimalFormat floatFormat = new DecimalFormat("0.000##");
          TableColumn column = tcm.getColumn(i);
          column.setHeaderRenderer(headerRenderer);
          column.setMinWidth(20);
          column.setMaxWidth(300);

          column.setCellRenderer(new ThresholdSkillScoreTableCellRendererList(dateFormat, floatFormat));

          // Widths by model index: Location 140; Parameter, TMS type and the two time columns 120;
          // Threshold and Up/Down 80.
          if (i == 0) {
            column.setPreferredWidth(140);
          } else if (i == 3) {
            column.setPreferredWidth(80);
          } else if (i == 4) {
            column.setPreferredWidth(120);
          } else if (i == 1 || i == 5 || i == 6 || i == 7) { // Parameter column or dateTimes
            column.setPreferredWidth(120);
          } else {
            column.setPreferredWidth(80);
          }
        }

        JTableHeader tableHeader = table.getTableHeader();
        tableHeader.addMouseListener(new HeaderListener(this, tableHeader,
                headerRenderer) );
    }

    class HeaderListener extends MouseAdapter {
      ThresholdSkillScoreTablePanel tableContainer;
      JTableHeader header;
      DeprecatedSortButtonRenderer renderer;

      HeaderListener( ThresholdSkillScoreTablePanel tableContainer, JTableHeader header,
                      DeprecatedSortButtonRenderer renderer) {
        this.tableContainer = tableContainer;
        this.header = header;
        this.renderer = renderer;
      }

      public void mouseClicked(MouseEvent e) {

        // The view index drives the renderer and the model index picks the data column; the two
        // differ once columns have been dragged.
        int viewColumn = this.header.columnAtPoint(e.getPoint());
        int column = this.header.getTable().convertColumnIndexToModel(viewColumn);

        renderer.setPressedColumn(viewColumn);
        renderer.setSelectedColumn(viewColumn);
        this.header.repaint();
        // Ends any running cell edit before the rows are reordered.
        if (this.header.getTable().isEditing()) {
          this.header.getTable().getCellEditor().stopCellEditing();
        }

        // The sort direction comes from the renderer's state for the clicked column: state 1 means
        // ascending, and any other state means descending.
        boolean isAscending = (1 == renderer.getState(viewColumn));
        ThresholdSkillScoreListTableModel model = (ThresholdSkillScoreListTableModel)this.header.getTable().getModel();
        model.sortByColumn(column, isAscending);
        // Setting the pressed column to -1 drops the pressed look once sorting has finished.
        renderer.setPressedColumn(-1);                 // clear
        this.header.repaint();
      }
    }

    //******************************************************************************
    // Public member functions
    //******************************************************************************

    public void initialize() {
    }

    public void clearTable() {
        this.tableModel.removeRows();
        this.tableModel.fireTableDataChanged();
    }

    public void displayData(Object[] data) {
      // The rows are replaced and the change is announced before sort() orders them.
      this.tableModel.setRows(data);
      this.tableModel.fireTableDataChanged();
      this.tableModel.sort();
    }
}

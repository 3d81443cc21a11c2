/*
 * Shows trend rows in a scrolling JTable whose columns cannot be reordered, and prints that table.
 * The constructor creates the table and then binds a TrendTableModel, per-position column widths,
 * a cell renderer for each column and a single header renderer. That header renderer draws every
 * column header and is also handed to the header mouse listener. displayData and clearTable
 * replace the model's rows and fire a data change; displayData also pushes the period length in
 * hours into the shared header renderer and re-sorts. printTable wraps the table's own Printable
 * with a localized header and a page-number footer and sends it through a print dialog.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;

import org.apache.log4j.Logger;

/**
 * The panel containg the jtable on the trend displays.
 */
public class TrendTablePanel extends JPanel {
    private static final Logger log = Logger.getLogger(TrendTablePanel.class);

    private JTable table;
    private TrendTableModel trendTableModel;
    /**
     * One instance is set on every column and given to the header mouse listener, so a change made
     * through either is seen by both; it is built from two localized header texts.
     */
    private TrendTableHeaderRenderer headerRenderer = new TrendTableHeaderRenderer(
        TrendDisplay.getLanguage().getString("TrendDisplayTableColumn.51"),
        TrendDisplay.getLanguage().getString("TrendDisplayTableColumn.52"));
    
    /**
     * Null arguments are rejected before anything is built; init must run before initTable,
     * because initTable configures and fills the table that init creates.
     */
    public TrendTablePanel(String[] columnNames, SimpleDateFormat dateFormat, NumberFormat numberFormat) {
        if (columnNames == null) {
            throw new IllegalArgumentException("Argument 'columnNames' is null.");
        }
        if (dateFormat == null) {
            throw new IllegalArgumentException("Argument 'dateFormat' is null.");
        }
        if (numberFormat == null) {
            throw new IllegalArgumentException("Argument 'numberFormat' is null.");
        }

        init();
        initTable(columnNames, dateFormat, numberFormat);
    }

    private void init() {
        setLayout(new BorderLayout());
        setBorder(FewsDialogUtil.getTitledEtchBorder(""));

        JScrollPane tableScrollPane = new JScrollPane();
        tableScrollPane.setAutoscrolls(true);

        // Tooltip creation is overridden so the table's tooltips use MultiLineToolTip, which lets
        // tooltip text span several lines.
        table = new JTable() {
            @Override
            public JToolTip createToolTip() {
                return new MultiLineToolTip();
            }
        };

        tableScrollPane.getViewport().add(table);

        add(tableScrollPane, BorderLayout.CENTER);
    }

    private void initTable(
        String[] columnNames,
        SimpleDateFormat dateFormat, 
        NumberFormat numberFormat) {
        // With auto-resize off, the preferred widths set below are kept, and a wide table scrolls
        // horizontally in the scroll pane instead of being squeezed.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Reordering is disabled, so a column's view position stays fixed and the position-based
        // widths below always land on the same columns.
        table.getTableHeader().setReorderingAllowed(false);
        table.setShowGrid(false);

        trendTableModel = new TrendTableModel(columnNames);
        table.setModel(trendTableModel);

        final TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            final TableColumn column = columnModel.getColumn(i);
            column.setMinWidth(20);
            column.setMaxWidth(300);
            // Widths depend on position: 0 and 6 get 60, 8 gets 80, 2 and 3 get 160, 4 and 5 get
            // 120, and any other column gets 100, each bounded between 20 and 300.
            if (i == 0 || i == 6) {
                column.setPreferredWidth(60);
            } else if (i == 8) {
                column.setPreferredWidth(80);
            } else if (i == 2 || i == 3) {
                column.setPreferredWidth(160);
            } else if (i == 4 || i == 5) {
                column.setPreferredWidth(120);
            } else {
                column.setPreferredWidth(100);
            }
            // Each column gets its own renderer, built with the total number of column names.
            column.setCellRenderer(new TrendTableCellRenderer(dateFormat, numberFormat, columnNames.length));
  		    columnModel.getColumn(i).setHeaderRenderer(headerRenderer);
        }

        JTableHeader header = table.getTableHeader();
  	    // The listener receives the same renderer instance that draws the headers, so a click can
  	    // change what every header shows.
  	    header.addMouseListener(new TrendTableHeaderListener(header, headerRenderer)); 
    }

    public void initialize() {
    }

    public void clearTable() {
        // Firing after removing the rows makes the view repaint empty; without it, the old rows
        // would stay on screen.
        trendTableModel.removeRows();
        trendTableModel.fireTableDataChanged();
    }

    public void displayData(int numRows, Object[][] tableData, long periodLength) {
        // Integer division truncates to whole hours, e.g. 86,400,000 ms gives 24 and 5,400,000 ms
        // gives 1.
        long numHours = periodLength / (3600 * 1000);
  	    // Column 5 must exist; its header renderer is the shared instance set on every column, so
  	    // the period length reaches all headers.
  	    final TrendTableHeaderRenderer headerRenderer =
            (TrendTableHeaderRenderer)table.getColumnModel().getColumn(5).getHeaderRenderer();

        headerRenderer.setPeriodLength(numHours);
        trendTableModel.setRows(numRows, tableData);
        trendTableModel.fireTableDataChanged();
        updateUI();
        // Having new data, without changes in the column the data needs to be sorted like before.
       	trendTableModel.sort();
    }

    /**
     * Method that initializes the JTable to get printed. The content of the table
     * doesn't reflect a complete table. This information comes from getPrintable
     * method. At this moment, the data within the table gets printed, after user
     * selection of the printer.
     *
     * @param strSystemTime
     *          strSystemTime
     * @param selectedGroupNames
     *          selectedGroupNames
     */
    public void printTable(String strSystemTime, final String[] selectedGroupNames) {
        if (strSystemTime == null) {
            throw new IllegalArgumentException("Argument 'strSystemTime' is null.");
        }
        if (selectedGroupNames == null) {
            throw new IllegalArgumentException("Argument 'selectedGroupNames' is null.");
        }

        // The header is the localized prefix, two spaces, the group names joined by ", ", nine
        // spaces and then the system time.
        String headerString =
          TrendDisplay.getLanguage().getString("TrendDisplayPrint.Header") + "  ";
        
        for (int i = 0; i < selectedGroupNames.length; i++) {
            // The header becomes a MessageFormat pattern, so quotes are doubled and opening braces
            // quoted; e.g. Group's {A} becomes Group''s '{'A} and prints as typed.
            headerString = headerString + selectedGroupNames[i].replace("'", "''").replace("{", "'{'");
            if (i < selectedGroupNames.length - 1){
                headerString = headerString + ", ";
            }
        }            
        headerString = headerString + "         " + strSystemTime;
        // The cursor is reset in the finally block, so the wait cursor is cleared even if building
        // the printable or showing the dialog throws.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Printable printable = table.getPrintable(JTable.PrintMode.FIT_WIDTH,
                                                     new MessageFormat(headerString),
                                                     new MessageFormat("- {0} -"));
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintable(printable);
            PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
            // Cancelling the dialog returns false and nothing is printed; the same attribute set
            // carries the user's dialog choices into print.
            boolean printAccepted = job.printDialog(attr);
            if (printAccepted) {
                try {
                    job.print(attr);
                } catch (PrinterException e) {
                    log.error("Error during print from TrendDisplay: ", e);
                    JOptionPane.showMessageDialog(this,
                                                  "Table cannot be printed ! See " +
                                                  "more info in the logging file",
                                                  "TrendDisplay",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        } finally {
            setCursor(null);
        }   
    }
}

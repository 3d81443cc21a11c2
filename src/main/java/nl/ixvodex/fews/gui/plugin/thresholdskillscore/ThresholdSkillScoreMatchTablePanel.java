/*
 * Builds a scrollable, sortable Swing table that lists observed and forecast threshold events.
 * Column headers are localized through the display's Messages. Each column gets its own cell
 * renderer, which applies configured colors, a shared date format and a line border. The panel
 * owns a ThresholdSkillScoreMatchTableModel and forwards data loads and clears to it. After each
 * load it reapplies the last sort. A header mouse listener turns clicks into sortByColumn calls,
 * choosing the direction from the shared SortButtonRenderer's state.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.swing.SortButtonRenderer;

public class ThresholdSkillScoreMatchTablePanel extends JPanel {
    private JTable table;
    private ThresholdSkillScoreMatchTableModel tableModel;
    private SortButtonRenderer headerRenderer = new SortButtonRenderer();
    private Messages language = ThresholdSkillScoreDisplay.getLanguage();
    /**
     * This is an instance field, so the per-instance relabelling of column 5 changes only this
     * panel's headers.
     */
    private String[] columnNames = {language.getString("ThresholdSkillScoreDisplayTab1.Location"),
            language.getString("ThresholdSkillScoreDisplayTab1.Threshold"),
            language.getString("ThresholdSkillScoreDisplayTab1.ObsParameter"),
            language.getString("ThresholdSkillScoreDisplayTab1.ObsEventTime"),
            language.getString("ThresholdSkillScoreDisplayTab1.ForParameter"),
            language.getString("ThresholdSkillScoreDisplayTab1.ForEventTime"),
            language.getString("ThresholdSkillScoreDisplayTab1.Difference"),
            language.getString("ThresholdSkillScoreDisplayTab1.ForecastT0")};

    public ThresholdSkillScoreMatchTablePanel(boolean forecastAvailableMatching, SimpleDateFormat dateFormat) {
        // With no configuration, every row color is white, so row categories cannot be told apart
        // by color.
        initialize(forecastAvailableMatching, dateFormat, Color.white, Color.white, Color.white, Color.white);
    }

    public ThresholdSkillScoreMatchTablePanel(boolean forecastAvailableMatching, SimpleDateFormat dateFormat, ThresholdSkillScoreConfiguration configuration) {
        // With forecast-available matching, column 5 holds a dispatch time, so its header is
        // renamed before the model copies the names.
        if(forecastAvailableMatching){
            columnNames[5] = language.getString("ThresholdSkillScoreDisplayTab2.ForDispatchTime");
        }
        initialize(forecastAvailableMatching, dateFormat,
                configuration.getColorMatching(), configuration.getColorMissingObserved(), configuration.getColorMissingForecast(), configuration.getColorMissingObservedNoFalseAlarm());
    }

    private void initialize(boolean forecastAvailableMatching, SimpleDateFormat dateFormat, Color colorMatching, Color colorMissingObserved, Color colorMissingForecast, Color colorNoFalseAlarm) {
        // The check runs before any component is built, so a null format fails early instead of
        // failing inside the renderers.
        if (dateFormat == null) {
            throw new IllegalArgumentException("Argument 'dateFormat' is null.");
        }
        init();
        initTable(forecastAvailableMatching, columnNames, dateFormat, colorMatching, colorMissingObserved, colorMissingForecast, colorNoFalseAlarm);
    }

    private void init() {
        setLayout(new BorderLayout());
        JScrollPane tableScrollPane = new JScrollPane();
        tableScrollPane.setAutoscrolls(true);
        table = new JTable() {
            // Tooltips in this table can span multiple lines
            public JToolTip createToolTip() {
                return new MultiLineToolTip();
            }
        };
        tableScrollPane.getViewport().add(table);
        add(tableScrollPane, BorderLayout.CENTER);
    }

    private void initTable(boolean forecastAvailableMatching, String[] columnNames, SimpleDateFormat dateFormat, Color colorMatching, Color colorMissingObserved, Color colorMissingForecast, Color colorNoFalseAlarm) {
        // Auto-resize is off so the preferred widths set below hold and the scroll pane scrolls
        // sideways. Turning off reordering keeps the view column order equal to the model order,
        // which the per-index settings depend on.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        // The built-in grid is hidden and spacing set to zero because each renderer draws its own
        // LinesBorder in the grid color.
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));

        tableModel = new ThresholdSkillScoreMatchTableModel(forecastAvailableMatching, columnNames);

        table.setModel(tableModel);

        //Show gridcolor only on higherlevel    
        Color gridColor = table.getGridColor();

        //Apply rendering in columns
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            //Format 3 decimals
            DecimalFormat numberFormat = new DecimalFormat("0.000",  new DecimalFormatSymbols(Locale.US));
            TableColumn column = columnModel.getColumn(i);
            column.setHeaderRenderer(headerRenderer);
            column.setMinWidth(20);
            column.setMaxWidth(300);
            if (i == 0) {
                column.setPreferredWidth(155);
            } else if (i == 2 || i == 4) {
                column.setPreferredWidth(100);
            } else if (i == 6) {
                column.setPreferredWidth(80);
            } else {
                column.setPreferredWidth(120);
            }
            Insets insets;
            //Add left column margin
            if (i == 2 || i == 4 || i == 6) { // 2,4,6: add left border (margin)
                insets = new Insets(0, 3, 0, 0);
            } else { // other columns: no margin
                insets = new Insets(0, 0, 0, 0);
            }
            ThresholdSkillScoreTableCellRendererMatch renderer = new ThresholdSkillScoreTableCellRendererMatch(dateFormat, numberFormat, colorMatching, colorMissingObserved, colorMissingForecast, colorNoFalseAlarm);
            renderer.setColumnBorder(new LinesBorder(gridColor, insets));
            column.setCellRenderer(renderer);
        }

        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new HeaderListener(this, header, headerRenderer));
    }

    public void clearTable() {
        tableModel.removeRows();
        // The model does not fire its own event on removeRows, so the panel fires it here.
        tableModel.fireTableDataChanged();
    }

    public void setData(Object[] tableData) {
        tableModel.setRows(tableData);
        tableModel.fireTableDataChanged();
        // Re-sorting after the load restores the last chosen column and direction, or the model's
        // default of observed time descending.
        tableModel.sort();
    }

    public JTable getTable() {
        return table;
    }

    class HeaderListener extends MouseAdapter {
        ThresholdSkillScoreMatchTablePanel tableContainer;
        JTableHeader header;
        SortButtonRenderer renderer;

        HeaderListener(ThresholdSkillScoreMatchTablePanel tableContainer, JTableHeader header, SortButtonRenderer renderer) {
            this.tableContainer = tableContainer;
            this.header = header;
            this.renderer = renderer;
        }

        public void mouseClicked(MouseEvent e) {
            int col = header.columnAtPoint(e.getPoint());
            // The view column is converted to a model column for sorting. The renderer keeps using
            // the view index, since it paints header cells by their on-screen position.
            int sortCol = header.getTable().convertColumnIndexToModel(col);
            renderer.setPressedColumn(col);
            renderer.setSelectedColumn(col);
            header.repaint();
            if (header.getTable().isEditing()) {
                header.getTable().getCellEditor().stopCellEditing();
            }
            boolean isAscent;
            // A renderer state of 1 means ascending; every other state sorts descending.
            if (1 == renderer.getState(col)) {
                isAscent = true;
            } else {
                isAscent = false;
            }
            ((ThresholdSkillScoreMatchTableModel) header.getTable().getModel()).sortByColumn(sortCol, isAscent);
            // Pressed is set only for the length of the sort and then reset to -1, so the header
            // shows a press while the sort runs.
            renderer.setPressedColumn(-1);
            header.repaint();
        }
    }
}

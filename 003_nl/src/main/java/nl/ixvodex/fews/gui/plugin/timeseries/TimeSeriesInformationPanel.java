/*
 * Shows, for one time series at one moment, four tables: header details with the value at that
 * moment, location attributes, validation limits and thresholds. It sits in a scroll pane above a
 * vertical stack of titled panels, with a row of toggle buttons that shows or hides each panel.
 * Each call to update rebuilds all four table models from the series, its header and the
 * validation rule sets for that time. It then sizes every column to its content and applies the
 * threshold columns checked in a small dialog. Panel visibility and hidden threshold column names
 * are read from the "TSD" user settings in the constructor and written back in dispose. The
 * constructor, update and the listeners must run on the event dispatch thread.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.ExtremeValuesValidationLimits;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.MaxThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RateThresholdValue;
import nl.ixvodex.fews.system.data.config.region.RatesOfChangeValidationLimits;
import nl.ixvodex.fews.system.data.config.region.SameReadingValidationLimits;
import nl.ixvodex.fews.system.data.config.region.TemporaryShiftValidationLimits;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.CheckBoxListEntry;
import nl.ixvodex.util.swing.JCheckBoxList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import static nl.ixvodex.fews.common.colors.PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND;
import static nl.ixvodex.fews.gui.FewsIcons.getFewsIcons;
import static nl.ixvodex.fews.gui.plugin.FewsDialogUtil.getNonVisibleBorder;
import static nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils.TABLE_CELL_RENDERER;
import static nl.ixvodex.fews.system.data.runs.TaskRunDescriptor.NONE;
import static nl.ixvodex.util.IconUtils.getIcon;
import static nl.ixvodex.util.ObjectUtils.unsafe;
import static nl.ixvodex.util.TextUtils.getDecimalSeparator;
import static nl.ixvodex.util.TextUtils.join;

/**
 * Swing component holding all four tables. It implements Disposable so the caller can save the
 * layout choices and release the column dialog when the panel goes away.
 */
class TimeSeriesInformationPanel extends JScrollPane implements Disposable {
    /**
     * Localized row labels used by the validation limit rows; each rule kind adds rows under these
     * names through addIfAvailable.
     */
    private static final String SOFT_MIN = Messages.get("TimeSeriesInformationPanel.SoftMin");
    private static final String HARD_MIN = Messages.get("TimeSeriesInformationPanel.HardMin");
    private static final String SOFT_MAX = Messages.get("TimeSeriesInformationPanel.SoftMax");
    private static final String HARD_MAX = Messages.get("TimeSeriesInformationPanel.HardMax");
    private static final String RATE_OF_FALL = Messages.get("TimeSeriesInformationPanel.RateOfFall");
    private static final String RATE_OF_RISE = Messages.get("TimeSeriesInformationPanel.RateOfRise");
    private static final String SAME_READING_PERIOD = Messages.get("TimeSeriesInformationPanel.SameReadingPeriod");
    private static final String SAME_READING_DEVIATION = Messages.get("TimeSeriesInformationPanel.SameReadingDeviation");
    private static final String RATE_OF_TEMPORARY_SHIFT = Messages.get("TimeSeriesInformationPanel.RateOfTemporaryShift");
    private static final String TEMPORARY_SHIFT_PERIOD = Messages.get("TimeSeriesInformationPanel.TemporaryShiftPeriod");

    /**
     * User setting key under "TSD" holding the names of the threshold columns the user unchecked,
     * joined with ';'. It is read when the column dialog is built and written in dispose.
     */
    public static final String THRESHOLDS_TABLE_HIDDEN_COLUMNS = "ThresholdsTableHiddenColumns";
    /**
     * The four keys below store a "hidden" flag, so a stored true means the matching toggle button
     * starts unselected; with no stored value every panel starts shown.
     */
    public static final String TIME_SERIES_INFORMATION_TABLE_HIDDEN = "TimeSeriesInformationTableHidden";
    public static final String ATTRIBUTES_INFORMATION_TABLE_HIDDEN = "AttributesInformationTableHidden";
    public static final String VALIDATION_RULES_INFORMATION_TABLE_HIDDEN = "ValidationRulesInformationTableHidden";
    public static final String THRESHOLD_INFORMATION_TABLE_HIDDEN = "ThresholdInformationTableHidden";

    private final ValidationRuleSets validationRuleSets;
    private final TimeSeriesDisplayOptions displayOptions;
    /**
     * Scratch buffer passed to every TextUtils.format call for threshold values. It is shared
     * across calls, which is why those calls stay on the dispatch thread path that update
     * enforces.
     */
    private final char[] buffer = new char[15];

    private ValidationRulesTableModel validationRulesTableModel;
    private AttributesTableModel attributesTableModel;
    private final FastDateFormat dateFormat;
    private TimeSeriesInformationTableModel timeSeriesInformationTableModel;
    private ThresholdTableModel thresholdsTableModel;
    /**
     * Pairs of attribute definition and display label from the display options. Object0 is the
     * definition looked up on the location, Object1 is the label shown in the first column.
     */
    private final List<Box<AttributeDef, String>> infoAttributeDefs;

    private JTable attributesTable;
    private JTable validationRulesTable;
    private JTable thresholdsTable;
    private JTable timeSeriesInformationTable;
    private JDialog showThresholdColumnsDialog;
    private JCheckBoxList columnsList;
    /**
     * Every column the threshold table had when built, kept here so columns removed from the
     * table's column model can be added back later. The column dialog's entries hold these same
     * objects.
     */
    private TableColumn[] tableColumns;

    private final JPanel timeSeriesInformationTablePanel;
    private final JPanel attributesTablePanel;
    private final JPanel validationRulesTablePanel;
    private final JPanel thresholdsTablePanel;
    private final JToggleButton showInfoButton;
    private final JToggleButton showAttributesButton;
    private final JToggleButton showValidationRulesButton;
    private final JToggleButton showThresholdButton;


    /**
     * Entry point for refreshing the panel. It throws IllegalStateException when called off the
     * event dispatch thread, then rebuilds every table through calculate. A null timeSeries is
     * accepted and clears the tables.
     */
    public void update(TimeSeriesArray timeSeries, long time, boolean convertUnits, boolean enforceFewsUnitsDatum) {
        if (!EventQueue.isDispatchThread())
            throw new IllegalStateException("!EventQueue.isDispatchThread()");
        calculate(timeSeries, time, convertUnits, enforceFewsUnitsDatum);
    }

    /**
     * Builds the toggle menu and the four panels in a fixed order. createThresholdsPanel must run
     * before createShowThresholdColumnsDialog, because the dialog is built from the tableColumns
     * array that the panel fills.
     */
    TimeSeriesInformationPanel(ValidationRuleSets validationRuleSets, FastDateFormat dateFormat, TimeSeriesDisplayOptions displayOptions) {
                if (!EventQueue.isDispatchThread())
                    throw new IllegalStateException("!EventQueue.isDispatchThread()");
        setMinimumSize(new Dimension(100, 50));
        this.dateFormat = dateFormat;
        this.validationRuleSets = validationRuleSets;
        // The attribute definitions are taken once here, so later changes to the display options'
        // list are not picked up.
        this.infoAttributeDefs = unsafe(displayOptions.getInfoAttributeDefs());
        this.displayOptions = displayOptions;

        JPanel informationPanel = new JPanel();
        // The scroll pane's viewport shows informationPanel; the toggle menu and the table panels
        // are stacked in it.
        setViewportView(informationPanel);

        JPanel informationMenu = new JPanel();
        BufferedImageIcon infoImage = getIcon(getClass(), "icons", "info.gif");
        showInfoButton = new JToggleButton();
        // Initial selection is the inverse of the stored hidden flag, defaulting to shown. All
        // four buttons share updateTableVisibility as their listener.
        showInfoButton.setSelected(!UserSettings.getBoolean("TSD", TIME_SERIES_INFORMATION_TABLE_HIDDEN, false));
        showInfoButton.setIcon(infoImage);
        showInfoButton.addActionListener(this::updateTableVisibility);
        BufferedImageIcon attributeImage = getIcon(getClass(), "icons", "attributes.png");
        showAttributesButton = new JToggleButton();
        showAttributesButton.setSelected(!UserSettings.getBoolean("TSD", ATTRIBUTES_INFORMATION_TABLE_HIDDEN, false));
        showAttributesButton.setIcon(attributeImage);
        showAttributesButton.addActionListener(this::updateTableVisibility);
        BufferedImageIcon validationRulesImage = getIcon(getClass(), "icons", "timeSeriesInformationPanel.png");
        showValidationRulesButton = new JToggleButton();
        showValidationRulesButton.setSelected(!UserSettings.getBoolean("TSD", VALIDATION_RULES_INFORMATION_TABLE_HIDDEN, false));
        showValidationRulesButton.setIcon(validationRulesImage);
        showValidationRulesButton.addActionListener(this::updateTableVisibility);
        BufferedImageIcon thresholdImage = getIcon(getClass(), "icons", "allThresholds.png");
        showThresholdButton = new JToggleButton();
        showThresholdButton.setSelected(!UserSettings.getBoolean("TSD", THRESHOLD_INFORMATION_TABLE_HIDDEN, false));
        showThresholdButton.setIcon(thresholdImage);
        showThresholdButton.addActionListener(this::updateTableVisibility);

        informationMenu.add(showInfoButton);
        informationMenu.add(showAttributesButton);
        informationMenu.add(showValidationRulesButton);
        informationMenu.add(showThresholdButton);

        informationPanel.add(informationMenu);

        timeSeriesInformationTablePanel = createTimeSeriesInformationTablePanel();
        informationPanel.add(timeSeriesInformationTablePanel);

        attributesTablePanel = createAttributesPanel();
        informationPanel.add(attributesTablePanel);
        validationRulesTablePanel = createValidationRulesPanel();
        informationPanel.add(validationRulesTablePanel);

        thresholdsTablePanel = createThresholdsPanel();
        informationPanel.add(thresholdsTablePanel);

        // The layout is set after the children are added; BoxLayout.Y_AXIS stacks the menu and the
        // four panels top to bottom.
        informationPanel.setLayout(new BoxLayout(informationPanel, BoxLayout.Y_AXIS));

        createShowThresholdColumnsDialog();

        // Column widths are fitted once here, while the tables are still empty, so at first the
        // header text alone decides each width.
        fitAllTableColumnsToContent();

        // The event argument is unused, so passing null applies the stored visibility before the
        // panel is first shown.
        updateTableVisibility(null);
    }

    /**
     * Copies each toggle button's selected state onto its panel's visibility. Because it reads
     * every button, one method serves all four listeners.
     */
    public void updateTableVisibility(ActionEvent e) {
        timeSeriesInformationTablePanel.setVisible(showInfoButton.isSelected());
        attributesTablePanel.setVisible(showAttributesButton.isSelected());
        validationRulesTablePanel.setVisible(showValidationRulesButton.isSelected());
        thresholdsTablePanel.setVisible(showThresholdButton.isSelected());
    }

    /**
     * Builds the header information table. Its viewport's preferred size is set to the table's own
     * preferred size, unlike the other tables, which get a fixed 100 by 100 viewport.
     */
    private JPanel createTimeSeriesInformationTablePanel() {
        JPanel timeSeriesInfoPanel = new JPanel();
        TitledBorder border = getNonVisibleBorder(Messages.get("TimeSeriesInformationPanel.TimeSeriesInformation"));
        timeSeriesInfoPanel.setBorder(border);
        timeSeriesInfoPanel.setLayout(new BorderLayout());

        timeSeriesInformationTableModel = new TimeSeriesInformationTableModel();
        timeSeriesInformationTable = new JTable(timeSeriesInformationTableModel);
        // Auto resize is off so the preferred widths set by fitColumnsToContent are kept and a
        // horizontal scroll bar appears when the columns are wider than the view.
        timeSeriesInformationTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumnModel columnModel = timeSeriesInformationTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setCellRenderer(TABLE_CELL_RENDERER);
        }
        timeSeriesInformationTable.setBackground(TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
        JScrollPane tableClientArea = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tableClientArea.getViewport().add(timeSeriesInformationTable);
        tableClientArea.getViewport().setPreferredSize(timeSeriesInformationTable.getPreferredSize());
        timeSeriesInfoPanel.add(tableClientArea);
        return timeSeriesInfoPanel;
    }

    /**
     * Builds the threshold table and records its columns in tableColumns. A right-click menu on
     * the table opens the show/hide column dialog.
     */
    private JPanel createThresholdsPanel() {
        JPanel thresholdsPanel = new JPanel();
        TitledBorder border = getNonVisibleBorder(Messages.get("TimeSeriesInformationPanel.Thresholds"));
        thresholdsPanel.setBorder(border);
        thresholdsPanel.setLayout(new BorderLayout());

        thresholdsTableModel = new ThresholdTableModel();
        thresholdsTable = new JTable(thresholdsTableModel);
        thresholdsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumnModel columnModel = thresholdsTable.getColumnModel();

        int columnCount = columnModel.getColumnCount();
        tableColumns = new TableColumn[columnCount];
        for (int i = 0; i < columnCount; i++) {
            tableColumns[i] = columnModel.getColumn(i);

            // Only columns whose header reads exactly "Description" or "Comment" get the
            // truncating comment renderer; every other column uses the shared renderer.
            boolean isTextColumn = columnModel.getColumn(i).getHeaderValue().toString().equals("Description")
                    || columnModel.getColumn(i).getHeaderValue().toString().equals("Comment");

            tableColumns[i].setCellRenderer(isTextColumn ? COMMENT_TABLE_CELL_RENDERER : TABLE_CELL_RENDERER);
        }

        thresholdsTable.setBackground(TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
        JScrollPane tableClientArea = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tableClientArea.getViewport().add(thresholdsTable);
        tableClientArea.getViewport().setPreferredSize(new Dimension(100, 100));
        thresholdsPanel.add(tableClientArea);

        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem showHideColumnsMenuItem = new JMenuItem("Show / Hide Columns");
        // showThresholdColumnsDialog is still null when this listener is made; that is harmless
        // because it is read only on click, and the constructor creates the dialog right after
        // this method returns.
        showHideColumnsMenuItem.addActionListener(e -> showThresholdColumnsDialog.setVisible(true));
        popupMenu.add(showHideColumnsMenuItem);

        thresholdsTable.setComponentPopupMenu(popupMenu);

        return thresholdsPanel;
    }

    /**
     * Builds the dialog that lists every threshold column as a check box. Entries start checked
     * unless their header name is in the saved hidden list. The dialog is packed but not shown
     * here.
     */
    private void createShowThresholdColumnsDialog() {
        showThresholdColumnsDialog = new JDialog();
        showThresholdColumnsDialog.setIconImages(getFewsIcons());
        JPanel thresholdsPanel = new JPanel();
        columnsList = new JCheckBoxList();

        String hiddenColumnsList = UserSettings.getString("TSD", THRESHOLDS_TABLE_HIDDEN_COLUMNS, "");
        // An empty saved string splits to a single empty element. The isEmpty test below therefore
        // checks every column when nothing was saved, without relying on that element.
        String[] hiddenColumnsArray = hiddenColumnsList.split(";");
        DefaultListModel<CheckBoxListEntry> checkBoxListEntryDefaultListModel = new DefaultListModel<>();
        for (TableColumn tableColumn : tableColumns) {
            String tableColumnName = tableColumn.getHeaderValue().toString();
            // Example: a saved value "Comment;Season" leaves those two entries unchecked and all
            // others checked; matching is on the exact header text.
            boolean selected = hiddenColumnsList.isEmpty() || !StringArrayUtils.contains(hiddenColumnsArray, tableColumnName);
            // Each entry carries its TableColumn as value, which showSelectedThresholdColumns
            // casts back to add the column to the table.
            checkBoxListEntryDefaultListModel.addElement(new CheckBoxListEntry(tableColumn, tableColumnName, selected));
        }
        columnsList.setModel(checkBoxListEntryDefaultListModel);

        thresholdsPanel.setLayout(new BorderLayout());
        thresholdsPanel.add(columnsList, BorderLayout.NORTH);
        showThresholdColumnsDialog.add(thresholdsPanel);
        JButton okButton = new JButton("Ok");
        // Ok applies the checked columns and closes the dialog; closing the window any other way
        // leaves the table as it was until the next update.
        okButton.addActionListener(this::okActionListener);
        thresholdsPanel.add(okButton, BorderLayout.SOUTH);
        showThresholdColumnsDialog.pack();
    }

    /**
     * Refuses an empty selection with a message and keeps the dialog open, so the table always
     * shows at least one column.
     */
    private void okActionListener (ActionEvent e) {
        if (columnsList.getCheckedItems().isEmpty()) {
            JOptionPane.showMessageDialog(this, Messages.get("TimeSeriesInformationPanel.NoThresholdColumns"));
            return;
        }
        showSelectedThresholdColumns();
    }

    /**
     * Rebuilds the threshold table's column model from the dialog's checked entries, in list
     * order. Because calculate also calls this, boxes toggled without pressing Ok take effect on
     * the next update.
     */
    private void showSelectedThresholdColumns() {
        List<CheckBoxListEntry> checkedColumns = columnsList.getCheckedItems();

        // When nothing is checked, the method returns before touching the table, so the current
        // columns and the open dialog stay as they are. This method also runs on every calculate,
        // so the same check applies there; the message is shown only from the Ok button.
        if(checkedColumns.isEmpty()) {
            return;
        }

        TableColumnModel columnModel = thresholdsTable.getColumnModel();
        // Columns are removed from the last index down, since each removal shifts the indexes of
        // the columns after it.
        for (int i = thresholdsTable.getColumnCount() - 1; i >= 0; i--) {
            thresholdsTable.removeColumn(columnModel.getColumn(i));
        }

        // Only the view's column model changes; the table model keeps all its columns, and each
        // TableColumn still points at its original model index.
        for (CheckBoxListEntry tableColumn : checkedColumns) {
            thresholdsTable.addColumn((TableColumn) tableColumn.getValue());
        }

        // Hiding the dialog is also done on calls from calculate, where it is normally already
        // hidden.
        showThresholdColumnsDialog.setVisible(false);
        // Widths are fitted again because re-added columns keep the widths they had when they were
        // removed.
        fitColumnsToContent(thresholdsTable);
    }

    /**
     * Builds the validation rules table, whose rows are label and value pairs from
     * getValidationRulesInfo.
     */
    private JPanel createValidationRulesPanel() {
        JPanel validationRulesPanel = new JPanel();
        TitledBorder border = getNonVisibleBorder(Messages.get("TimeSeriesInformationPanel.ValidationRules"));
        validationRulesPanel.setBorder(border);
        validationRulesPanel.setLayout(new BorderLayout());

        validationRulesTableModel = new ValidationRulesTableModel();
        validationRulesTable = new JTable(validationRulesTableModel);
        validationRulesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        validationRulesTable.setBackground(TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
        JScrollPane tableClientArea = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tableClientArea.getViewport().add(validationRulesTable);
        tableClientArea.getViewport().setPreferredSize(new Dimension(100, 100));
        validationRulesPanel.add(tableClientArea);
        TableColumnModel columnModel = validationRulesTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setCellRenderer(TABLE_CELL_RENDERER);
        }

        return validationRulesPanel;
    }


    /**
     * Builds the attributes table, whose rows are label and value pairs from getAttributeInfo.
     */
    private JPanel createAttributesPanel() {
        JPanel attributePanel = new JPanel();
        TitledBorder border = getNonVisibleBorder(Messages.get("TimeSeriesInformationPanel.Attributes"));
        attributePanel.setBorder(border);
        attributePanel.setLayout(new BorderLayout());

        attributesTableModel = new AttributesTableModel();
        attributesTable = new JTable(attributesTableModel);
        attributesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        attributesTable.setBackground(TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
        JScrollPane tableClientArea = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tableClientArea.getViewport().add(attributesTable);
        tableClientArea.getViewport().setPreferredSize(new Dimension(100, 100));
        attributePanel.add(tableClientArea);
        TableColumnModel columnModel = attributesTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setCellRenderer(TABLE_CELL_RENDERER);
        }
        return attributePanel;
    }

    /**
     * Fills the attribute, validation, threshold and header tables in turn, then fits column
     * widths and applies the checked threshold columns. Fitting must come after all setContent
     * calls so the widths reflect the new rows.
     */
    private void calculate(TimeSeriesArray timeSeries, long time, boolean convertUnits, boolean enforceFewsUnitsDatum) {
        List<Box<String, String>> attributeInfo = getAttributeInfo(timeSeries, time);
        attributesTableModel.setContent(attributeInfo);

        List<Box<String, String>> validationRulesInfo = getValidationRulesInfo(timeSeries, time, convertUnits, enforceFewsUnitsDatum);
        validationRulesTableModel.setContent(validationRulesInfo);

        List<String[]> thresholdsInfo = getThresholdsInfo(timeSeries, time, enforceFewsUnitsDatum);
        thresholdsTableModel.setContent(thresholdsInfo);

        // NaN when there is no series, the series is not scalar, or it has no value at exactly
        // this time.
        float currentValue = getCurrentValue(timeSeries, time);
        // The header is null when there is no series; the time is always formatted with the shared
        // dateFormat, even without a series.
        timeSeriesInformationTableModel.setContent(timeSeries != null ? timeSeries.getHeader() : null, dateFormat.format(time), currentValue);

        fitAllTableColumnsToContent();
        showSelectedThresholdColumns();
    }

    private void fitAllTableColumnsToContent() {
        fitColumnsToContent(timeSeriesInformationTable);
        fitColumnsToContent(attributesTable);
        fitColumnsToContent(validationRulesTable);
        fitColumnsToContent(thresholdsTable);
    }

    /**
     * Sets each column's preferred width to the widest of its header and all of its cells as
     * rendered, plus 10 pixels. Example: a header 40 wide with cells 55 and 70 wide gives 80.
     * Every row is rendered, so the cost grows with the row count.
     */
    private static void fitColumnsToContent(JTable table) {
        for (int i = 0; i < table.getColumnCount(); i++) {

            // The cast assumes the table uses a DefaultTableColumnModel, which JTable creates by
            // default.
            final TableColumn tableColumn = ((DefaultTableColumnModel) table.getColumnModel()).getColumn(i);
            // A column without its own header renderer is measured with the table header's default
            // renderer, so header and cells are compared as they are drawn.
            TableCellRenderer renderer = tableColumn.getHeaderRenderer();
            if (renderer == null)
                renderer = table.getTableHeader().getDefaultRenderer();
            // Row and column 0 are passed only because the renderer API asks for them; the header
            // renderer is measured with the header value alone.
            int columnSize = (int) renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, 0, 0)
                    .getPreferredSize()
                    .getWidth();

            for (int j = 0; j < table.getRowCount(); j++) {
                columnSize = (int) Math.max(columnSize,
                        table.getCellRenderer(j, i).getTableCellRendererComponent(table, table.getValueAt(j, i), false, false, j, i)
                                .getPreferredSize()
                                .getWidth()
                );
            }

            //Make header and content a bit bigger
            columnSize += 10;

            tableColumn.setPreferredWidth(columnSize);
        }
    }

    /**
     * Returns one row per attribute value at this time. A multi-valued attribute gives one row per
     * value, each under the same label. The list is empty when no attributes are configured or
     * there is no series.
     */
    private List<Box<String, String>> getAttributeInfo(TimeSeriesArray timeSeries, long time) {
        ArrayList<Box<String, String>> list = new ArrayList<>();
        if (infoAttributeDefs.isEmpty()) return list;
        if (timeSeries == null) return list;

        // The header cast assumes every series shown here carries a FewsTimeSeriesHeader;
        // attributes are those of the location that are valid at this time.
        Attributes locationAttributes = ((FewsTimeSeriesHeader) timeSeries.getHeader()).getLocation().getAttributes(time);

        for (Box<AttributeDef, String> infoAttributeDef : infoAttributeDefs) {
            AttributeDef attributeDef = infoAttributeDef.getObject0();
            int valueCount = locationAttributes.getValueCount(attributeDef);
            // A count of zero or one uses the single-value getText, so an attribute with no value
            // still produces a row with whatever text that call returns.
            if (valueCount <= 1)
                addAttributeInfo(list, infoAttributeDef, locationAttributes.getText(NONE, attributeDef));
            else {
                for (int i = 0; i < valueCount; i++) {
                    addAttributeInfo(list, infoAttributeDef, locationAttributes.getText(NONE, attributeDef, i));
                }
            }
        }
        return list;
    }

    /**
     * Adds one row whose label is the display label paired with the attribute definition, not the
     * definition's own name.
     */
    private static void addAttributeInfo(List<Box<String, String>> list, Box<AttributeDef, String> infoAttributeDef, String value) {
        String displayLabel = infoAttributeDef.getObject1();
        list.add(new Box<>(displayLabel, value));
    }


    /**
     * Looks up the value at exactly this time. indexOfTime returning -1 means no sample at that
     * instant, so no value is interpolated.
     */
    private static float getCurrentValue(TimeSeriesArray timeSeries, long time) {
        if (timeSeries == null)
            return Float.NaN;

        if (timeSeries.getType() != TimeSeriesArray.Type.SCALAR)
            return Float.NaN;

        int timeIndex = timeSeries.indexOfTime(time);
        if (timeIndex == -1)
            return Float.NaN;

        return timeSeries.getValue(timeIndex);
    }


    /**
     * Builds label and value rows for every validation rule set that applies to this header over a
     * one-millisecond period starting at time. For each set the order is extreme values, rate of
     * change, same reading and temporary shift.
     */
    @SuppressWarnings("unchecked")
    private List<Box<String, String>> getValidationRulesInfo(TimeSeriesArray timeSeries, long time, boolean convertUnits, boolean enforceFewsUnitsDatum) {
        // The calendar uses the default time zone, so the month used to pick monthly limits is the
        // local month; Calendar.MONTH counts from 0 for January.
        FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        calendar.setTimeInMillis(time);
        int month = calendar.get(Calendar.MONTH);

        ArrayList<Box<String, String>> list = new ArrayList<>();
        if (timeSeries == null)
            return list;

        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        Parameter parameter = header.getParameter();
        Location location = header.getLocation();
        // Period [time, time + 1) selects the rule sets active at this one instant.
        Period period = new Period(time, time + 1);
        // With unit conversion on, the parameter group's display conversion is used. Rates and
        // deviations are only scaled by its multiplier, while extreme values go through its full
        // convert call.
        UnitConversion displayUnitConversion = convertUnits ? parameter.getGroup().getDisplayUnitConversion() : null;
        // Example: a multiplier of 100 turns a rate of rise of 0.5 into 50.0. Without conversion
        // the multiplier is 1 and values are unchanged.
        float displayMultiplier = displayUnitConversion == null ? 1.0f : displayUnitConversion.getMultiplier();
        // The location height is added only for series not in local datum, and only when FEWS unit
        // and datum are not being enforced.
        boolean enforceDatum = !header.isLocalDatum() && !enforceFewsUnitsDatum;
        GeoPoint geoPoint = location.getGeoPoint(time);
        // Without a geo point the height is NaN, and the datum shift steps below then skip the
        // addition.
        double locationXyz = geoPoint == null ? Double.NaN : geoPoint.getZ();

        for (ValidationRuleSet validationRuleSet : validationRuleSets.getAll(header, period)) {
            addExtremeValueValidationLimits(list, month, parameter, location, validationRuleSet, displayUnitConversion, enforceDatum, locationXyz, time);
            addRateOfChangeValidationLimits(list, month, parameter, location, validationRuleSet, displayMultiplier, time);
            addSameReadingValidationLimits(list, month, parameter, location, validationRuleSet, displayMultiplier, time);
            addTemporaryShiftValidationLimits(list, month, parameter, location, validationRuleSet, displayMultiplier, time);

        }
        return list;
    }

    /**
     * Returns threshold rows in the order level, rate, max. Each group is sorted from highest to
     * lowest value, and every row has the same ten fields.
     */
    private List<String[]> getThresholdsInfo(TimeSeriesArray timeSeries, long time, boolean enforceFewsUnitsDatum) {
        ArrayList<String[]> list = new ArrayList<>();
        fillThresholdInfo(timeSeries, enforceFewsUnitsDatum, list, time);
        return list;
    }

    /**
     * Adds nothing when there is no series or the header has no threshold value set.
     */
    private void fillThresholdInfo(TimeSeriesArray timeSeries, boolean enforceFewsUnitsDatum, List<String[]> list, long time) {
        if (timeSeries == null) return;

        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
        if (thresholdValueSet == null) return;

        Location location = header.getLocation();
        Parameter parameter = header.getParameter();
        boolean enforceDatum = !header.isLocalDatum() && !enforceFewsUnitsDatum;
        GeoPoint geoPoint = location.getGeoPoint(time);
        double locationXyz = geoPoint == null ? Double.NaN : geoPoint.getZ();
        // Decimal places come from the display options for this parameter, qualifiers, time step
        // regularity and ensemble member, so thresholds match how values are shown elsewhere.
        int precision = displayOptions.getPrecision(parameter, header.getQualifierSet(), header.getTimeStep().isRegular(), header.getEnsembleMember());

        addLevelThresholdInfo(list, time, thresholdValueSet, enforceDatum, locationXyz, precision);
        addRateThresholdInfo(list, time, thresholdValueSet, precision);
        addMaxThresholdInfo(list, time, thresholdValueSet, precision);
    }

    /**
     * Adds max thresholds that apply in this season and have a value, sorted descending. Fields
     * with no meaning for this kind are "-".
     */
    private void addMaxThresholdInfo(List<String[]> list, long time, ThresholdValueSet thresholdValueSet, int precision) {
        List<Box<Float, String[]>> maxThresholdEntries = new ArrayList<>();

        int maxThresholdValuesCount = thresholdValueSet.getMaxThresholdValuesCount();
        for (int i = 0; i < maxThresholdValuesCount; i++) {
            MaxThresholdValue maxThreshold = thresholdValueSet.getMaxThresholdValue(i);
            Season season = maxThreshold.getMaxThreshold().getSeason();
            // A threshold without a season always applies; one with a season is skipped when the
            // time falls outside it.
            if (season != null && !season.contains(time))
                continue;

            float maxThresholdValue = maxThreshold.getValue();
            if (Float.isNaN(maxThresholdValue)) continue;

            // The precision is passed as both the minimum and maximum decimal places, so every
            // value shows exactly that many.
            String[] maxThresholdArray = new String[]{
                    "Max",
                    maxThreshold.getMaxThresholdId(),
                    TextUtils.format(maxThresholdValue, getDecimalSeparator(), precision, precision, buffer),
                    maxThreshold.getLabel(),
                    "-",
                    maxThreshold.getDescription(),
                    "-",
                    season != null ? season.toString() : "-",
                    "-",
                    "-"};
            // The raw float is kept next to the row so sorting is numeric and not by the formatted
            // text.
            maxThresholdEntries.add(new Box<>(maxThresholdValue, maxThresholdArray));
        }
        // reverseOrder puts the largest value first; equal values keep their input order because
        // List.sort is stable.
        maxThresholdEntries.sort(Comparator.comparing(Box::getObject0, Comparator.<Float>reverseOrder()));
        maxThresholdEntries.forEach(b -> list.add(b.getObject1()));
    }

    /**
     * Like the max rows, but the seventh field holds the threshold's time span divided by 1000.
     * Example: a time span of 3600000 shows as 3600.
     */
    private void addRateThresholdInfo(List<String[]> list, long time, ThresholdValueSet thresholdValueSet, int precision) {
        List<Box<Float, String[]>> rateThresholdEntries = new ArrayList<>();

        int rateThresholdValuesCount = thresholdValueSet.getRateThresholdValuesCount();
        for (int i = 0; i < rateThresholdValuesCount; i++) {
            RateThresholdValue rateThreshold = thresholdValueSet.getRateThresholdValue(i);
            Season season = rateThreshold.getRateThreshold().getSeason();
            if (season != null && !season.contains(time))
                continue;

            float rateThresholdValue = rateThreshold.getValue();
            if (Float.isNaN(rateThresholdValue)) continue;

            String[] rateThresholdArray = new String[]{
                    "Rate",
                    rateThreshold.getRateThresholdId(),
                    TextUtils.format(rateThresholdValue, getDecimalSeparator(), precision, precision, buffer),
                    rateThreshold.getLabel(),
                    "-",
                    rateThreshold.getDescription(),
                    String.valueOf(rateThreshold.getTimeSpan() / 1000),
                    season != null ? season.toString() : "-",
                    "-",
                    "-"};
            rateThresholdEntries.add(new Box<>(rateThresholdValue, rateThresholdArray));
        }

        // Sorted on the threshold value only; rates with equal values but different spans keep
        // their input order.
        rateThresholdEntries.sort(Comparator.comparing(Box::getObject0, Comparator.<Float>reverseOrder()));
        rateThresholdEntries.forEach(b -> list.add(b.getObject1()));
    }

    /**
     * Adds level thresholds that apply in this season, skipping any that depend on an aggregation
     * time span. The comment and the up and down action log event type ids fill the fields that
     * are "-" for the other kinds.
     */
    private void addLevelThresholdInfo(List<String[]> list, long time, ThresholdValueSet thresholdValueSet, boolean enforceDatum, double locationXyz, int precision) {
        List<Box<Float, String[]>> levelThresholdEntries = new ArrayList<>();
        int levelThresholdValuesCount = thresholdValueSet.getLevelThresholdValuesCount();

        for (int i = 0; i < levelThresholdValuesCount; i++) {
            LevelThresholdValue levelThreshold = thresholdValueSet.getLevelThresholdValue(i);
            Season season = levelThreshold.getLevelThreshold().getSeason();
            if (season != null && !season.contains(time))
                continue;

            String thresholdId = levelThreshold.getLevelThresholdId();
            if (levelThreshold.isAggregationTimeSpanAware())
                continue;

            // The value is read with an argument of 0L; aggregation-aware thresholds were already
            // skipped above.
            float levelThresholdValue = levelThreshold.getValue(0L);
            if (Float.isNaN(levelThresholdValue)) continue;
            // The datum shift is added before formatting and before sorting. Example: a threshold
            // of 1.2 at a location height of 3.5 shows and sorts as 4.7.
            if (enforceDatum && !Double.isNaN(locationXyz))
                levelThresholdValue += locationXyz;

            String levelThresholdValueStr = TextUtils.format(levelThresholdValue, getDecimalSeparator(), precision, precision, buffer);
            String upActionLogEventTypeId = levelThreshold.getUpActionLogEventTypeId();
            String downActionLogEventTypeId = levelThreshold.getDownActionLogEventTypeId();
            // Field order must match the threshold table model's columns: kind, id, value, label,
            // comment, description, time span, season, up event, down event.
            String[] thresholdArray = new String[]{
                    "Level",
                    thresholdId,
                    levelThresholdValueStr,
                    getThresholdLabel(levelThreshold),
                    levelThreshold.getComment(),
                    levelThreshold.getDescription(),
                    "-",
                    season != null ? season.toString() : "-",
                    upActionLogEventTypeId,
                    downActionLogEventTypeId,
            };

            levelThresholdEntries.add(new Box<>(levelThresholdValue, thresholdArray));
        }
        levelThresholdEntries.sort(Comparator.comparing(Box::getObject0, Comparator.<Float>reverseOrder()));
        levelThresholdEntries.forEach(b -> list.add(b.getObject1()));
    }

    /**
     * Picks the first non-null of the value's label and the level threshold's name, and otherwise
     * falls back to the value's toString.
     */
    private static String getThresholdLabel(LevelThresholdValue levelThresholdValue) {
        String label = levelThresholdValue.getLabel();
        if (label != null)
            return label;

        label = levelThresholdValue.getLevelThreshold().getName();
        if (label != null)
            return label;

        return levelThresholdValue.toString();
    }


    /**
     * Adds the rate of temporary shift, scaled by the display multiplier, and the temporary shift
     * period, unscaled, for each configured limit. A null array adds nothing.
     */
    private static void addTemporaryShiftValidationLimits(List<Box<String, String>> list, int month, Parameter parameter, Location location, ValidationRuleSet validationRuleSet, float displayMultiplier, long time) {
        TemporaryShiftValidationLimits[] temporaryShiftValidationLimitsArray = validationRuleSet.getTemporaryShiftValidationLimits();
        if (temporaryShiftValidationLimitsArray == null)
            return;

        for (TemporaryShiftValidationLimits temporaryShiftValidationLimits : temporaryShiftValidationLimitsArray) {
            float rateOfTemporaryShift = displayMultiplier * temporaryShiftValidationLimits.getRateOfTemporaryShift(month, parameter, location, time);
            addIfAvailable(list, RATE_OF_TEMPORARY_SHIFT, rateOfTemporaryShift);
            float temporaryShiftPeriod = temporaryShiftValidationLimits.getTemporaryShiftPeriod(month, parameter, location, time);
            addIfAvailable(list, TEMPORARY_SHIFT_PERIOD, temporaryShiftPeriod);
        }
    }

    /**
     * Adds the same-reading period unchanged and the deviation scaled by the display multiplier,
     * for each configured limit.
     */
    private static void addSameReadingValidationLimits(List<Box<String, String>> list, int month, Parameter parameter, Location location, ValidationRuleSet validationRuleSet, float displayMultiplier, long time) {
        SameReadingValidationLimits[] sameReadingValidationLimitsArray = validationRuleSet.getSameReadingValidationLimits();
        if (sameReadingValidationLimitsArray == null)
            return;

        for (SameReadingValidationLimits sameReadingValidationLimits : sameReadingValidationLimitsArray) {
            float sameReadingPeriod = sameReadingValidationLimits.getSameReadingPeriod(month, parameter, location, time);
            addIfAvailable(list, SAME_READING_PERIOD, sameReadingPeriod);
            float sameReadingDeviation = displayMultiplier * sameReadingValidationLimits.getSameReadingDeviation(month, parameter, location, time);
            addIfAvailable(list, SAME_READING_DEVIATION, sameReadingDeviation);
        }
    }

    /**
     * Adds the rate of fall and rate of rise, both scaled by the display multiplier, for each
     * configured limit.
     */
    private static void addRateOfChangeValidationLimits(List<Box<String, String>> list, int month, Parameter parameter, Location location, ValidationRuleSet validationRuleSet, float displayMultiplier, long time) {
        RatesOfChangeValidationLimits[] ratesOfChangeValidationLimitsArray = validationRuleSet.getRatesOfChangeValidationLimits();
        if (ratesOfChangeValidationLimitsArray == null)
            return;

        for (RatesOfChangeValidationLimits ratesOfChangeValidationLimits : ratesOfChangeValidationLimitsArray) {
            float rateOfFall = displayMultiplier * ratesOfChangeValidationLimits.getRateOfFall(month, parameter, location, time);
            addIfAvailable(list, RATE_OF_FALL, rateOfFall);
            float rateOfRise = displayMultiplier * ratesOfChangeValidationLimits.getRateOfRise(month, parameter, location, time);
            addIfAvailable(list, RATE_OF_RISE, rateOfRise);
        }
    }

    /**
     * Adds hard max, soft max, soft min and hard min, in that order. The datum shift is applied
     * first, then the full display unit conversion when one is given.
     */
    private static void addExtremeValueValidationLimits(List<Box<String, String>> list, int month, Parameter parameter, Location location, ValidationRuleSet validationRuleSet, UnitConversion displayUnitConversion, boolean enforceDatum, double locationXyz, long time) {
        ExtremeValuesValidationLimits extremeValuesValidationLimits = validationRuleSet.getExtremeValuesValidationLimits();
        if (extremeValuesValidationLimits == null)
            return;

        float hardMax = extremeValuesValidationLimits.getHardMax(month, parameter, location, time);
        float softMax = extremeValuesValidationLimits.getSoftMax(month, parameter, location, time);
        float softMin = extremeValuesValidationLimits.getSoftMin(month, parameter, location, time);
        float hardMin = extremeValuesValidationLimits.getHardMin(month, parameter, location, time);

        // The shift applies to all four limits together; a NaN limit stays NaN and is dropped
        // later by addIfAvailable.
        if (enforceDatum && !Double.isNaN(locationXyz)) {
            hardMax += locationXyz;
            softMax += locationXyz;
            softMin += locationXyz;
            hardMin += locationXyz;

        }

        if (displayUnitConversion == null) {
            addIfAvailable(list, HARD_MAX, hardMax);
            addIfAvailable(list, SOFT_MAX, softMax);
            addIfAvailable(list, SOFT_MIN, softMin);
            addIfAvailable(list, HARD_MIN, hardMin);
        } else {
            addIfAvailable(list, HARD_MAX, displayUnitConversion.convert(hardMax));
            addIfAvailable(list, SOFT_MAX, displayUnitConversion.convert(softMax));
            addIfAvailable(list, SOFT_MIN, displayUnitConversion.convert(softMin));
            addIfAvailable(list, HARD_MIN, displayUnitConversion.convert(hardMin));
        }
    }

    /**
     * Drops NaN and infinite values so limits that are not configured produce no row. Values are
     * written with String.valueOf, not with the display precision used for thresholds.
     */
    private static void addIfAvailable(List<Box<String, String>> list, String displayName, float value) {
        if (Float.isNaN(value))
            return;
        if (Float.isInfinite(value))
            return;
        list.add(new Box<>(displayName, String.valueOf(value)));
    }

    /**
     * Saves the unchecked threshold column names and each panel's hidden flag under "TSD", then
     * disposes the column dialog. It must be called while columnsList exists, that is, after
     * construction.
     */
    @Override
    public void dispose() {
        List<CheckBoxListEntry> uncheckedItems = columnsList.getUncheckedItems();
        // Each unchecked entry's text is its column header name, joined with ';'. This is the
        // format the constructor splits when rebuilding the dialog.
        UserSettings.setString("TSD", THRESHOLDS_TABLE_HIDDEN_COLUMNS, join(Clasz.strings.newArrayFromMapped(uncheckedItems, AbstractButton::getText), ';'));

        UserSettings.setBoolean("TSD", TIME_SERIES_INFORMATION_TABLE_HIDDEN, !showInfoButton.isSelected());
        UserSettings.setBoolean("TSD", ATTRIBUTES_INFORMATION_TABLE_HIDDEN, !showAttributesButton.isSelected());
        UserSettings.setBoolean("TSD", VALIDATION_RULES_INFORMATION_TABLE_HIDDEN, !showValidationRulesButton.isSelected());
        UserSettings.setBoolean("TSD", THRESHOLD_INFORMATION_TABLE_HIDDEN, !showThresholdButton.isSelected());


        showThresholdColumnsDialog.dispose();
    }

    /**
     * Renders Description and Comment cells as a new label each time, with the full text as
     * tooltip. Text longer than 50 characters is cut to 47 plus "...", so a 60-character comment
     * shows as 50 characters. A null value gives an empty label.
     */
    public static final DefaultTableCellRenderer COMMENT_TABLE_CELL_RENDERER = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = new JLabel();
            if (value != null) {
                String commentText = value.toString();
                label.setToolTipText(commentText);
                label.setText(commentText.length() <= 50 ? commentText : commentText.substring(0, 47) + "...");
            }
            return label;
        }
    };
}

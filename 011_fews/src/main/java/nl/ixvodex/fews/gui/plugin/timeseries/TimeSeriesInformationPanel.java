/*
 * Builds a scrollable Swing panel that shows four tables for one time series at one moment: header
 * information and the current value, location attributes, validation rule limits, and thresholds.
 * Each table can be hidden with a toggle button. The constructor, which must run on the event
 * dispatch thread, restores the toggle states and hidden threshold columns from the "TSD" user
 * settings and builds every table. Each `update` call recomputes all four table contents, resizes
 * the columns and reapplies the chosen threshold columns. `dispose` writes the toggle states and
 * the unchecked threshold column names back to the same settings.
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
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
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
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.CheckBoxListEntry;
import nl.ixvodex.util.swing.JCheckBoxList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Contains four tables: time series information, attributes, validation rules and thresholds,
 * each for the current time line.
 */
class TimeSeriesInformationPanel extends JScrollPane implements Disposable {
    /**
     * Suffixes of message keys. `addIfAvailable` turns each one into
     * "TimeSeriesInformationPanel.<suffix>" to look up the row label of a validation limit.
     */
    private static final String SOFT_MIN = "SoftMin";
    private static final String HARD_MIN = "HardMin";
    private static final String SOFT_MAX = "SoftMax";
    private static final String HARD_MAX = "HardMax";
    private static final String RATE_OF_FALL = "RateOfFall";
    private static final String RATE_OF_RISE = "RateOfRise";
    private static final String SAME_READING_PERIOD = "SameReadingPeriod";
    private static final String SAME_READING_DEVIATION = "SameReadingDeviation";
    private static final String RATE_OF_TEMPORARY_SHIFT = "RateOfTemporaryShift";
    private static final String TEMPORARY_SHIFT_PERIOD = "TemporaryShiftPeriod";

    /**
     * Resolved from TimeSeriesDialog's package, which is also this class's package, so both
     * classes read the same "messages" bundle.
     */
    public static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");

    /**
     * Keys in the "TSD" settings group. The hidden-columns key holds threshold column header names
     * joined with ';'. The four boolean keys store true when a table is hidden, which is the
     * inverse of its toggle button's selection.
     */
    public static final String THRESHOLDS_TABLE_HIDDEN_COLUMNS = "ThresholdsTableHiddenColumns";
    public static final String TIME_SERIES_INFORMATION_TABLE_HIDDEN = "TimeSeriesInformationTableHidden";
    public static final String ATTRIBUTES_INFORMATION_TABLE_HIDDEN = "AttributesInformationTableHidden";
    public static final String VALIDATION_RULES_INFORMATION_TABLE_HIDDEN = "ValidationRulesInformationTableHidden";
    public static final String THRESHOLD_INFORMATION_TABLE_HIDDEN = "ThresholdInformationTableHidden";

    /**
     * Source of the rule sets that `getValidationRulesInfo` matches against the series header and
     * the current time.
     */
    private final ValidationRuleSets validationRuleSets;

    /**
     * Supplies the info attribute definitions at construction and the decimal precision used to
     * format threshold values.
     */
    private final TimeSeriesDisplayOptions displayOptions;

    /**
     * Scratch space passed to `TextUtils.format` for every threshold value. It is reused across
     * calls, which only happen inside `update` on the event dispatch thread.
     */
    private final char[] buffer = new char[15];

    /**
     * Each table model is created by its panel factory, and `calculate` replaces its content on
     * every update.
     */
    private ValidationRulesTableModel validationRulesTableModel;
    private AttributesTableModel attributesTableModel;
    private final FastDateFormat dateFormat;
    private TimeSeriesInformationTableModel timeSeriesInformationTableModel;
    private ThresholdTableModel thresholdsTableModel;
    /**
     * Pairs of an attribute definition and the display name used as that attribute's row label; an
     * empty list leaves the attributes table empty.
     */
    private final List<Box<AttributeDef, String>> infoAttributeDefs;
    private JTable attributesTable;
    private JTable validationRulesTable;
    private JTable thresholdsTable;
    private JTable timeSeriesInformationTable;

    /**
     * Column chooser for the thresholds table. `columnsList` holds one check box per entry of
     * `tableColumns`, which keeps every threshold column so that hidden ones can be added back to
     * the view later.
     */
    private JDialog showThresholdColumnsDialog;
    private JCheckBoxList columnsList;
    private TableColumn[] tableColumns;

    /**
     * Wrappers whose visibility follows the toggle buttons below.
     */
    private final JPanel timeSeriesInformationTablePanel;
    private final JPanel attributesTablePanel;
    private final JPanel validationRulesTablePanel;
    private final JPanel thresholdsTablePanel;

    /**
     * A selected button means its table is shown.
     */
    private final JToggleButton showInfoButton;
    private final JToggleButton showAttributesButton;
    private final JToggleButton showValidationRulesButton;
    private final JToggleButton showThresholdButton;

    /**
     * The checks and assignments must run before any component is built, because the factory
     * methods read fields set here.
     */
    TimeSeriesInformationPanel(ValidationRuleSets validationRuleSets, FastDateFormat dateFormat, TimeSeriesDisplayOptions displayOptions) {
        //noinspection ConstantConditions
        if (EventQueue.isDispatchThread() != true)
            throw new IllegalStateException("!EventQueue.isDispatchThread()");
        this.dateFormat = dateFormat;
        this.validationRuleSets = validationRuleSets;
        this.infoAttributeDefs = (List<Box<AttributeDef, String>>) ObjectUtils.unsafe(displayOptions.getInfoAttributeDefs());
        this.displayOptions = displayOptions;
        setMinimumSize(new Dimension(100, 50));
        final JPanel mainPanel = new JPanel();
        setViewportView(mainPanel);
        JPanel infoButtonPanel = new JPanel();
        final BufferedImageIcon timeSeriesInformationIcon = IconUtils.getIcon(getClass(), "icons", "info.gif");
        showInfoButton = new JToggleButton();
        // The setting stores "hidden", so it is negated. When no setting exists the default false
        // makes the table visible.
        showInfoButton.setSelected(!UserSettings.getBoolean("TSD", TIME_SERIES_INFORMATION_TABLE_HIDDEN, false));
        showInfoButton.setIcon(timeSeriesInformationIcon);
        showInfoButton.addActionListener(this::updateTableVisibility);
        final BufferedImageIcon attributesInformationIcon = IconUtils.getIcon(getClass(), "icons", "attributes.png");
        showAttributesButton = new JToggleButton();
        showAttributesButton.setSelected(!UserSettings.getBoolean("TSD", ATTRIBUTES_INFORMATION_TABLE_HIDDEN, false));
        showAttributesButton.setIcon(attributesInformationIcon);
        showAttributesButton.addActionListener(this::updateTableVisibility);
        final BufferedImageIcon validationRulesInformationIcon = IconUtils.getIcon(getClass(), "icons", "timeSeriesInformationPanel.png");
        showValidationRulesButton = new JToggleButton();
        showValidationRulesButton.setSelected(!UserSettings.getBoolean("TSD", VALIDATION_RULES_INFORMATION_TABLE_HIDDEN, false));
        showValidationRulesButton.setIcon(validationRulesInformationIcon);
        showValidationRulesButton.addActionListener(this::updateTableVisibility);
        final BufferedImageIcon thresholdsInformationIcon = IconUtils.getIcon(getClass(), "icons", "allThresholds.png");
        showThresholdButton = new JToggleButton();
        showThresholdButton.setSelected(!UserSettings.getBoolean("TSD", THRESHOLD_INFORMATION_TABLE_HIDDEN, false));
        showThresholdButton.setIcon(thresholdsInformationIcon);
        showThresholdButton.addActionListener(this::updateTableVisibility);

        infoButtonPanel.add(showInfoButton);
        infoButtonPanel.add(showAttributesButton);
        infoButtonPanel.add(showValidationRulesButton);
        infoButtonPanel.add(showThresholdButton);
        mainPanel.add(infoButtonPanel);

        // Order matters: `createThresholdsPanel` fills `tableColumns`, which
        // `createShowThresholdColumnsDialog` reads further down, so the dialog must be created
        // after this panel.
        timeSeriesInformationTablePanel = createTimeSeriesInformationTablePanel();
        mainPanel.add(timeSeriesInformationTablePanel);

        attributesTablePanel = createAttributesPanel();
        mainPanel.add(attributesTablePanel);

        validationRulesTablePanel = createValidationRulesPanel();
        mainPanel.add(validationRulesTablePanel);

        thresholdsTablePanel = createThresholdsPanel();
        mainPanel.add(thresholdsTablePanel);
        // The vertical BoxLayout stacks the button row and the four table panels in the order they
        // were added.
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        createShowThresholdColumnsDialog();
        // At this point the models hold no rows, so each column is sized to its header width plus
        // the padding.
        fitAllTableColumnsToContent();

        // Applies the restored toggle states. The event argument is not used, so null is passed.
        updateTableVisibility(null);
    }

    /**
     * Shared action listener of all four toggle buttons; it sets every panel from its button's
     * current state and ignores the event.
     */
    public void updateTableVisibility(final ActionEvent e) {
        timeSeriesInformationTablePanel.setVisible(showInfoButton.isSelected());
        attributesTablePanel.setVisible(showAttributesButton.isSelected());
        validationRulesTablePanel.setVisible(showValidationRulesButton.isSelected());
        thresholdsTablePanel.setVisible(showThresholdButton.isSelected());
    }

    /**
     * Unlike the other panels, the viewport's preferred size is taken from the table's own
     * preferred size instead of a fixed 100 by 100.
     */
    private JPanel createTimeSeriesInformationTablePanel() {
        final JPanel panel = new JPanel();
        panel.setBorder(FewsDialogUtil.getTitledRaisedBorder(MESSAGES.getString("TimeSeriesInformationPanel.TimeSeriesInformation")));
        panel.setLayout(new BorderLayout());
        timeSeriesInformationTableModel = new TimeSeriesInformationTableModel();
        timeSeriesInformationTable = new JTable(timeSeriesInformationTableModel);
        timeSeriesInformationTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        final TableColumnModel columnModel = timeSeriesInformationTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++)
            columnModel.getColumn(i).setCellRenderer(TimeSeriesDisplayUtils.TABLE_CELL_RENDERER);
        timeSeriesInformationTable.setBackground(PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
        final JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getViewport().add(timeSeriesInformationTable);
        scrollPane.getViewport().setPreferredSize(timeSeriesInformationTable.getPreferredSize());
        panel.add(scrollPane);
        return panel;
    }

    /**
     * Builds the thresholds table and records every column in `tableColumns` before any column can
     * be hidden. It also installs a popup menu that opens the column chooser.
     */
    private JPanel createThresholdsPanel() {
        final JPanel panel = new JPanel();
        panel.setBorder(FewsDialogUtil.getTitledRaisedBorder(MESSAGES.getString("TimeSeriesInformationPanel.Thresholds")));
        panel.setLayout(new BorderLayout());
        thresholdsTableModel = new ThresholdTableModel();
        thresholdsTable = new JTable(thresholdsTableModel);
        thresholdsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        final TableColumnModel columnModel = thresholdsTable.getColumnModel();
        final int columnCount = columnModel.getColumnCount();
        tableColumns = new TableColumn[columnCount];
        for (int i = 0; i < columnCount; i++) {
            tableColumns[i] = columnModel.getColumn(i);
            // The match is on the literal header text. Only the "Description" and "Comment"
            // columns get the truncating renderer; every other column uses the shared table
            // renderer.
            final boolean isDescriptionOrCommentColumn = columnModel.getColumn(i).getHeaderValue().toString().equals("Description")
                    || columnModel.getColumn(i).getHeaderValue().toString().equals("Comment");
            tableColumns[i].setCellRenderer(isDescriptionOrCommentColumn ? COMMENT_TABLE_CELL_RENDERER : TimeSeriesDisplayUtils.TABLE_CELL_RENDERER);
        }
        thresholdsTable.setBackground(PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
        final JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getViewport().add(thresholdsTable);
        scrollPane.getViewport().setPreferredSize(new Dimension(100, 100));
        panel.add(scrollPane);
        JPopupMenu popup = new JPopupMenu();
        JMenuItem item = new JMenuItem("Show / Hide Columns");
        // The dialog is created after this panel, but this lambda only reads the field when the
        // menu item is chosen.
        item.addActionListener(event -> showThresholdColumnsDialog.setVisible(true));
        popup.add(item);
        thresholdsTable.setComponentPopupMenu(popup);
        return panel;
    }

    /**
     * Builds the check box list from `tableColumns` in column order and pre-checks entries from
     * the saved hidden names. Its Ok button applies the selection.
     */
    private void createShowThresholdColumnsDialog() {
        showThresholdColumnsDialog = new JDialog();
        showThresholdColumnsDialog.setIconImages(FewsIcons.FEWS_ICONS);
        final JPanel mainPanel = new JPanel();
        columnsList = new JCheckBoxList();
        String string = UserSettings.getString("TSD", THRESHOLDS_TABLE_HIDDEN_COLUMNS, "");
        String[] hiddenColumns = string.split(";");
        DefaultListModel listModel = new DefaultListModel();
        for(TableColumn tableColumn : tableColumns ){
            String columnName = tableColumn.getHeaderValue().toString();
            // With no saved value every column is checked. Otherwise a column is checked unless
            // its header name appears in the split list; for example, "Comment;Description"
            // unchecks exactly those two.
            boolean selected = string.isEmpty() || !StringArrayUtils.contains(hiddenColumns, columnName);
            // The entry carries the TableColumn itself, which `showSelectedThresholdColumns` adds
            // back to the table.
            listModel.addElement(new CheckBoxListEntry(tableColumn,columnName, selected));
        }
        columnsList.setModel(listModel);
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(columnsList, BorderLayout.NORTH);
        showThresholdColumnsDialog.add(mainPanel);
        final JButton button = new JButton("Ok");
        button.addActionListener(this::okActionListener);
        mainPanel.add(button, BorderLayout.SOUTH);
        showThresholdColumnsDialog.pack();
    }

    private void okActionListener(final ActionEvent event) {
        showSelectedThresholdColumns();
    }

    /**
     * Rebuilds the visible threshold columns from the checked entries, hides the dialog and
     * resizes the columns. It runs from the Ok button and after every `calculate`, so with nothing
     * checked the message appears in both cases and the current columns stay as they are.
     */
    private void showSelectedThresholdColumns() {
        final List<CheckBoxListEntry> selectedObjects = columnsList.getCheckedItems();
        if (selectedObjects.isEmpty()) {
            JOptionPane.showMessageDialog(TimeSeriesInformationPanel.this, MESSAGES.getString("TimeSeriesInformationPanel.NoThresholdColumns"));
            return;
        }
        TableColumnModel model = thresholdsTable.getColumnModel();
        // Removes from the highest view index down, so each `getColumn(i)` still refers to an
        // existing column while earlier ones are being removed.
        for (int i = thresholdsTable.getColumnCount() - 1; i >=0 ; i--) {
            thresholdsTable.removeColumn(model.getColumn(i));
        }
        for (CheckBoxListEntry selectedObject : selectedObjects) {
            // Columns appear in the order `getCheckedItems` returns them; only the view changes,
            // while the model keeps all its data columns.
            thresholdsTable.addColumn((TableColumn) selectedObject.getValue());
        }
        showThresholdColumnsDialog.setVisible(false);
        fitColumnsToContent(thresholdsTable);
    }

    /**
     * Same structure as the attributes panel, with the shared cell renderer set on every column
     * after the table is placed in its scroll pane.
     */
    private JPanel createValidationRulesPanel() {
        final JPanel panel = new JPanel();
        panel.setBorder(FewsDialogUtil.getTitledRaisedBorder(MESSAGES.getString("TimeSeriesInformationPanel.ValidationRules")));
        panel.setLayout(new BorderLayout());
        validationRulesTableModel = new ValidationRulesTableModel();
        validationRulesTable = new JTable(validationRulesTableModel);
        validationRulesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        validationRulesTable.setBackground(PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
        final JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getViewport().add(validationRulesTable);
        scrollPane.getViewport().setPreferredSize(new Dimension(100, 100));
        panel.add(scrollPane);
        TableColumnModel columnModel = validationRulesTable.getColumnModel();
        for(int i = 0; i < columnModel.getColumnCount(); i++){
            columnModel.getColumn(i).setCellRenderer(TimeSeriesDisplayUtils.TABLE_CELL_RENDERER);
        }
        return panel;
    }

    /**
     * Builds the two-column attributes table, which shows names and values as produced by
     * `getAttributeInfo`.
     */
    private JPanel createAttributesPanel() {
        final JPanel panel = new JPanel();
        panel.setBorder(FewsDialogUtil.getTitledRaisedBorder(MESSAGES.getString("TimeSeriesInformationPanel.Attributes")));
        panel.setLayout(new BorderLayout());
        attributesTableModel = new AttributesTableModel();
        attributesTable = new JTable(attributesTableModel);
        attributesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        attributesTable.setBackground(PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
        final JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getViewport().add(attributesTable);
        scrollPane.getViewport().setPreferredSize(new Dimension(100, 100));
        panel.add(scrollPane);
        TableColumnModel columnModel = attributesTable.getColumnModel();
        for(int i = 0; i < columnModel.getColumnCount(); i++){
            columnModel.getColumn(i).setCellRenderer(TimeSeriesDisplayUtils.TABLE_CELL_RENDERER);
        }
        return panel;
    }

// -------------------------------------------------------------------------
// Calculation
// -------------------------------------------------------------------------

    public void update(final TimeSeriesArray timeSeries, final long currentTime, final boolean displayUnits, final boolean ignoreDatum) {
        //noinspection ConstantConditions
        if (EventQueue.isDispatchThread() != true)
            throw new IllegalStateException("!EventQueue.isDispatchThread()");
        // Public entry point for a new series or time. The thread check above keeps all table and
        // buffer access on the event dispatch thread.
        calculate(timeSeries, currentTime, displayUnits, ignoreDatum);
    }

    /**
     * Refills the four models in turn. A null series gives empty attribute, rule and threshold
     * tables and a null header with a NaN value in the information table. The columns are then
     * resized.
     */
    private void calculate(final TimeSeriesArray timeSeries, final long currentTime, final boolean displayUnits, final boolean ignoreDatum) {
        // Reads the series header unless there is no series or no info attributes are configured.
        final List<Box<String, String>> attributeInfo = getAttributeInfo(timeSeries, currentTime);
        attributesTableModel.setContent(attributeInfo);
        final List<Box<String, String>> validationRulesInfo = getValidationRulesInfo(timeSeries, currentTime, displayUnits, ignoreDatum);
        validationRulesTableModel.setContent(validationRulesInfo);
        final List<String[]> thresholdsInfo = getThresholdsInfo(timeSeries, currentTime, ignoreDatum);
        thresholdsTableModel.setContent(thresholdsInfo);
        // NaN when there is no series, the series is not scalar, or no sample is found at
        // `currentTime`.
        float currentValue = getCurrentValue(timeSeries, currentTime);
        timeSeriesInformationTableModel.setContent(timeSeries != null ?  timeSeries.getHeader() : null, dateFormat.format(currentTime), currentValue);
        // Resizing runs first. `showSelectedThresholdColumns` then rebuilds the threshold columns
        // from the chooser and resizes that table again.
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
     * Sets each column's preferred width to the widest rendered component among its header and all
     * its cells, plus 10 pixels. For example, a 40-pixel header with a widest cell of 85 gives 95.
     * Every call renders every cell of the table once.
     */
    private static void fitColumnsToContent(JTable table) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            DefaultTableColumnModel columnModel = (DefaultTableColumnModel) table.getColumnModel();
            TableColumn column = columnModel.getColumn(i);
            TableCellRenderer renderer = column.getHeaderRenderer();
            if (renderer == null)
                renderer = table.getTableHeader().getDefaultRenderer();
            // The header renderer is asked for row and column 0 only to measure the header value's
            // preferred width.
            final int headerCellWidth = renderer.getTableCellRendererComponent(
                    table, column.getHeaderValue(),false, false,0,0).getPreferredSize().width;
            int maxWidth = headerCellWidth;
            for (int j = 0; j < table.getRowCount(); j++) {
                maxWidth = Math.max(maxWidth, table.getCellRenderer(j, i).getTableCellRendererComponent(
                        table, table.getValueAt(j, i), false, false, j, i).getPreferredSize().width);
            }
            final int extraSpace = 10;
            column.setPreferredWidth(maxWidth+extraSpace);
        }
    }

    /**
     * Produces name/value rows for the configured info attributes of the series' location, valid
     * at `currentTime`. The result is empty when no attributes are configured or there is no
     * series.
     */
    private List<Box<String, String>> getAttributeInfo(final TimeSeriesArray timeSeries, long currentTime) {
        final ArrayList<Box<String, String>> result = new ArrayList<>();
        if (infoAttributeDefs.isEmpty()) return result;
        if (timeSeries == null) return result;
        final Attributes locationAttributes = ((FewsTimeSeriesHeader) timeSeries.getHeader()).getLocation().getAttributes(currentTime);
        for (final Box<AttributeDef, String> attribute : infoAttributeDefs) {
            final AttributeDef attributeDef = attribute.getObject0();
            final int nrAttributes = locationAttributes.getValueCount(attributeDef);
            // Zero or one value gives a single row from the non-indexed `getText`. An attribute
            // with three values gives three rows that share the same display name.
            if (nrAttributes <= 1) {
                addAttributeInfo(result, attribute, locationAttributes.getText(TaskRunDescriptor.NONE, attributeDef));
                continue;
            }
            for (int i = 0; i < nrAttributes; i++) {
                addAttributeInfo(result, attribute, locationAttributes.getText(TaskRunDescriptor.NONE, attributeDef, i));
            }
        }
        return result;
    }

    /**
     * The row label is the display name paired with the definition, not the definition itself.
     */
    private static void addAttributeInfo(final List<Box<String, String>> result, final Box<AttributeDef, String> attribute, final String value) {
        final String name = attribute.getObject1();
        result.add(new Box<>(name, value));
    }

    /**
     * Returns the sample value at `currentTime`, or NaN when there is no series, the series is not
     * scalar, or `indexOfTime` reports -1.
     */
    private static float getCurrentValue(final TimeSeriesArray timeSeries, final long currentTime) {
         if (timeSeries == null) return Float.NaN;
         if (timeSeries.getType() != TimeSeriesArray.Type.SCALAR) return Float.NaN;
         final int index = timeSeries.indexOfTime(currentTime);
         if (index == -1) return Float.NaN;
         return timeSeries.getValue(index);
     }

    /**
     * Collects the limits of every validation rule set that applies to the header over the period
     * from `currentTime` to `currentTime + 1`. The month is read from the default-time-zone
     * Calendar, which counts January as 0, before the null check on the series.
     */
    @SuppressWarnings("MagicConstant")
    private List<Box<String, String>> getValidationRulesInfo(final TimeSeriesArray timeSeries, final long currentTime, final boolean displayUnits, final boolean ignoreDatum) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        int month = calendar.get(Calendar.MONTH);
        final ArrayList<Box<String, String>> result = new ArrayList<>();
        if (timeSeries == null) return result;
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        final Parameter parameter = header.getParameter();
        final Location location = header.getLocation();
        final Period timePeriod = new Period(currentTime, currentTime+1);
        // Conversion applies only when display units are requested. Extreme limits go through
        // `convert`, while rate, deviation and shift limits are only multiplied by
        // `unitConversionMultiplier`, which is 1 without a conversion.
        final UnitConversion unitConversion = displayUnits ? parameter.getGroup().getDisplayUnitConversion() : null;
        final float unitConversionMultiplier = unitConversion == null ? 1 : unitConversion.getMultiplier();
        // Datum shifting applies only when the header is not in local datum and the caller does
        // not ignore the datum. A missing geo point gives NaN, which later disables the shift.
        final boolean adjustForDatum = !header.isLocalDatum() && !ignoreDatum;
        final GeoPoint geoPoint = location.getGeoPoint(currentTime);
        final double datumZ = geoPoint == null ? Double.NaN : geoPoint.getZ();
        // Each rule set appends rows in a fixed order: extreme values, rates of change, same
        // reading, temporary shift. Matching sets therefore add their groups one after another.
        for (final ValidationRuleSet ruleSet : this.validationRuleSets.getAll(header, timePeriod)) {
            addExtremeValueValidationLimits(result, month, parameter, location, ruleSet, unitConversion, adjustForDatum, datumZ, currentTime);
            addRateOfChangeValidationLimits(result, month, parameter, location, ruleSet, unitConversionMultiplier, currentTime);
            addSameReadingValidationLimits(result, month, parameter, location, ruleSet, unitConversionMultiplier, currentTime);
            addTemporaryShiftValidationLimits(result, month, parameter, location, ruleSet, unitConversionMultiplier, currentTime);
        }
        return result;
    }

    /**
     * Returns the thresholds table rows; an empty list when there is no series or no threshold
     * value set.
     */
    private List<String[]> getThresholdsInfo(final TimeSeriesArray timeSeries, final long currentTime, final boolean ignoreDatum) {
        final List<String[]> result = new ArrayList<>();
        fillThresholdInfo(timeSeries, ignoreDatum, result, currentTime);
        return result;
    }

    /**
     * Appends level, then rate, then max threshold rows; each group is sorted on its own. The
     * formatting precision comes from the display options for this header's parameter, qualifiers,
     * time step regularity and ensemble member.
     */
    private void fillThresholdInfo(final TimeSeriesArray timeSeries, final boolean ignoreDatum, List<String[]> result, long currentTime) {
        if (timeSeries == null) return;
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        final ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
        if (thresholdValueSet == null) return;
        final Location location = header.getLocation();
        final Parameter parameter = header.getParameter();
        final boolean adjustForDatum = !header.isLocalDatum() && !ignoreDatum;
        final GeoPoint geoPoint = location.getGeoPoint(currentTime);
        final double datumZ = geoPoint == null ? Double.NaN : geoPoint.getZ();
        final int precision = displayOptions.getPrecision(
                parameter,
                header.getQualifierSet(),
                header.getTimeStep().isRegular(),
                header.getEnsembleMember());

        addLevelThresholdInfo(result, currentTime, thresholdValueSet, adjustForDatum, datumZ, precision);
        addRateThresholdInfo(result, currentTime, thresholdValueSet, precision);
        addMaxThresholdInfo(result, currentTime, thresholdValueSet, precision);
    }

    /**
     * Rows follow the ten-column layout used by the level rows: type, id, value, label, time span,
     * season, up event, down event, description, comment. Columns that do not apply are shown as
     * "-". Thresholds out of season or with a NaN value are skipped.
     */
    private void addMaxThresholdInfo(List<String[]> result, long currentTime, ThresholdValueSet thresholdValueSet, int precision) {
        List<Box<Float, String[]>> maxThresholdValues = new ArrayList<>();
        int thresholdCount = thresholdValueSet.getMaxThresholdValuesCount();
        for (int i = 0; i < thresholdCount; i++) {
            MaxThresholdValue maxThresholdValue = thresholdValueSet.getMaxThresholdValue(i);
            Season season = maxThresholdValue.getMaxThreshold().getSeason();
            if (season != null && !season.contains(currentTime))
                continue;
            final float value = maxThresholdValue.getValue();
            if (Float.isNaN(value))
                continue;
            String id = maxThresholdValue.getMaxThresholdId();
            String level = TextUtils.format(value, TextUtils.getDecimalSeparator(), precision, precision, buffer);
            String description = maxThresholdValue.getDescription();
            String[] maxThresholdRow = {"Max", id, level, "-", "-", season != null ? season.toString() : "-", "-", "-", description, "-"};
            maxThresholdValues.add(new Box<>(value, maxThresholdRow));
        }
        // Highest value first. `List.sort` is stable, so equal values keep their original index
        // order.
        maxThresholdValues.sort(Comparator.comparing(Box::getObject0, Comparator.reverseOrder()));
        maxThresholdValues.forEach(box -> result.add(box.getObject1()));
    }

    /**
     * Builds one row per in-season rate threshold with a non-NaN value. The comment and both log
     * event columns are always "-" here.
     */
    private void addRateThresholdInfo(List<String[]> result, long currentTime, ThresholdValueSet thresholdValueSet, int precision) {
        List<Box<Float, String[]>> rateValues = new ArrayList<>();
        int thresholdCount = thresholdValueSet.getRateThresholdValuesCount();
        for (int i = 0; i < thresholdCount; i++) {
            RateThresholdValue rateThresholdValue = thresholdValueSet.getRateThresholdValue(i);
            Season season = rateThresholdValue.getRateThreshold().getSeason();
            if (season != null && !season.contains(currentTime))
                continue;
            final float value = rateThresholdValue.getValue();
            if (Float.isNaN(value))
                continue;
            String id = rateThresholdValue.getRateThresholdId();
            long timeSpan = rateThresholdValue.getTimeSpan();
            String description = rateThresholdValue.getDescription();
            String comment = "-";
            String logEventDown = "-";
            String logEventUp = "-";
            String level = TextUtils.format(value, TextUtils.getDecimalSeparator(), precision, precision, buffer);
            // The time span is divided by 1000 before display, so 3600000 is shown as "3600".
            String[] levelThresholdRow = {"Rate", id, level, "-", String.valueOf(timeSpan / 1000L), season != null ? season.toString() : "-", logEventUp, logEventDown, description, comment};
            rateValues.add(new Box<>(value, levelThresholdRow));
        }
        rateValues.sort(Comparator.comparing(Box::getObject0, Comparator.reverseOrder()));
        rateValues.forEach(box -> result.add(box.getObject1()));
    }

    /**
     * Skips out-of-season thresholds, thresholds that depend on the aggregation time span, and NaN
     * values. The remaining ones are read with a time span of 0.
     */
    private void addLevelThresholdInfo(List<String[]> result, long currentTime, ThresholdValueSet thresholdValueSet, boolean adjustForDatum, double datumZ, int precision) {
        List<Box<Float, String[]>> thresholdValues = new ArrayList<>();
        int thresholdCount = thresholdValueSet.getLevelThresholdValuesCount();
        for (int i = 0; i < thresholdCount; i++) {
            LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(i);
            Season season = levelThresholdValue.getLevelThreshold().getSeason();
            if (season != null && !season.contains(currentTime))
                continue;
            String id = levelThresholdValue.getLevelThresholdId();
            if (levelThresholdValue.isAggregationTimeSpanAware())
                continue;
            float value = levelThresholdValue.getValue(0L);
            if (Float.isNaN(value))
                continue;
            // The datum is added before formatting and sorting, so the order reflects the shifted
            // levels. For example, 1.5 with a datum of -2.0 is shown and sorted as -0.5.
            if (adjustForDatum && !Double.isNaN(datumZ))
                value += datumZ;
            String level = TextUtils.format(value, TextUtils.getDecimalSeparator(), precision, precision, buffer);
            String label = getThresholdLabel(levelThresholdValue);

            String logEventUp = levelThresholdValue.getUpActionLogEventTypeId();
            String logEventDown = levelThresholdValue.getDownActionLogEventTypeId();
            String description = levelThresholdValue.getDescription();
            String comment = levelThresholdValue.getComment();
            String[] levelThresholdRow = {"Level", id, level, label, "-", season != null ? season.toString() : "-", logEventUp, logEventDown, description, comment};
            thresholdValues.add(new Box<>(value, levelThresholdRow));
        }
        thresholdValues.sort(Comparator.comparing(Box::getObject0, Comparator.reverseOrder()));
        thresholdValues.forEach(box -> result.add(box.getObject1()));
    }

    /**
     * Uses the first available of the value's own label, the threshold's name, and the value's
     * `toString`.
     */
    private static String getThresholdLabel(final LevelThresholdValue thresholdValue) {
        String label = thresholdValue.getLabel();
        if (label != null) return label;
        label = thresholdValue.getLevelThreshold().getName();
        if (label != null) return label;
        return thresholdValue.toString();
    }

    /**
     * Adds rows for every temporary shift limit set; a null array adds nothing. The rate is scaled
     * by the unit multiplier, while the period is passed through unscaled.
     */
    private static void addTemporaryShiftValidationLimits(List<Box<String, String>> result, int month, Parameter parameter, Location location, ValidationRuleSet ruleSet, float unitConversionMultiplier, long currentTime) {
        final TemporaryShiftValidationLimits[] temporaryShiftValidationLimits = ruleSet.getTemporaryShiftValidationLimits();
        if (temporaryShiftValidationLimits == null) return;
        for (final TemporaryShiftValidationLimits limits : temporaryShiftValidationLimits) {
            addIfAvailable(result, RATE_OF_TEMPORARY_SHIFT, unitConversionMultiplier * limits.getRateOfTemporaryShift(month, parameter, location, currentTime));
            addIfAvailable(result, TEMPORARY_SHIFT_PERIOD, limits.getTemporaryShiftPeriod(month, parameter, location, currentTime));
        }
    }

    /**
     * Adds the period unscaled and the deviation multiplied by the unit multiplier; a null array
     * adds nothing.
     */
    private static void addSameReadingValidationLimits(List<Box<String, String>> result, int month, Parameter parameter, Location location, ValidationRuleSet ruleSet, float unitConversionMultiplier, long currentTime) {
        final SameReadingValidationLimits[] sameReadingValidationLimits = ruleSet.getSameReadingValidationLimits();
        if (sameReadingValidationLimits == null) return;
        for (final SameReadingValidationLimits limits : sameReadingValidationLimits) {
            addIfAvailable(result, SAME_READING_PERIOD, limits.getSameReadingPeriod(month, parameter, location, currentTime));
            float sameReadingDeviation = limits.getSameReadingDeviation(month, parameter, location, currentTime);
            addIfAvailable(result, SAME_READING_DEVIATION, unitConversionMultiplier * sameReadingDeviation);
        }
    }

    /**
     * Both the rate of fall and the rate of rise are multiplied by the unit multiplier for each
     * limit set.
     */
    private static void addRateOfChangeValidationLimits(List<Box<String, String>> result, int month, Parameter parameter, Location location, ValidationRuleSet ruleSet, float unitConversionMultiplier, long currentTime) {
        final RatesOfChangeValidationLimits[] ratesOfChangeValidationLimits = ruleSet.getRatesOfChangeValidationLimits();
        if (ratesOfChangeValidationLimits == null) return;
        for (final RatesOfChangeValidationLimits limits : ratesOfChangeValidationLimits) {
            addIfAvailable(result, RATE_OF_FALL, unitConversionMultiplier * limits.getRateOfFall(month, parameter, location, currentTime));
            addIfAvailable(result, RATE_OF_RISE, unitConversionMultiplier * limits.getRateOfRise(month, parameter, location, currentTime));
        }
    }

    /**
     * Reads the four limits for the month, parameter, location and time. It adds the datum first
     * and then converts units, so a hard max of 5.0 with a datum of 1.2 is converted from 6.2.
     * Rows appear in the order HardMax, SoftMax, SoftMin, HardMin.
     */
    private static void addExtremeValueValidationLimits(List<Box<String, String>> result, int month, Parameter parameter, Location location, ValidationRuleSet ruleSet, UnitConversion unitConversion, boolean adjustForDatum, double datumZ, long currentTime) {
        final ExtremeValuesValidationLimits limits = ruleSet.getExtremeValuesValidationLimits();
        if (limits == null) return;
        float hardMax = limits.getHardMax(month, parameter, location, currentTime);
        float softMax = limits.getSoftMax(month, parameter, location, currentTime);
        float softMin = limits.getSoftMin(month, parameter, location, currentTime);
        float hardMin = limits.getHardMin(month, parameter, location, currentTime);
        if (adjustForDatum && !Double.isNaN(datumZ)) {
            hardMax += datumZ;
            softMax += datumZ;
            softMin += datumZ;
            hardMin += datumZ;
        }
        if (unitConversion == null) {
            addIfAvailable(result, HARD_MAX, hardMax);
            addIfAvailable(result, SOFT_MAX, softMax);
            addIfAvailable(result, SOFT_MIN, softMin);
            addIfAvailable(result, HARD_MIN, hardMin);
        } else {
            addIfAvailable(result, HARD_MAX, unitConversion.convert(hardMax));
            addIfAvailable(result, SOFT_MAX, unitConversion.convert(softMax));
            addIfAvailable(result, SOFT_MIN, unitConversion.convert(softMin));
            addIfAvailable(result, HARD_MIN, unitConversion.convert(hardMin));
        }
    }

    /**
     * Limits that are NaN or infinite produce no row. Values are shown with
     * `String.valueOf(float)` (2.5f gives "2.5"), not with the threshold precision.
     */
    private static void addIfAvailable(final List<Box<String, String>> result, String type, final float value) {
        if (Float.isNaN(value)) return;
        if (Float.isInfinite(value)) return;
        String key = String.format("TimeSeriesInformationPanel.%s", type);
        result.add(new Box<>(MESSAGES.getString(key), String.valueOf(value)));
    }

    /**
     * Persists the panel state read by the constructor. Unchecked column names are joined with
     * ';', which gives an empty string when every column is checked, and that restores all columns
     * next time. The toggle flags are stored negated as "hidden".
     */
    @Override
    public void dispose() {
        final List<CheckBoxListEntry> unselectedItems = columnsList.getUncheckedItems();
        String[] names = Clasz.strings.newArrayFromMapped(unselectedItems, AbstractButton::getText);
        UserSettings.setString("TSD", THRESHOLDS_TABLE_HIDDEN_COLUMNS, TextUtils.join(names, ';'));
        UserSettings.setBoolean("TSD", TIME_SERIES_INFORMATION_TABLE_HIDDEN, !showInfoButton.isSelected());
        UserSettings.setBoolean("TSD", ATTRIBUTES_INFORMATION_TABLE_HIDDEN, !showAttributesButton.isSelected());
        UserSettings.setBoolean("TSD", VALIDATION_RULES_INFORMATION_TABLE_HIDDEN, !showValidationRulesButton.isSelected());
        UserSettings.setBoolean("TSD", THRESHOLD_INFORMATION_TABLE_HIDDEN, !showThresholdButton.isSelected());
        showThresholdColumnsDialog.dispose();
    }

    /**
     * Renders a fresh JLabel for each cell. Text longer than 50 characters is cut to its first 47
     * characters plus "...", 50 in total, and the full text is kept as the tooltip. A null value
     * gives an empty label.
     */
    public static final DefaultTableCellRenderer COMMENT_TABLE_CELL_RENDERER = new DefaultTableCellRenderer() {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            final JLabel label = new JLabel();
            if (value != null) {
                final String string = value.toString();
                label.setToolTipText(string);
                String displayString = string.length() <= 50 ? string : string.substring(0, 47) + "...";
                label.setText(displayString);
            }
            return label;
        }
    };

}

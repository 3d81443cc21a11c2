/*
 * Builds an editor panel for option and switch-option modifiers, with one table per qualifier in
 * which a row picks one of that qualifier's parameters through radio buttons. The host sets the
 * environment, the modifier configuration, the display modifier, the original series and the model
 * time step, then calls run. run applies the current modifier to the originals, groups the
 * parameters by qualifier, and builds and lays out the tables. For switch options each row also
 * holds a date, a value and add and delete icon columns, while a plain option holds one choice
 * that applies over all time. getEditorResult reads the tables back into modifiers and time series
 * sets, and isEdited compares that result, applied to the originals, with the starting state.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries;

import com.l2fprod.common.swing.renderer.DateRenderer;
import com.l2fprod.common.swing.renderer.DefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.fews.castor.OptionModifierComplexType;
import nl.ixvodex.fews.castor.OptionModifierComplexTypeChoice;
import nl.ixvodex.fews.castor.SwitchOptionModifierComplexType;
import nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesFilterComplexType;
import nl.ixvodex.fews.castor.TimeSeriesFilterGroup;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModelTimeStepConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierBaseComplexTypeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.sarreg.DateEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.sarreg.SsarregModifierUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.sarreg.optionmodifier.OptionModifierTableModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.sarreg.switchoption.SwitchOptionDefaultTableModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersCreationUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every setter below must be called before run, because run and the table builders read
 * environment, modifierBaseComplexType, displayTimeSeriesModifier, originalTimeSeriesArrays and
 * timeStep without null checks. getEditorResult and isEdited need the tables that run creates.
 */
public class SarregTimeSeriesEditorPanel extends TimeSeriesEditor
        implements ModelTimeStepConsumer, EnvironmentConsumer, ModifierBaseComplexTypeConsumer {
    private static final Logger log = LogManager.getLogger();
    private DisplayTimeSeriesModifier displayTimeSeriesModifier = null;
    private TimeSeriesArrays originalTimeSeriesArrays = null;
    /**
     * The original series with the incoming display modifier applied. It is the source of the
     * table rows and the baseline that isEdited compares against.
     */
    private TimeSeriesArrays modifierTimeSeriesArrays = null;
    private FewsEnvironment environment = null;
    private TimeStep timeStep = null;
    private ArrayList<Qualifier> qualifiers = null;
    /**
     * Holds one table per entry of qualifiers at the same index. createOptionModifier and
     * createSwitchOptionModifier rely on this pairing to look up parameters for table i.
     */
    private JTablePlus[] ssarregTables = null;
    /**
     * Maps each qualifier to its selectable parameters in display order. A row's radio index
     * counts into this list, so the column renderers, the editors and the result builders must all
     * use the same list.
     */
    private Map<Qualifier, ArrayList<Parameter>> parametersQualifiersMap = null;
    private Set<Parameter> booleanParametersSet = null;
    /**
     * Keyed by qualifier id, this keeps the rows that were selected at the last click outside the
     * delete column. deleteRow uses it because clicking the delete cell can itself change the
     * table selection.
     */
    private final Map<String, int[]> selectedRows = new HashMap<String, int[]>();
    private ModifierBaseComplexType modifierBaseComplexType = null;

    @Override
    public void setModifierBaseComplexType(ModifierBaseComplexType modifierBaseComplexType) {
        this.modifierBaseComplexType = modifierBaseComplexType;
    }

    @Override
    public void setEnvironment(final FewsEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public void setReferenceTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays) {
    }

    @Override
    public void setModelTimeStep(final TimeStep timeStep) {
        this.timeStep = timeStep;
    }

    /**
     * Rebuilds the result from the tables, applies it to the originals and compares each series,
     * by index, with modifierTimeSeriesArrays. Any difference in values or in times counts as an
     * edit. Both collections are assumed to hold the same number of series in the same order.
     */
    @Override
    public boolean isEdited() {
        TimeSeriesEditorResults results = getEditorResult();
        TimeSeriesArrays resultArrays = ModifiersUtil.applyModifiers(
                new DisplayTimeSeriesModifier(displayTimeSeriesModifier.getModifierDescriptor(), results.getModifierType(),
                        results.getTimeSeriesModifiers(), results.getTimeSeriesSets()),
                originalTimeSeriesArrays);
        for (int i = 0; i < resultArrays.size(); i++) {
            if (!Arrays.equals(resultArrays.get(i).toFloatArray(), modifierTimeSeriesArrays.get(i).toFloatArray())) {
                return true;
            } else if (!Arrays.equals(resultArrays.get(i).toTimesArray(), modifierTimeSeriesArrays.get(i).toTimesArray())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A horizontal row of radio buttons, one per parameter id, where the selected position is the
     * parameter index stored in the table cell. getSelectedIndex returns -1 when no button is
     * selected.
     */
    static class RadioButtonPanel extends JPanel {
        private JRadioButton[] buttons;

        RadioButtonPanel(String[] headers) {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            buttons = new JRadioButton[headers.length];
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = new JRadioButton(headers[i]);
                buttons[i].setFocusPainted(false);
                add(buttons[i]);
            }
        }

        void setSelectedIndex(int index) {
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].setSelected(i == index);
            }
        }

        int getSelectedIndex() {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].isSelected()) return i;
            }
            return -1;
        }

        JRadioButton[] getButtons() {
            return buttons;
        }
    }

    /**
     * A single shared panel paints every cell in the column. Each call sets the buttons from the
     * cell's Integer, and any other value leaves the selection the panel last showed.
     */
    private static class RadioButtonRenderer extends RadioButtonPanel
            implements TableCellRenderer {
        private RadioButtonRenderer(String[] components) {
            super(components);
        }

        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int col) {
            if (value instanceof Integer) {
                setSelectedIndex(((Integer) value).intValue());
            }
            return this;
        }
    }

    /**
     * Each editor gets its own panel, whose buttons are placed in a ButtonGroup so that only one
     * can be on. The JCheckBox passed to the superclass only satisfies the DefaultCellEditor
     * constructor, because getTableCellEditorComponent returns the panel instead.
     */
    private class RadioButtonEditor extends DefaultCellEditor
            implements ItemListener {
        private RadioButtonPanel panel;

        private RadioButtonEditor(RadioButtonPanel panel) {
            super(new JCheckBox());
            this.panel = panel;
            ButtonGroup group = new ButtonGroup();
            JRadioButton[] buttons = panel.getButtons();
            for (JRadioButton button : buttons) {
                group.add(button);
                button.addItemListener(this);
            }
        }

        public Component getTableCellEditorComponent(
                JTable table, Object value, boolean isSelected,
                int row, int col) {
            if (value instanceof Integer) {
                panel.setSelectedIndex(((Integer) value).intValue());
            }
            return panel;
        }

        public Object getCellEditorValue() {
            return Integer.valueOf(panel.getSelectedIndex());
        }

        /**
         * Selecting a button commits the edit at once, so one click changes the cell value.
         * DESELECTED events are ignored because the ButtonGroup also fires one for the button that
         * was switched off, and handling it would stop editing twice.
         */
        public void itemStateChanged(ItemEvent ie) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) return;
            super.fireEditingStopped();
            repaint();
        }
    }


    @Override
    public void run() {
        // This must run first, because createTable passes booleanParametersSet to the
        // switch-option table model.
        createTimeSeriesSets();
        //add data to ts if empty
        long time = DateUtils.getTime(2010, 1, 1);
        // For plain options, each empty series gets a single instant aligned to its own time step.
        // The option table model is built from the first row that createRows returns
        // (data.get(0)), so every series needs at least one time to produce a row.
        if (!isSwitchOptionPanel()) {
            for (int i = 0; i < originalTimeSeriesArrays.size(); i++) {
                if (originalTimeSeriesArrays.get(i).isEmpty()) {
                    long nearestTime = originalTimeSeriesArrays.get(i).getTimeStep().nearestTime(time);
                    originalTimeSeriesArrays.get(i).ensurePeriod(new Period(nearestTime, nearestTime));
                }
            }
        }
        //apply modifiers to the displayed timeseries
        modifierTimeSeriesArrays = ModifiersUtil.applyModifiers(displayTimeSeriesModifier, originalTimeSeriesArrays);
        qualifiers = createQualifierList(originalTimeSeriesArrays);
        Collections.sort(qualifiers);
        // With no qualifiers in any header, Qualifier.NONE stands in so that one table is still
        // built. getMatchingTimeSeriesArray then matches on parameter id alone.
        if (qualifiers.isEmpty()) qualifiers.add(Qualifier.NONE);
        parametersQualifiersMap = SsarregModifierUtil.identifySelectableOptionsPerQualifier(originalTimeSeriesArrays);
        //sort parameters
        ArrayList<Parameter> sortedParameters = SsarregModifierUtil.createSortedParameterList(environment.getRegionConfig().getParameters(), modifierBaseComplexType);
        // The parameter lists are reordered to follow the configured parameter order before any
        // table is built, because the radio indices count into these lists.
        SsarregModifierUtil.sortParameters(parametersQualifiersMap, sortedParameters);
        //create tables for qualifiers
        ssarregTables = new JTablePlus[qualifiers.size()];
        for (int i = 0; i < qualifiers.size(); i++) {
            ssarregTables[i] = createTableForQualifier(qualifiers.get(i));
        }
        //visualize the table
        addTableToPanel();
    }

    /**
     * Fills booleanParametersSet, not time series sets. It collects every parameter named in the
     * booleanTimeSeries filter of each choice item. The cast depends on isSwitchOptionPanel, so
     * the configuration object must be a SwitchOptionModifierComplexType or an
     * OptionModifierComplexType. Choice items without a boolean filter add nothing.
     */
    private void createTimeSeriesSets() {
        boolean isSwitchOption = isSwitchOptionPanel();
        RegionParameters parameters = environment.getRegionConfig().getParameters();
        if (isSwitchOption) {
            SwitchOptionModifierComplexType switchOptionModifierComplexType =
                    (SwitchOptionModifierComplexType) modifierBaseComplexType;
            booleanParametersSet = new HashSet<Parameter>();
            SwitchOptionModifierComplexTypeChoice[] switchOptionModifierComplexTypeChoice =
                    switchOptionModifierComplexType.getSwitchOptionModifierComplexTypeChoice();
            for (SwitchOptionModifierComplexTypeChoice switchOptionModifierComplexTypeChoice1 : switchOptionModifierComplexTypeChoice) {
                TimeSeriesFilterComplexType booleanTimeSeries =
                        switchOptionModifierComplexTypeChoice1.getSwitchOptionModifierComplexTypeChoiceItem().getBooleanTimeSeries();
                if (booleanTimeSeries != null)
                    addParameters(booleanTimeSeries.getTimeSeriesFilterGroup(), parameters);
            }
        } else {
            OptionModifierComplexType optionModifierComplexType =
                    (OptionModifierComplexType) modifierBaseComplexType;
            booleanParametersSet = new HashSet<Parameter>();
            OptionModifierComplexTypeChoice[] optionModifierComplexTypeChoice =
                    optionModifierComplexType.getOptionModifierComplexTypeChoice();
            for (OptionModifierComplexTypeChoice singleOptionModifierComplexTypeChoice : optionModifierComplexTypeChoice) {
                TimeSeriesFilterComplexType booleanTimeSeries =
                        singleOptionModifierComplexTypeChoice.getOptionModifierComplexTypeChoiceItem().getBooleanTimeSeries();
                if (booleanTimeSeries != null)
                    addParameters(booleanTimeSeries.getTimeSeriesFilterGroup(), parameters);
            }
        }
    }

    private void addParameters(TimeSeriesFilterGroup timeSeries, RegionParameters parameters) {
        int n = timeSeries.getParameterIdCount();
        for (int i = 0; i < n; i++) {
            String parameterId = timeSeries.getParameterId(i);
            Parameter parameter = parameters.get(parameterId);
            // An unknown parameter id is logged and skipped, so one bad id does not stop the panel
            // from being built.
            if (parameter == null) {
                log.error("Config.Error: Unknown parameter id " + parameterId);
            } else {
                booleanParametersSet.add(parameter);
            }
        }
    }

    private boolean isSwitchOptionPanel() {
        return modifierBaseComplexType instanceof SwitchOptionModifierComplexType;
    }

    private JTablePlus createTableForQualifier(Qualifier qualifier) {
        //create a table with default table settings
        JTablePlus table = createTable(qualifier);
        //make changes to the created table
        customizeParameterColumn(table, qualifier);
        // Only switch-option tables have date, width, row-height and add/delete customisation.
        // Plain option tables only get the radio column.
        if (isSwitchOptionPanel()) {
            customizeDateColumn(table);
            customizeWidthColumn(table, qualifier);
            customizeRowHeight(table);
            customizeDeleteColumn(table);
            customizeAddColumn(table);
        }
        return table;
    }

    private static void customizeDeleteColumn(JTablePlus table) {
        // Model column 4 is the delete column, shown as a centred del.png icon. The -1 check skips
        // tables whose model has no such column.
        int columnViewIndex = table.convertColumnIndexToView(4);
        if (columnViewIndex == -1) return;
        table.getColumnModel().getColumn(columnViewIndex).setCellRenderer(new DefaultCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object o, boolean b, boolean b1, int i, int i1) {
                BufferedImageIcon bufferedImageIcon = IconUtils.getIcon(SarregTimeSeriesEditorPanel.class, "sarreg", "del.png");
                JLabel label = (JLabel) super.getTableCellRendererComponent(table, o, b, b1, i, i1);
                label.setIcon(bufferedImageIcon);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                return label;
            }
        });
    }

    private static void customizeAddColumn(JTablePlus table) {
        // Model column 3 is the add column and gets a centred add.png icon. createTable's mouse
        // listener reacts to clicks on the same model indices, 3 and 4.
        int columnViewIndex = table.convertColumnIndexToView(3);
        if (columnViewIndex == -1) return;
        table.getColumnModel().getColumn(columnViewIndex).setCellRenderer(new DefaultCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object o, boolean b, boolean b1, int i, int i1) {
                BufferedImageIcon bufferedImageIcon = IconUtils.getIcon(SarregTimeSeriesEditorPanel.class, "sarreg", "add.png");
                JLabel label = (JLabel) super.getTableCellRendererComponent(table, o, b, b1, i, i1);
                label.setIcon(bufferedImageIcon);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                return label;
            }
        });
    }

    private static void customizeRowHeight(JTablePlus table) {
        table.setRowHeight(20);
    }

    /**
     * Model column 0 holds the row Date. It is shown in the environment's date format and edited
     * through DateEditor.
     */
    private void customizeDateColumn(JTablePlus table) {
        DateEditor dateEditor = new DateEditor(new JTextField(), table);
        int columnViewIndex = table.convertColumnIndexToView(0);
        if (columnViewIndex == -1) return;
        table.getColumnModel().getColumn(columnViewIndex).setCellRenderer(new DateRenderer(environment.getDateFormat()));
        table.getColumnModel().getColumn(columnViewIndex).setCellEditor(dateEditor);
    }

    /**
     * Auto-resize is turned off so that these preferred widths are kept. The radio column gets 100
     * pixels per parameter, so a qualifier with 3 parameters gets 300 pixels. The other columns
     * are fixed at 140, 60, 50 and 50 pixels.
     */
    private void customizeWidthColumn(JTablePlus table, Qualifier qualifier) {
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        customizeWidth(table, 0, 140);
        customizeWidth(table, 1, 60);
        customizeWidth(table, 2, parametersQualifiersMap.get(qualifier).size() * 100);
        customizeWidth(table, 3, 50);
        customizeWidth(table, 4, 50);
    }

    private static void customizeWidth(JTablePlus table, int column, int size) {
        int viewCol = table.convertColumnIndexToView(column);
        if (viewCol != -1) {
            table.getColumnModel().getColumn(viewCol).setPreferredWidth(size);
        }
    }

    /**
     * The renderer and the editor get separate panels built from the same parameter ids. The
     * editor's buttons are grouped and listened to, and painting with the same panel would disturb
     * an edit in progress.
     */
    private void customizeParameterColumn(JTablePlus table, Qualifier qualifier) {
        ArrayList<Parameter> parameters = parametersQualifiersMap.get(qualifier);
        String[] rendererArray = new String[parameters.size()];
        for (int i = 0; i < parameters.size(); i++) {
            Parameter parameter = parameters.get(i);
            rendererArray[i] = parameter.getId();
        }
        // In switch-option tables the radio column is model column 2. The other branch converts
        // model index 0.
        int col = isSwitchOptionPanel() ? table.convertColumnIndexToView(2) : table.convertColumnIndexToModel(0);
        table.getColumnModel().getColumn(col).setCellRenderer(new RadioButtonRenderer(rendererArray));
        table.getColumnModel().getColumn(col).setCellEditor(new RadioButtonEditor(new RadioButtonPanel(rendererArray)));
    }

    /**
     * Rows come from modifierTimeSeriesArrays, starting at the enabled period's start, so the
     * table shows the currently applied modifier and not the raw originals.
     */
    private JTablePlus createTable(final Qualifier qualifier) {
        //create rows for the table
        ArrayList<Object[]> data = SsarregModifierUtil.createRows(modifierTimeSeriesArrays,
                qualifier, isSwitchOptionPanel(), displayTimeSeriesModifier.getEnabledPeriod().getStartTime(), parametersQualifiersMap);
        //assign the table model to the table
        DefaultTableModel model;
        if (isSwitchOptionPanel())
            model = new SwitchOptionDefaultTableModel(parametersQualifiersMap.get(qualifier), booleanParametersSet, data);
        else {
            model = new OptionModifierTableModel((Integer) (data.get(0))[0]);
        }
        //customize the table
        final JTablePlus ssarregTable = new JTablePlus();
        // A click outside any cell gives -1 for the row or column and is ignored. A click on model
        // column 4 deletes rows. Any other click, including on column 3 after adding a row, stores
        // the current selection for the next delete.
        ssarregTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Point point = e.getPoint();
                int column = ssarregTable.columnAtPoint(point);
                if (column == -1) {
                    return;
                }
                int modelColumn = ssarregTable.convertColumnIndexToModel(column);

                int row = ssarregTable.rowAtPoint(point);
                if (row == -1) return;
                if (modelColumn == 3) {
                    addRow(ssarregTable);
                }
                if (modelColumn == 4) {
                    deleteRow(ssarregTable, qualifier.getId());
                } else {
                    selectedRows.put(qualifier.getId(), ssarregTable.getSelectedRows());
                }
            }
        });
        ssarregTable.setModel(model);
        ssarregTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // This makes the table stop editing when it loses focus, so a typed value is committed
        // before getEditorResult reads the model.
        ssarregTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        return ssarregTable;
    }

    /**
     * Returns false when any row already has exactly this Date in column 0. Column 0 must hold
     * Date objects in every row.
     */
    private static boolean verifyDate(Date date, DefaultTableModel model) {
        for (int i = 0; i < model.getRowCount(); i++) {
            Date valueAt = (Date) model.getValueAt(i, 0);
            if (valueAt.equals(date)) return false;
        }
        return true;
    }

    private void addTableToPanel() {
        setLayout(new BorderLayout());
        JPanel tablePanel = new JPanel();
        // The grid gets one column per qualifier, but only the panels added below appear. Two
        // qualifiers sit side by side in a split pane, and any other count shows only panels[0].
        tablePanel.setLayout(new GridLayout(1, qualifiers.size()));
        JPanel[] panels = new JPanel[ssarregTables.length];
        for (int i = 0; i < ssarregTables.length; i++) {
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            JScrollPane scrollPane = new JScrollPane(ssarregTables[i]);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // Qualifier.NONE gets an empty label instead of a name.
            panel.add(new JLabel(qualifiers.get(i) == Qualifier.NONE ? "" : qualifiers.get(i).getName()), BorderLayout.NORTH);
            panel.add(scrollPane, BorderLayout.CENTER);
            panels[i] = panel;
        }
        if (qualifiers.size() == 2) {
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panels[0], panels[1]);
            JScrollPane componentTabbedPane = new JScrollPane(splitPane);
            componentTabbedPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            add(componentTabbedPane, BorderLayout.CENTER);
        } else {
            add(panels[0], BorderLayout.CENTER);
        }
    }

    /**
     * A new row copies the value and parameter index of a neighbouring row and is dated one model
     * time step later. With an hourly step and a selected row at 10:00, the new row is inserted
     * just below at 11:00 and then selected. If another row already has that date, the insert is
     * refused with a message.
     */
    private void addRow(JTable table) {
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1) {
            Date date = (Date) model.getValueAt(selectedRow, 0);
            Float value = (Float) model.getValueAt(selectedRow, 1);
            Integer parameterIndex = (Integer) model.getValueAt(selectedRow, 2);
            long time = date.getTime() + timeStep.getStepMillis();
            if (!verifyDate(new Date(time), model)) {
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "There is already an entry with date:" +
                        new Date(time) + " created, you cannot enter a new line with this date",
                        "", JOptionPane.ERROR_MESSAGE);
                return;
            }

            model.insertRow(selectedRow + 1,
                    new Object[]{new Date(time), value, parameterIndex});
            table.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);

        } else {
            // With no selection the row is appended after the last row without the duplicate-date
            // check. An empty table gets a row at the modifier period start with value 0 and
            // parameter index 0.
            if (model.getRowCount() > 0) {
                int rowCount = model.getRowCount();
                Date date = (Date) model.getValueAt(rowCount - 1, 0);
                Float value = (Float) model.getValueAt(rowCount - 1, 1);
                Integer parameterIndex = (Integer) model.getValueAt(rowCount - 1, 2);
                long time = date.getTime() + timeStep.getStepMillis();
                model.addRow(new Object[]{new Date(time), value, parameterIndex});
            } else {
                long startTime = displayTimeSeriesModifier.getModifierPeriod().getStartTime();
                model.addRow(new Object[]{new Date(startTime), 0f, 0});
            }
            table.setRowSelectionInterval(model.getRowCount() - 1, model.getRowCount() - 1);
        }
        // The new row is scrolled into view because the insert may land below the visible area.
        table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
    }

    /**
     * Deletes the rows stored at the last non-delete click if the row now selected is one of them.
     * Otherwise it deletes the current selection and clears the stored rows. binarySearch needs a
     * sorted array, and JTable.getSelectedRows returns ascending indices.
     */
    private void deleteRow(JTable table, String qualifierId) {
        int[] selectedRows = this.selectedRows.get(qualifierId);
        int selectedRow = table.getSelectedRow();
        int index = selectedRows != null ? Arrays.binarySearch(selectedRows, selectedRow) : -1;
        if (index < 0) {
            selectedRows = table.getSelectedRows();
            this.selectedRows.put(qualifierId, Clasz.ints.emptyArray());
        }
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        // At least one row must remain, so a delete covering every row is refused.
        if (model.getRowCount() == selectedRows.length) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "Cannot delete all rows, at least one row is required",
                    "", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (selectedRows.length == 0) return;
        // Rows are removed from last to first so that the earlier indices stay valid. For the
        // selection {1, 3}, row 3 is removed and then row 1.
        for (int i = 0, selectedRowsLength = selectedRows.length; i < selectedRowsLength; i++) {
            model.removeRow(selectedRows[selectedRowsLength - 1 - i]);
        }
    }

    /**
     * Collects the distinct qualifiers named in every header, in first-seen order. The ids are
     * looked up in the region configuration, and run sorts the list afterwards.
     */
    private ArrayList<Qualifier> createQualifierList(
            final TimeSeriesArrays timeSeriesArrays) {
        ArrayList<Qualifier> qualifiers = new ArrayList<Qualifier>();
        final int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            for (int j = 0; j < timeSeriesArray.getHeader().getQualifierCount(); j++) {
                String qualifierId = timeSeriesArray.getHeader().getQualifierId(j);
                Qualifier qualifier = environment.getRegionConfig().getQualifiers().get(qualifierId);
                if (!qualifiers.contains(qualifier)) qualifiers.add(qualifier);
            }
        }
        return qualifiers;
    }

    @Override
    public void setModifier(final DisplayTimeSeriesModifier modifier) {
        this.displayTimeSeriesModifier = modifier;
    }

    /**
     * Starts from one empty array per original series, with the same header and time step. The
     * chosen builder fills these arrays, or turns them into sets, so the result has entries in the
     * same order as originalTimeSeriesArrays.
     */
    @Override
    public TimeSeriesEditorResults getEditorResult() {
        TimeSeriesArray[] timeSeriesArray = new TimeSeriesArray[originalTimeSeriesArrays.size()];
        for (int i = 0; i < originalTimeSeriesArrays.size(); i++) {
            TimeSeriesHeader header = originalTimeSeriesArrays.get(i).getHeader();
            timeSeriesArray[i] = new TimeSeriesArray(header, header.getTimeStep());
        }
        if (isSwitchOptionPanel()) {
            return createSwitchOptionModifier(timeSeriesArray);
        } else {
            return createOptionModifier(timeSeriesArray);
        }
    }

    /**
     * Each parameter of each qualifier gets a constant modifier over a period wide enough to cover
     * any run. The parameter chosen in column 2 of the table's first row gets 1, and the others
     * get NaN. With parameters [A, B, C] and index 1, the modifiers are A=NaN, B=1, C=NaN. The
     * sets are added in the same order as the modifiers, so the two arrays stay parallel.
     */
    private TimeSeriesEditorResults createOptionModifier(TimeSeriesArray[] timeSeriesArray) {
        //create a TimeSeriesSets containing all the timeseriessets
        ArrayList<TimeSeriesSet> setList = new ArrayList<TimeSeriesSet>();
        Period period = new Period(DateUtils.YEAR1800, DateUtils.YEAR3000);
        ArrayList<TimeSeriesModifier> modifierList = new ArrayList<TimeSeriesModifier>();
        for (int i = 0; i < qualifiers.size(); i++) {
            Qualifier qualifier = qualifiers.get(i);
            ArrayList<Parameter> parameters = parametersQualifiersMap.get(qualifier);
            Integer selectedParameterIndex = (Integer) ssarregTables[i].getModel().getValueAt(0, 2);
            //loop through the parameters for this qualifier, add them to list
            for (int j = 0; j < parameters.size(); j++) {
                TimeSeriesArray matchingTimeSeriesArray = getMatchingTimeSeriesArray(timeSeriesArray, qualifier, parameters.get(j).getId());
                setList.add(ModifiersCreationUtil.getUniqueTimeSeriesSet(matchingTimeSeriesArray.getHeader()));
                ConstantValueTimeSeriesModifier singleModifier;
                if (j == selectedParameterIndex)
                    singleModifier = new ConstantValueTimeSeriesModifier(period, 1f);
                else singleModifier = new ConstantValueTimeSeriesModifier(period, Float.NaN);
                modifierList.add(singleModifier);
            }
        }
        //create result
        TimeSeriesModifier[] modifiers = modifierList.toArray(new TimeSeriesModifier[modifierList.size()]);
        TimeSeriesSet[] sets = setList.toArray(new TimeSeriesSet[setList.size()]);
        return new TimeSeriesEditorResults(displayTimeSeriesModifier.getModifierEditorType(),
                modifiers, new TimeSeriesSets(sets));
    }

    /**
     * Each row writes its value at its date into the series matching its qualifier and chosen
     * parameter. An empty value cell counts as 1, and any other value is parsed through its string
     * form. Two rows with the same date and parameter write to the same time.
     */
    private TimeSeriesEditorResults createSwitchOptionModifier(TimeSeriesArray[] timeSeriesArray) {
        for (int i = 0; i < qualifiers.size(); i++) {
            Qualifier qualifier = qualifiers.get(i);
            ArrayList<Parameter> parameters = parametersQualifiersMap.get(qualifier);
            //loop through the rows to retrieve the values
            for (int j = 0; j < ssarregTables[i].getRowCount(); j++) {
                int parameterIndex = (Integer) ssarregTables[i].getValueAt(j, 2);
                Parameter parameter = parameters.get(parameterIndex);
                TimeSeriesArray matchingTimeSeriesArray = getMatchingTimeSeriesArray(timeSeriesArray, qualifier, parameter.getId());
                Date date = (Date) ssarregTables[i].getValueAt(j, 0);
                float value;
                Object o = ssarregTables[i].getValueAt(j, 1);
                if (o == null) value = 1;
                else value = Float.parseFloat(String.valueOf(o));
                matchingTimeSeriesArray.put(date.getTime(), value);
            }
        }
        //create modifiers
        ArrayList<TimeSeriesModifier> modifiers = new ArrayList<TimeSeriesModifier>();
        ArrayList<TimeSeriesSet> sets = new ArrayList<TimeSeriesSet>();
        long systemTime = environment.getSystemTime();
        for (TimeSeriesArray timeSeriesArray1 : timeSeriesArray) {
            // A series that no row wrote to gets NaN at the system time, so each series still gets
            // a TimeValue modifier and a set. This keeps the results the same length as the
            // originals.
            if (timeSeriesArray1.isEmpty()) timeSeriesArray1.put(systemTime, Float.NaN);
            TimeValueTimeSeriesModifier singleModifier = new TimeValueTimeSeriesModifier(timeSeriesArray1);
            TimeSeriesHeader header = timeSeriesArray1.getHeader();
            TimeSeriesSet set = ModifiersCreationUtil.getUniqueTimeSeriesSet(header);
            modifiers.add(singleModifier);
            sets.add(set);
        }
        TimeSeriesModifier[] timeSeriesModifiers = modifiers.toArray(new TimeSeriesModifier[modifiers.size()]);
        TimeSeriesSet[] timeSeriesSets = sets.toArray(new TimeSeriesSet[sets.size()]);
        return new TimeSeriesEditorResults(displayTimeSeriesModifier.getModifierEditorType(), timeSeriesModifiers,
                new TimeSeriesSets(timeSeriesSets));
    }

    /**
     * Returns the first array whose parameter id matches and whose qualifier set contains the
     * qualifier id. For Qualifier.NONE, only the parameter id has to match. It returns null when
     * no array matches, and every header must be a FewsTimeSeriesHeader.
     */
    private static TimeSeriesArray getMatchingTimeSeriesArray(TimeSeriesArray[] timeSeriesArrays, Qualifier qualifier, String parameterId) {
        FewsTimeSeriesHeader matchingHeader;
        for (TimeSeriesArray timeSeriesArray : timeSeriesArrays) {
            matchingHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            if (matchingHeader.getParameterId().equals(parameterId)) {
                if (qualifier == Qualifier.NONE) return timeSeriesArray;
                Set<String> headerQualifierSet = matchingHeader.getQualifierSet();
                if (headerQualifierSet.contains(qualifier.getId())) return timeSeriesArray;
            }
        }
        return null;
    }

    @Override
    public void updateOriginalTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, TimeSeriesArrays timeSeriesArrays1) {

    }

    /**
     * Only the first argument is kept, and it becomes the base for run, isEdited and
     * getEditorResult.
     */
    @Override
    public void setOriginalTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, TimeSeriesArrays timeSeriesArrays1) {
        originalTimeSeriesArrays = timeSeriesArrays;
    }

    @Override
    public void setDefaultValueTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays) {

    }

}

/*
 * Supplies the editing component for each cell of a table whose column 0 holds parameter names and
 * whose other columns come in pairs, one pair per parameter set in modifiedParameters.
 * getTableCellEditorComponent records the row and set index in lastRow and lastIndex, then builds
 * a component from the row and value. Rows past the parameter count and curve tables get a button
 * that opens a dialog, plain tables get an inline table editor, booleans a check box, and other
 * values the default text field, optionally with an auto-calibrate button beside it.
 * getCellEditorValue reads back from whatever component that call created, so it must follow it.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.editors.AutoCalibrationEditorDialog;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.editors.GenericTableEditorPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.editors.userdefined.UserDefinedEditorPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParameterPropertiesTableEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.gui.plugin.opendacalibrationdisplay.util.OpenDAModifiersUtil;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.MultipleModuleParameterModifierConfig;
import nl.ixvodex.fews.system.data.config.region.UserDefinedXYEditor;
import nl.ixvodex.util.WindowUtils;

public class MultipleModelParameterCellEditor extends DefaultCellEditor
{
    private final MultipleModuleParameterModifierConfig multipleModuleParameterModifierConfig;
    private JCheckBox checkBox = null;
    private PiModuleParameters[] modifiedParameters = null;
    private ConfigFile[] configFilesNames;
    private Map<ConfigFile, Locations> configFileLocationMapping;
    private PiModuleParameters[] originalParameters = null;

    /**
     * Row and parameter-set index of the cell being edited. Both are -1 until
     * getTableCellEditorComponent first runs, and getCellEditorValue depends on them.
     */
    private int lastRow = -1;
    private int lastIndex = -1;
    /**
     * Set once any dialog for a user-defined editor or curve has been opened; isEdited reports it.
     */
    private boolean edited = false;
    private boolean readOnly = false;
    private ActionListener saveModifierActionListener;
    private boolean isStandAlone;
    /**
     * Created anew for each plain table cell being edited and read back by getCellEditorValue.
     */
    private ParameterPropertiesTableEditor parameterPropertiesTableEditor = null;

    public MultipleModelParameterCellEditor(JTextField textField, MultipleModuleParameterModifierConfig multipleModuleParameterModifierConfig, ConfigFile[] configFilesNames,
                                            Map<ConfigFile, Locations> configFileLocationMapping,
                                            PiModuleParameters[] modifiedParameters,
                                            PiModuleParameters[] originalParameters, boolean readOnly, ActionListener saveModifierActionListener, boolean isStandAlone)
    {
        super(textField);
        this.multipleModuleParameterModifierConfig = multipleModuleParameterModifierConfig;
        this.configFilesNames = configFilesNames;
        this.configFileLocationMapping = configFileLocationMapping;
        this.originalParameters = originalParameters;

        this.modifiedParameters = modifiedParameters;
        this.readOnly = readOnly;
        this.saveModifierActionListener = saveModifierActionListener;
        this.isStandAlone = isStandAlone;
    }

    public boolean isEdited()
    {
        return edited;
    }

    @Override
    public Object getCellEditorValue()
    {
        // Rows past the parameter count are edited in a dialog that is handed modifiedParameters
        // itself, so there is no value to give back to the table.
        if (isUserDefinedEditor(lastRow))
        {
            return null;
        }
        if (modifiedParameters[lastIndex].isBoolean(lastRow))
        {
            return checkBox.isSelected();
        }
        // The parameter id comes from the first original set. It decides between the inline table
        // editor, whose value is returned, and a custom curve editor, which returns null like the
        // user-defined rows.
        String parameterId = originalParameters[0].getParameterId(lastRow);
        if (modifiedParameters[lastIndex].isTable(lastRow))
        {
            if (!multipleModuleParameterModifierConfig.containsCustomTableEditor(parameterId))
            {
                return parameterPropertiesTableEditor.getValue();
            }
            return null;
        }
        return super.getCellEditorValue();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column)
    {
        lastRow = row;
        // each parameter set occupies two columns after the name column
        int localLastIndex = (column - 1) / 2;
        lastIndex = localLastIndex;
        if (isUserDefinedEditor(row))
        {
            // Example: with 10 parameters, row 12 maps to user-defined editor config 2.
            int userDefinedXYEditorIndex = row - modifiedParameters[0].parameterCount();
            final UserDefinedXYEditor userDefinedXYEditorConfig = multipleModuleParameterModifierConfig.getUserDefinedXYEditorConfig(userDefinedXYEditorIndex);
            JButton button = new JButton(userDefinedXYEditorConfig.getXAxisParameterId());
            // The listener uses localLastIndex rather than the lastIndex field. A later click
            // therefore still targets the set this button was made for, even after another cell
            // has been edited.
            button.addActionListener(event ->
            {
                Window window = WindowUtils.findTopWindow();
                Window containingWindow = WindowUtils.getContainingWindow(window);
                final UserDefinedEditorPanel userDefinedEditorFrame = new UserDefinedEditorPanel(containingWindow,
                        userDefinedXYEditorConfig.getXAxisParameterId(), userDefinedXYEditorConfig, modifiedParameters,
                        localLastIndex, originalParameters[localLastIndex], readOnly);
                userDefinedEditorFrame.setVisible(true);
                edited = true;
            });
            return button;
        }

        if (value instanceof GlobalTableComplexType)
        {
            final GlobalTableComplexType globalTableComplexType = (GlobalTableComplexType) value;
            // Column 0 holds the parameter id, which is the key into the config.
            final String valueAt = (String) table.getValueAt(row, 0);

            if (!multipleModuleParameterModifierConfig.containsCustomTableEditor(valueAt))
            {
                // The original value of the same set lets the inline editor show original values
                // next to modified ones.
                int originalParameterIndex = (column - 1) / 2;
                GlobalTableComplexType parameterValue = (GlobalTableComplexType) originalParameters[originalParameterIndex].getParameterValue(
                        row);
                parameterPropertiesTableEditor = new ParameterPropertiesTableEditor();
                parameterPropertiesTableEditor.setOriginalValue(parameterValue);
                parameterPropertiesTableEditor.setShowOriginalValues(true);
                parameterPropertiesTableEditor.setValue(value);
                return parameterPropertiesTableEditor.getCustomEditor();
            }

            JButton button = new JButton("curve");
            button.addActionListener(event ->
            {
                final String xAxisLabel = multipleModuleParameterModifierConfig.getXAxisLabel(valueAt);
                final String yAxisLabel = multipleModuleParameterModifierConfig.getYAxisLabel(valueAt);
                final boolean switchAxis = multipleModuleParameterModifierConfig.getSwitchAxis(valueAt);

                GlobalTableComplexType parameterValue = (GlobalTableComplexType) originalParameters[localLastIndex].getParameterValue(
                        row);
                final GenericTableEditorPanel frame = new GenericTableEditorPanel(
                        WindowUtils.getContainingWindow(WindowUtils.findTopWindow()), valueAt,
                        parameterValue, globalTableComplexType,
                        multipleModuleParameterModifierConfig.getColumnNames(valueAt),
                        xAxisLabel, yAxisLabel, switchAxis, modifiedParameters[localLastIndex], row,
                        readOnly);

                frame.setVisible(true);
                edited = true;
            });
            return button;
        }

        // The column > 0 guard keeps the name column from becoming a check box.
        if (modifiedParameters[localLastIndex].isBoolean(row) && column > 0)
        {
            checkBox = new JCheckBox();
            if ((Boolean) modifiedParameters[localLastIndex].getParameterValue(row))
            {
                checkBox.setSelected(true);
            }
            return checkBox;
        }
        else
        {
            Component editor = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            // The auto-calibrate button is added only in stand-alone mode, when the config names a
            // calibration simulation time series, and for a double in the second column of a pair.
            // For example, column 4 gives set 1 and (4 - 1) % 2 == 1, while column 3 is the first
            // column of that set.
            if (isStandAlone && multipleModuleParameterModifierConfig.getCalibrationSimulationTimeSeries() != null && value instanceof Double && modifiedParameters[localLastIndex].isDouble(row) && (column - 1) % 2 == 1)
            {
                return createAutoCalibrationComponent(editor, (MultipleModelModifierTableModel) table.getModel(),
                        (Double) value, row, column, saveModifierActionListener);
            }
            return editor;
        }
    }

    private JPanel createAutoCalibrationComponent(Component component, MultipleModelModifierTableModel tableModel, double rawParameterValue, int row, int col, ActionListener saveActionListener)
    {
        // Unlike the renderer's copy, this button gets a listener that opens the calibration
        // dialog.
        JButton autoCalibrateButton = OpenDAModifiersUtil.createAutoCalibrateButton(tableModel, row, col);
        autoCalibrateButton.addActionListener(event -> openAutoCalibrationEditor(tableModel, rawParameterValue, row, col, saveActionListener));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(component, BorderLayout.CENTER);
        panel.add(autoCalibrateButton, BorderLayout.EAST);
        return panel;
    }

    private void openAutoCalibrationEditor(MultipleModelModifierTableModel tableModel, double rawParameterValue, int row, int col, ActionListener saveActionListener)
    {
        // Example: col 4 gives set 1. Without attribute modifiers the id is the bare name of
        // configFilesNames[1]; with them it is the id of location 1 among the locations mapped to
        // the first config file.
        int localLastIndex = (col - 1) / 2;
        String configId = multipleModuleParameterModifierConfig.isUseAttributeModifiers() ?
                ((Location) configFileLocationMapping.get(configFilesNames[0]).get(localLastIndex)).getId() : configFilesNames[localLastIndex].getBareName();
        AutoCalibrationEditorDialog autoCalibrationDialog = new AutoCalibrationEditorDialog(WindowUtils.findTopWindow(),
                "Auto Calibration", tableModel, rawParameterValue, row, col, saveActionListener, configId);
        WindowUtils.centerToOwner(autoCalibrationDialog);
        autoCalibrationDialog.setVisible(true);
    }

    /**
     * Rows at or past the first set's parameter count hold user-defined XY editors; that one count
     * is used for all sets.
     */
    private boolean isUserDefinedEditor(int row)
    {
        return row >= modifiedParameters[0].parameterCount();
    }


}

/*
 * Draws the same paired-column parameter table that MultipleModelParameterCellEditor edits,
 * choosing a component for each cell from the row and the value type. Rows past the first set's
 * parameter count show an empty label in column 0 and, in other columns, the JButton the table
 * model supplies as the value. Table values show a "Table" label or a "curve" button, and booleans
 * show a check box. Other values use the default label, with doubles shortened by numberFormat
 * and, in stand-alone calibration mode, given an auto-calibrate button beside them.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.gui.plugin.opendacalibrationdisplay.util.OpenDAModifiersUtil;
import nl.ixvodex.fews.system.data.config.region.MultipleModuleParameterModifierConfig;

/**
 * Cell renderer for a JTable with multiple model parameters
 */
public class MultipleModelParameterCellRenderer extends DefaultTableCellRenderer
{
    private PiModuleParameters[] piModuleParametersList = null;
	/**
	 * Keeps at most three fraction digits and drops trailing zeros: 12.34567 renders as "12.346"
	 * and 2.0 as "2".
	 */
	private final NumberFormat numberFormat = new DecimalFormat("##.###");
    private final MultipleModuleParameterModifierConfig multipleModuleParameterModifierConfig;
    private boolean isStandAlone;

    /**
     * Constructor is to get different pi module parameters from same type of model and preferred column names and column axis from the config
     * @param multipleModuleParameterModifierConfig
     * @param piModuleParametersList
     */
    public MultipleModelParameterCellRenderer(MultipleModuleParameterModifierConfig multipleModuleParameterModifierConfig, PiModuleParameters[] piModuleParametersList, boolean isStandAlone)
    {
        this.piModuleParametersList = piModuleParametersList;
        this.multipleModuleParameterModifierConfig = multipleModuleParameterModifierConfig;
        this.isStandAlone = isStandAlone;
    }

    /**
     * {@inheritDoc}
	 */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                            boolean isSelected, boolean hasFocus, int row, int col)
    {
        if (row >= piModuleParametersList[0].parameterCount())
        {
            if (col == 0)
            {
                return new JLabel("");
            }
            else
            {
                // Values in these cells must be JButtons, or the cast throws ClassCastException.
                return (JButton) value;
            }
        }

        // Each parameter set spans two columns after the name column, so columns 1 and 2 map to
        // set 0 and columns 3 and 4 to set 1.
        int index = (col - 1) / 2;
        PiModuleParameters piModuleParameters = piModuleParametersList[index];
        if (value instanceof GlobalTableComplexType)
        {
            String valueAt = (String) table.getValueAt(row, 0);
            // A table with configured column names is drawn as the "curve" button, otherwise as a
            // plain label.
            if (multipleModuleParameterModifierConfig.getColumnNames(valueAt) == null)
            {
                return new JLabel("Table");
            }
            return new JButton("curve");
        }
        else if (piModuleParameters.isBoolean(row) && col > 0)
        {
            JCheckBox checkBox = new JCheckBox();
            // A null value renders as an unchecked box.
            if (value != null && (Boolean) value)
            {
                checkBox.setSelected(true);
            }
            return checkBox;
        }
        else
        {
            // The type is checked before value is replaced by its formatted string, because the
            // auto-calibration test below still needs it.
            boolean isValueDouble = value instanceof Double;
            if (isValueDouble)
            {
				double doubleValue = (Double) value;
				value = numberFormat.format(doubleValue);
			}

            Component component = super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, col);
            if (isStandAlone && multipleModuleParameterModifierConfig.getCalibrationSimulationTimeSeries() != null && isValueDouble && piModuleParameters.isDouble(row) && (col - 1) % 2 == 1)
            {
                return createAutoCalibrationComponent(component, (MultipleModelModifierTableModel) table.getModel(), row, col);
            }
            return component;
        }
    }

    /**
     * This button only paints, since renderer components receive no clicks; the working button
     * comes from the cell editor once editing starts.
     */
    private static JPanel createAutoCalibrationComponent(Component component, MultipleModelModifierTableModel tableModel, int row, int col)
    {
        JButton autoCalibrateButton = OpenDAModifiersUtil.createAutoCalibrateButton(tableModel, row, col);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(component, BorderLayout.CENTER);
        panel.add(autoCalibrateButton, BorderLayout.EAST);
        return panel;
    }
}

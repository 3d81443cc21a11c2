package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditorUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.TableLayoutUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Cell editor for a table with one row per attribute and one column per location. The editing
 * widget is rebuilt on every edit, based on that row's attribute configuration.
 */
public class LocationsAtHorizontalAxisCellEditor extends DefaultCellEditor {
    private static final int MAX_SIZE_TEXT_FIELD = 256;
    private JComboBox comboBox = null;
    private JCheckBox checkBox = null;
    private JDateChooser dateChooser = null;
    private JTextField textField;

    private AttributeDef lastAttributeDef = null;
    private final SingleModifiableLocationAttributeConfig[] attributeDefs;
    private final Locations locations;
    private final FastDateFormat dateFormat;
    private final TimeStep timeStep;
    private SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = null;


    /**
     * Get the value of the comboBox, checkBox, textField and maybe dateChooser
     *
     * @return the value of the comboBox, checkBox, textField and maybe dateChooser.
     */
    public Object getCellEditorValue() {
        // Only valid after getTableCellEditorComponent has set lastAttributeDef and the widgets
        // for the current cell. Before the first edit this dereferences null.
        return TableLayoutUtil.getCellEditorValue(this.comboBox, this.checkBox, this.dateChooser, this.textField,
                this.lastAttributeDef.getType(), singleModifiableLocationAttributeConfig, MAX_SIZE_TEXT_FIELD);
    }

    /**
     * Creates a cell editor for a specified (table) column
     *
     * @param locations                 List of all locations
     * @param singleModifiableLocationAttributeConfigs the attributesDefs
     * @param dateFormat                date format
     * @param timeStep                  time step
     */
    public LocationsAtHorizontalAxisCellEditor(Locations locations, SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs, FastDateFormat dateFormat,
                                               TimeStep timeStep) {
        // The field given to the superclass is not the one returned for text cells; textField
        // below is.
        super(new JTextField());
        attributeDefs = singleModifiableLocationAttributeConfigs;
        this.locations = locations;
        this.dateFormat = dateFormat;
        this.timeStep = timeStep;

        textField = new JTextField();
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent event) {
                // Once the text holds MAX_SIZE_TEXT_FIELD (256) characters, further typed
                // characters are dropped.
                if (LocationsAtHorizontalAxisCellEditor.this.textField.getText().length() >= MAX_SIZE_TEXT_FIELD) {
                    event.consume();
                }
            }
        });
    }

    /**
     * Creates the table cell editor component for the given parameters
     *
     * @param table
     * @param value
     * @param isSelected
     * @param row
     * @param column
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        // The view row is converted to the model row, which indexes attributeDefs, so sorting the
        // table does not mix up the attributes.
        singleModifiableLocationAttributeConfig = attributeDefs[table.convertRowIndexToModel(row)];
        final AttributeDef attributeDef = this.singleModifiableLocationAttributeConfig.getAttributeDef();
        this.lastAttributeDef = attributeDef;
        
        // Checked first, so a date-time-with-checkbox attribute never gets a combo box, even if it
        // also has selection options.
        if (singleModifiableLocationAttributeConfig.isDateTimeWithCheckBoxAttribute()) {
            return this.createDateChooseWithCheckBox(value);
        }

        // Fixed selection options take precedence over options derived from another attribute and
        // over the attribute type.
        if (singleModifiableLocationAttributeConfig.getSelectionOptions() != null) {
            return this.createComboBox(value, singleModifiableLocationAttributeConfig.getSelectionOptions());
        }
        else if (singleModifiableLocationAttributeConfig.getOptionsLocationsAttribute() != null) {
            // The choices come from another attribute of the location in this column, so they can
            // differ per column. Location i owns model columns 1 + 2i and 2 + 2i.
            ArrayList optionsFromOptionsControllingAttribute = LocationAttributeEditorUtil
                    .getOptionsFromOptionsControllingAttribute(locations.get((table.convertColumnIndexToModel(column) - 1) / 2), singleModifiableLocationAttributeConfig.getOptionsLocationsAttribute());
            return this.createComboBox(value,
                    (String[]) optionsFromOptionsControllingAttribute.toArray(new String[optionsFromOptionsControllingAttribute.size()]));
        }

        // Checkbox
        else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
            // Kept in a field so getCellEditorValue reads the widget that is currently shown.
            checkBox = TableLayoutUtil.createCheckBox(value);
            return checkBox;
        }

        // Dates
        else if (attributeDef.getType() == AttributeDef.Type.DATETIME) {
            dateChooser = TableLayoutUtil.createDateChooser(value, timeStep, dateFormat);
            return dateChooser;
        }

        // TextField
        String textValue;
        textField.setBorder(null);
        if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
            textField.setHorizontalAlignment(SwingConstants.TRAILING);
            // A NaN number starts as an empty field instead of the text "NaN".
            if (((value instanceof Float) && Float.isNaN(((Float) value)))
                    || ((value instanceof Double) && Double.isNaN(((Double) value)))) {
                textValue = "";
            }
            else {
                textValue = (value != null) ? String.valueOf(value) : "";
            }
        }
        else {
            textField.setHorizontalAlignment(SwingConstants.LEADING);
            textValue = (value != null) ? String.valueOf(value) : "";
        }
        textField.setText(textValue);

        return textField;
    }

    /**
     * Creates a panel with a checkbox and a dateChooser
     *
     * @param value the value
     * @return the panel with a checkbox and a dateChooser
     */
    private Component createDateChooseWithCheckBox(Object value) {
        //set checkbox and datechooser
        Box valueBox = (Box) value;
        this.checkBox = new JCheckBox();
        // The value must be a Box holding the Boolean check state in object1 and the time in
        // milliseconds as a Long in object0. Any other value fails the cast.
        this.checkBox.setSelected(((Boolean) ((Box) value).getObject1()));

        // The spinner steps through dates in units of the configured time step.
        SpinnerTimeStepDateModel model = new SpinnerTimeStepDateModel(timeStep);
        FewsSpinnerDateEditor spinnerEditor = new FewsSpinnerDateEditor(model, dateFormat);
        dateChooser = new JDateChooser(null, null, dateFormat.toPattern(), spinnerEditor);
        this.dateChooser.setDate(new Date((Long) valueBox.getObject0()));

        //set panel
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(this.checkBox, BorderLayout.EAST);
        panel.add(this.dateChooser, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Create the combobox
     *
     * @param value   the value
     * @param options all options in the configuration
     * @return the combobox
     */
    private Component createComboBox(Object value, String[] options) {
        //create the combobox
        this.comboBox = new JComboBox(options);

        //select the value
        this.comboBox.setSelectedItem(value);

        // Choosing an item ends the edit at once. The listener is added after the initial
        // selection, so that selection does not stop editing. A new combo box is made per edit, so
        // listeners do not pile up.
        this.comboBox.addActionListener((event) -> LocationsAtHorizontalAxisCellEditor.this.fireEditingStopped());
        return this.comboBox;
    }

}

/*
 * Modal dialog that shows properties as a flat property sheet, lets the user edit them and hands
 * back the edited values. The rows are rebuilt from the given properties whenever the checkbox
 * toggles. While it is checked, values from the last run replace those of matching keys. Callers
 * may set decimals with setNumberOfDecimals, then show the dialog. After it closes, isOkPressed
 * tells whether OK was used, and toNewProperties reads the rows back in their original order.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import com.l2fprod.common.beans.editor.ComboBoxPropertyEditor;
import com.l2fprod.common.propertysheet.DefaultProperty;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertyEditorRegistry;
import com.l2fprod.common.propertysheet.PropertyRendererRegistry;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.gui.plugin.timeseries.table.FloatTableCellRenderer;
import nl.ixvodex.util.IntValueMap;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.SwingUtils;

public class PropertiesEditor extends JDialog {

    private final PropertySheetPanel sheet;
    /**
     * Replaced on each call of setSheetProperties; toNewProperties reads whichever array is
     * current.
     */
    private DefaultProperty[] sheetProperties;
    private boolean okPressed = false;
    /**
     * Maps a property name to its decimals, with -1 meaning none configured. The renderer reads it
     * when rows are drawn, so calls made after construction still take effect.
     */
    private final IntValueMap<String> numberOfDecimals = new IntValueMap<>();

    public PropertiesEditor(Frame owner, Properties properties, Properties lastProperties, boolean useCurrentRunProperty) {
        super(owner, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        sheet = new PropertySheetPanel();
        // flat list mode
        sheet.setMode(0);

        // Set custom renderer registry for properties with a configured number of decimals
        final PropertyRendererRegistry renderer = new PropertyRendererRegistry() {
            @Override
            public synchronized TableCellRenderer getRenderer(Property property) {
                // Names without a setting keep the library's default renderer. A setting of 2
                // fixes both minimum and maximum fraction digits at 2.
                int numberOfDecimals = PropertiesEditor.this.numberOfDecimals.get(property.getName(), -1);
                if (numberOfDecimals == -1) return super.getRenderer(property);
                FloatTableCellRenderer floatTableCellRenderer = new FloatTableCellRenderer();
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setMinimumFractionDigits(numberOfDecimals);
                decimalFormat.setMaximumFractionDigits(numberOfDecimals);
                floatTableCellRenderer.setNumberFormat(decimalFormat);
                return floatTableCellRenderer;
            }
        };
        sheet.getTable().setRendererFactory(renderer);

        setLayout(new BorderLayout());
        add(sheet, BorderLayout.CENTER);

        JCheckBox useCurrentRunPropertyCheckBox = new JCheckBox("Use current approved run properties", useCurrentRunProperty);
        // Toggling rebuilds every row from the original properties, so edits made in the sheet are
        // lost.
        useCurrentRunPropertyCheckBox.addActionListener(e -> setSheetProperties(properties, lastProperties, useCurrentRunPropertyCheckBox.isSelected()));

        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton(e -> {
            // Only OK sets the flag; Cancel and closing the window leave it false.
            this.okPressed = true;
            dispose();
        });
        buttonPanel.addCancelButton(e -> dispose());

        add(SwingUtils.alignVertical(useCurrentRunPropertyCheckBox, buttonPanel), BorderLayout.SOUTH);

        setSheetProperties(properties, lastProperties, useCurrentRunPropertyCheckBox.isSelected());
    }

    private void setSheetProperties(Properties properties, Properties lastProperties, boolean useCurrentRunProperty) {
        sheetProperties = new DefaultProperty[properties.size()];
        PropertyEditorRegistry editorRegistry = (PropertyEditorRegistry) sheet.getEditorFactory();
        int propertiesSize = properties.size();
        for (int i = 0; i < propertiesSize; i++) {
            DefaultProperty property = new DefaultProperty();
            property.setEditable(true);
            String key = properties.getKey(i);
            property.setDisplayName(key);
            property.setName(key);
            property.setType(properties.getType(i).getValueClass());
            Comparable object = properties.getObject(i);
            int lastIndex = lastProperties.indexOf(key);
            property.setValue(object);
            // The combo box is set up before the last-run value is copied. So a copied value
            // replaces the first choice, while the list of choices stays.
            addComboBox(editorRegistry, property);

            // Copy value from the current approved run when requested
            if (useCurrentRunProperty && lastIndex != -1) property.setValue(lastProperties.getObject(lastIndex));
            sheetProperties[i] = property;
        }
        sheet.setProperties(sheetProperties);
    }

    public void setNumberOfDecimals(String propertyName, int numberOfDecimals) {
        this.numberOfDecimals.put(propertyName, numberOfDecimals, -1);
    }

    /**
     * A string value containing '|' becomes a choice list. For example, "fast|slow" shows "fast"
     * with the choices fast and slow.
     */
    private static void addComboBox(PropertyEditorRegistry editorRegistry, DefaultProperty property) {
        Object value = property.getValue();
        if (!(value instanceof String)) return;
        String s = (String) value;
        if (!s.contains("|")) return;

        ComboBoxPropertyEditor comboBoxPropertyEditor = new ComboBoxPropertyEditor();
        String[] split = TextUtils.split(s, '|');
        property.setValue(split[0]);
        comboBoxPropertyEditor.setAvailableValues(split);
        editorRegistry.registerEditor(property, comboBoxPropertyEditor);
    }

    /**
     * Rows keep the input order, so index 0 is still the description row that runWorkflow reads as
     * the task description.
     */
    public Properties toNewProperties() {
        Properties.Builder propertiesBuilder = new Properties.Builder();
        for (DefaultProperty sheetProperty : sheetProperties) {
            propertiesBuilder.addObject(sheetProperty.getName(), (Comparable) sheetProperty.getValue());
        }
        return propertiesBuilder.build();
    }

    public boolean isOkPressed() {
        return okPressed;
    }
}

/*
 * Modal dialog that shows a Properties list as an editable flat property sheet and records whether
 * the user confirmed. Each entry becomes a DefaultProperty keyed by its name and typed by its
 * value class. A String value containing '|' is turned into a combo box of its options. OK sets
 * the flag and disposes the dialog, and Cancel only disposes it. After setVisible returns, a
 * caller checks isOkPressed and then reads the edited values with toNewProperties.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import com.l2fprod.common.beans.editor.ComboBoxPropertyEditor;
import com.l2fprod.common.propertysheet.DefaultProperty;
import com.l2fprod.common.propertysheet.PropertyEditorRegistry;
import com.l2fprod.common.propertysheet.PropertySheet;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JButtonPanel;

public class PropertiesEditor extends JDialog {

    private final DefaultProperty[] sheetProperties;
    /**
     * Stays false unless OK is clicked, so both Cancel and the window close button count as not
     * confirmed.
     */
    private boolean okPressed = false;

    public PropertiesEditor(Frame owner, Properties properties) {
        super(owner, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Slot i holds the property at index i, so toNewProperties returns the entries in their
        // original order.
        sheetProperties = new DefaultProperty[properties.size()];
        PropertySheetPanel propertySheetPanel = new PropertySheetPanel();
        // The cast gives access to per-property editor registration, which addComboBox needs.
        PropertyEditorRegistry registry = (PropertyEditorRegistry) propertySheetPanel.getEditorFactory();
        for (int i = 0, n = properties.size(); i < n; i++) {
            DefaultProperty p = new DefaultProperty();
            p.setEditable(true);
            p.setDisplayName(properties.getKey(i));
            p.setName(properties.getKey(i));
            p.setType(properties.getType(i).getValueClass());
            p.setValue(properties.getObject(i));
            addComboBox(registry, p);

            sheetProperties[i] = p;
        }

        propertySheetPanel.setMode(PropertySheet.VIEW_AS_FLAT_LIST);
        propertySheetPanel.setProperties(sheetProperties);
        this.setLayout(new BorderLayout());
        this.add(propertySheetPanel, BorderLayout.CENTER);
        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton(e -> {
            okPressed = true;
            this.dispose();
        });
        buttonPanel.addCancelButton(e -> this.dispose());
        this.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * For example, "low|mid|high" becomes the value "low" with choices low, mid and high. Values
     * that are not Strings, or have no '|', keep the sheet's default editor.
     */
    private static void addComboBox(PropertyEditorRegistry registry, DefaultProperty p) {
        final Object value = p.getValue();
        if (!(value instanceof String)) return;
        String str = (String)value;
        if (!str.contains("|")) return;
        ComboBoxPropertyEditor comboBoxPropertyEditor = new ComboBoxPropertyEditor();
        String[] split = TextUtils.split(str, '|');
        p.setValue(split[0]);
        comboBoxPropertyEditor.setAvailableValues(split);
        registry.registerEditor(p, comboBoxPropertyEditor);
    }

    public Properties toNewProperties() {
        final Properties.Builder builder = new Properties.Builder();
        for (DefaultProperty sheetProperty : sheetProperties) {
            // Each edited value must be Comparable, or this cast throws.
            builder.addObject(sheetProperty.getName(), (Comparable)sheetProperty.getValue());
        }
        return builder.build();
    }

    public boolean isOkPressed() {
        return okPressed;
    }

}

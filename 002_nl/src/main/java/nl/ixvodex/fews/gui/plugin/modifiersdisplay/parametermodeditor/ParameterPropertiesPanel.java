/*
 * Edits module parameters in a property sheet. The original parameters define which rows exist,
 * and the modified parameters are laid over them as values. Rows come from setOriginalParameters,
 * optionally limited by setVisibleProperties. setParameters supplies the modified values and keeps
 * a snapshot. Before getEditorResult or isEdited read anything, saveProperties rebuilds the
 * modified set from the sheet, keeping only properties the user changed, so the result holds only
 * changes. indexMap links each shown row to its index in the original parameters, so modified
 * values land on the matching row.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertyEditorRegistry;
import com.l2fprod.common.propertysheet.PropertyRendererRegistry;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.awt.BorderLayout;
import java.beans.PropertyEditor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.castor.ModuleParameterModifierComplexType;
import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierBaseComplexTypeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.ParameterEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModuleParameterModifiersUtil;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.util.IntMap;

public class ParameterPropertiesPanel extends ModelParameterEditor implements ModifierBaseComplexTypeConsumer<ModuleParameterModifierComplexType> {

    /**
     * Rebuilt by saveProperties from the sheet, so it holds the values from setParameters only
     * until the first save.
     */
    private ParametersModel modifiedParameters = null;
    /**
     * Snapshot of the values passed to setParameters, compared against by isEdited.
     */
    private ParametersModel originalModifiedParameters = null;
    private PropertySheetPanel propertyPanel;
    /**
     * Defines the rows of the sheet; without it, setParameters shows nothing.
     */
    private ParametersModel originalParameters = null;
    /**
     * An empty list means every original parameter is shown.
     */
    private final List<String> visibleProperties = new ArrayList<String>();
    /**
     * Maps an index found by getIndexOfParameter (parameter id plus group id) to the property
     * shown for it.
     */
    private final IntMap indexMap = new IntMap();
    private ModuleParameterModifierComplexType moduleParameterModifierComplexType = null;

    public void setModifierBaseComplexType(ModuleParameterModifierComplexType obj) {
        moduleParameterModifierComplexType = obj;

        final List requiredModuleParameters = ModuleParameterModifiersUtil.getRequiredModuleParameters(moduleParameterModifierComplexType);

        // With no required parameters, the previous visible list stays, which is initially empty
        // and so shows all parameters.
        if (requiredModuleParameters.isEmpty()) {
            return;
        }

        setVisibleProperties(requiredModuleParameters);

    }

    public void run() {
        //no op
    }

    /**
     * Only new modifiers are changed: their values are replaced by defaults built from the complex
     * type and the current XML. This needs setParameters to have been called first.
     */
    public void setModifier(DisplayParameterModifier modifier) {
        if (modifier.isNewModifier()) {
            String newParams = ModuleParameterModifiersUtil.createDefaultModuleParameters(moduleParameterModifierComplexType,modifiedParameters.getXml());

            setParameters(newParams);


        }
    }

    public ParameterPropertiesPanel() {
        init();
        registerEditors();
        registerRenderers();
    }

    /**
     * Reloads the original rows, then lays the modified values over them, so the filter takes
     * effect at once.
     */
    public void setVisibleProperties(List<String> visibleProperties) {
        this.visibleProperties.clear();
        this.visibleProperties.addAll(visibleProperties);
        loadOriginalProperties();
        loadModifiedProperties();
    }

    public void setEditorType(ModifierType modifierType) {
        super.setEditorType(modifierType);
    }

    private void registerRenderers() {
        ((PropertyRendererRegistry) propertyPanel.getRendererFactory()).registerRenderer(GlobalTableComplexType.class, new ParameterPropertiesTableCellRenderer());
    }

    private void registerEditors() {
        PropertyEditorRegistry editorFactory = (PropertyEditorRegistry) propertyPanel.getEditorFactory();
        final ParameterPropertiesTableEditor parameterPropertiesTableEditor = new ParameterPropertiesTableEditor();
        editorFactory.registerEditor(GlobalTableComplexType.class, parameterPropertiesTableEditor);

        // Numbers are shown through Utils.format and strings pass through unchanged. The same
        // editor is registered for the primitive and the wrapper class so either property type
        // finds it.
        final PropertyEditor doubleEditor = new NumberCellEditor() {
            protected String formatValue(Object value) {
                if (value instanceof Number)
                    return Utils.format(((Number) value).doubleValue());
                else if (value != null && value.getClass() == String.class)
                    return (String) value;
                else
                    return Double.toString((Double) value);
            }
        };
        editorFactory.registerEditor(double.class, doubleEditor);
        editorFactory.registerEditor(Double.class, doubleEditor);

        final PropertyEditor floatEditor = new NumberCellEditor() {
            protected String formatValue(Object value) {
                if (value instanceof Number)
                    return Utils.format(((Number) value).floatValue());
                else if (value != null && value.getClass() == String.class)
                    return (String) value;
                else
                    return Float.toString((Float) value);
            }
        };
        editorFactory.registerEditor(float.class, floatEditor);
        editorFactory.registerEditor(Float.class, floatEditor);

        final PropertyEditor intEditor = new NumberCellEditor() {
            protected String formatValue(Object value) {
                if (value instanceof Number)
                    return Integer.toString(((Number) value).intValue());
                else if (value != null && value.getClass() == String.class)
                    return (String) value;
                else
                    return Integer.toString((Integer) value);
            }
        };
        editorFactory.registerEditor(int.class, intEditor);
        editorFactory.registerEditor(Integer.class, intEditor);

        editorFactory.registerEditor(String.class, new TextCellEditor());
    }

    private void loadOriginalProperties() {

        if (originalParameters != null) {
            List<Property> properties = new ArrayList<Property>();
            // indexMap is rebuilt together with the rows, because the old properties are replaced.
            indexMap.clear();
            for (int i = 0, parametersSize = originalParameters.parameterCount(); i < parametersSize; i++) {
                String parameterId = originalParameters.getParameterId(i);
                if (visibleProperties.isEmpty() || visibleProperties.contains(parameterId)) {
                    String parameterName = originalParameters.getParameterName(i);
                    String parameterDescription = originalParameters.getParameterDescription(i);
                    String groupId = originalParameters.getGroupId(i);
                    Object parameterValue = originalParameters.getParameterValue(i);

                    // The property type is the runtime class of the value, which selects the
                    // editor registered for that class, e.g. a Double value uses the double
                    // editor. The copy, not p, is what is shown and indexed.
                    ParameterProperty p = new ParameterProperty(parameterId, parameterName, parameterDescription, groupId, parameterValue.getClass());
                    p.setValue(originalParameters.getParameterValue(i));
                    ParameterProperty parameterProperty = new ParameterProperty(p);
                    properties.add(parameterProperty);

                    int indexOfParameter = originalParameters.getIndexOfParameter(new String[]{parameterId, groupId});
                    indexMap.put(indexOfParameter, parameterProperty);
                }
            }
            propertyPanel.setProperties(properties.toArray(new Property[properties.size()]));
        }
    }

    /**
     * Needs both parameter sets. Modified entries whose id and group match no original parameter,
     * or whose row is filtered out, are skipped.
     */
    private void loadModifiedProperties() {
        if (modifiedParameters != null && originalParameters != null) {

            for (int i = 0, parametersSize = modifiedParameters.parameterCount(); i < parametersSize; i++) {
                String parameterId = modifiedParameters.getParameterId(i);
                String groupId = modifiedParameters.getGroupId(i);
                int indexOfParameter = originalParameters.getIndexOfParameter(new String[]{parameterId, groupId});
                if (indexOfParameter >= 0) {
                    Property property = (Property) indexMap.get(indexOfParameter);
                    if (property != null) {
                        property.setValue(modifiedParameters.getParameterValue(i));
                    }
                }
            }
        }
    }

    private void init() {
        setLayout(new BorderLayout());
        ExtendedPropertySheetTable table = new ExtendedPropertySheetTable();
        propertyPanel = new PropertySheetPanel(table);
        propertyPanel.setMode(0);
        propertyPanel.setToolBarVisible(true);
        propertyPanel.setDescriptionVisible(true);

        add(propertyPanel, BorderLayout.CENTER);

        JToolBar toolbar = new JToolBar();
        toolbar.setOrientation(SwingConstants.VERTICAL);
        toolbar.setFloatable(false);
    }

    /**
     * Saves the sheet first and then compares with the setParameters snapshot. A different count,
     * an id missing from the snapshot, or an unequal value counts as edited. For example, snapshot
     * {a=1} and sheet a=2 gives true.
     */
    public boolean isEdited() {
        saveProperties();
        if (modifiedParameters.parameterCount() != originalModifiedParameters.parameterCount()) {
            return true;
        }
        for (int i = 0; i < modifiedParameters.parameterCount(); i++) {
            Object modifiedParamValue = modifiedParameters.getParameterValue(i);
            Object originalParamValue = null;
            for (int oi = 0; oi < originalModifiedParameters.parameterCount(); oi++) {
                // The match is by parameter id only, so the first snapshot entry with that id is
                // used whatever its group.
                if (originalModifiedParameters.getParameterId(oi).equals(modifiedParameters.getParameterId(i))) {
                    originalParamValue = originalModifiedParameters.getParameterValue(oi);
                    break;
                }
            }
            if (originalParamValue == null || !modifiedParamValue.equals(originalParamValue)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Replaces the modified set with only the properties that have a value and are marked
     * modified, keeping name, category, display name and description.
     */
    private void saveProperties() {
        modifiedParameters = new PiModuleParameters();
        for (Property property : propertyPanel.getProperties()) {
            if (property.getValue() != null && ((ParameterProperty) property).isModified()) {
                int parameterIndex = modifiedParameters.addParameter(property.getName(), property.getCategory(), property.getDisplayName(), property.getShortDescription());
                modifiedParameters.setParameterValue(parameterIndex, property.getValue());
            }
        }
    }

    /**
     * Parses the same string twice, so the snapshot and the working set are separate objects; a
     * parse failure is rethrown unchecked.
     */
    public void setParameters(final String s) {
        try {
            modifiedParameters = new PiModuleParameters(s);
            originalModifiedParameters = new PiModuleParameters(s);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        loadModifiedProperties();
    }

    /**
     * Parsing replaces all rows; the modified values already held are laid over the new rows
     * again.
     */
    public void setOriginalParameters(String originalParameters) {
        try {
            this.originalParameters = new PiModuleParameters(originalParameters);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        loadOriginalProperties();
        loadModifiedProperties();
    }

    /**
     * Returns null if setParameters was never called; otherwise it returns the XML of the changed
     * parameters only.
     */
    public ParameterEditorResults getEditorResult() {
        if (modifiedParameters == null) {
            return null;
        }
        saveProperties();

        // if empty or only parameters without changed values, return null
        if (modifiedParameters.parameterCount() == 0) {
            return null;
        }
        return new ParameterEditorResults(modifiedParameters.getXml());
    }

}

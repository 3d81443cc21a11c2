/*
 * Edits the modified values of a module's parameters against their original values in a property
 * sheet. setOriginalParameters parses the original XML and builds one row per visible parameter: a
 * child property whose parent keeps the original value. setParameters parses the modified XML and
 * overlays its values onto those rows, matched by parameter id and group. Either call order works,
 * because setOriginalParameters also reapplies modified values and the overlay is skipped until
 * originals exist. saveProperties rebuilds the modified model from rows whose value differs from
 * the original; isEdited and getEditorResult both go through it.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.beans.editor.FloatPropertyEditor;
import com.l2fprod.common.beans.editor.IntegerPropertyEditor;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertyEditorRegistry;
import com.l2fprod.common.propertysheet.PropertyRendererRegistry;
import com.l2fprod.common.propertysheet.PropertySheetPanel;
import com.l2fprod.common.swing.renderer.DefaultCellRenderer;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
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

/**
 * Extended properties panel that can handle tables, retrieve its value as
 * string and handle parameter groups.
 */
public class ParameterPropertiesPanel extends ModelParameterEditor implements ModifierBaseComplexTypeConsumer<ModuleParameterModifierComplexType> {
	
	/**
	 * Current modified values; replaced by a fresh model on every saveProperties call, holding
	 * only parameters that differ from the original.
	 */
	private ParametersModel modifiedParameters = null;
	/**
	 * Snapshot parsed from the same XML as modifiedParameters in setParameters and never rebuilt;
	 * isEdited uses it as the baseline.
	 */
	private ParametersModel originalModifiedParameters = null;
	private PropertySheetPanel propertyPanel;
	/**
	 * Parsed original parameters; every row is created from these, so nothing is shown until
	 * setOriginalParameters has run.
	 */
	private ParametersModel originalParameters = null;
	/**
	 * Parameter ids to show; when empty, all original parameters are shown.
	 */
	private final List<String> visibleProperties = new ArrayList<String>();
	/**
	 * Maps an original-parameter index to its row property. loadOriginalProperties rebuilds it,
	 * and loadModifiedProperties uses it to find the row for a modified value.
	 */
	private final IntMap indexMap = new IntMap();
	
	private ModuleParameterModifierComplexType moduleParameterModifierComplexType = null;
	
	
	@Override
	public void setModifierBaseComplexType(ModuleParameterModifierComplexType moduleParameterModifierComplexType) {
		this.moduleParameterModifierComplexType = moduleParameterModifierComplexType;
		// Restricts the sheet to the required parameters of the modifier type; an empty list
		// leaves the current visibility unchanged.
		List<String> requiredModuleParamsList = 
				ModuleParameterModifiersUtil.getRequiredModuleParameters(this.moduleParameterModifierComplexType);
		if (!requiredModuleParamsList.isEmpty())
			setVisibleProperties(requiredModuleParamsList);
	}
	
	@Override
	public void run() {}
	
	/**
	 * Reads modifiedParameters, so setParameters must have run before a new modifier is passed in;
	 * other modifiers leave the values as they are.
	 */
	@Override
	public void setModifier(DisplayParameterModifier model) {
		//When a new modifier is created, the modifier editor should create a new initial module parameter xml so 
		//the user can see and edit the default values
		if(model.isNewModifier())
			setParameters(ModuleParameterModifiersUtil.createDefaultModuleParameters(moduleParameterModifierComplexType, modifiedParameters.getXml()));
	}

	public ParameterPropertiesPanel() {
		// init must come first, because the editor and renderer registrations read the property
		// sheet it creates.
		init();
		registerEditors();
		registerRenderers();
	}

	private void setVisibleProperties(final List<String> visibleProperties) {
		this.visibleProperties.clear();
		this.visibleProperties.addAll(visibleProperties);
        // Rows are rebuilt from scratch, so the modified values are reapplied right after.
        loadOriginalProperties();
        loadModifiedProperties();
	}

	@Override
	public void setEditorType(final ModifierType modifierType) {
		super.setEditorType(modifierType);
	}

	private void registerRenderers() {        
		final PropertyRendererRegistry rf = (PropertyRendererRegistry)propertyPanel.getRendererFactory();
		rf.registerRenderer(GlobalTableComplexType.class, new ParameterPropertiesTableCellRenderer());
        // Shows null doubles as an empty cell instead of the text "null".
        DefaultCellRenderer specialRendering = new DefaultCellRenderer() {
            @Override
            protected String convertToString(final Object i) {
                if (i == null)
                    return "";
                return String.valueOf(i);
            }
        };
        rf.registerRenderer(double.class, specialRendering);
        rf.registerRenderer(Double.class, specialRendering);
	}

	private void registerEditors() {
		final PropertyEditorRegistry editorFactory = (PropertyEditorRegistry)propertyPanel.getEditorFactory();
		editorFactory.registerEditor(GlobalTableComplexType.class, new ParameterPropertiesTableEditor());
		// One editor instance serves both the primitive and the boxed type; the same pairing is
		// used for float and int below.
		final DoubleValuePropertyEditor e = new DoubleValuePropertyEditor();
		editorFactory.registerEditor(double.class, e);
		editorFactory.registerEditor(Double.class, e);
		final FloatPropertyEditor e1 = new FloatPropertyEditor() {
            @Override
            public Object getValue() {
                final String text = ((JTextField)editor).getText();
                // Blank text gives null instead of being parsed. saveProperties skips null values,
                // so clearing a field drops that parameter from the result.
                return text == null || text.trim().isEmpty() ? null : super.getValue();
            }
        };
		editorFactory.registerEditor(float.class, e1);
		editorFactory.registerEditor(Float.class, e1);
		// Same blank-to-null rule for integers.
		final IntegerPropertyEditor e2 = new IntegerPropertyEditor() {
            @Override
            public Object getValue() {
                final String text = ((JTextField)editor).getText();
                return text == null || text.trim().isEmpty() ? null : super.getValue();
            }
        };
		editorFactory.registerEditor(int.class, e2);
		editorFactory.registerEditor(Integer.class, e2);
		editorFactory.registerEditor(String.class, new TextCellEditor());
	}

	private void loadOriginalProperties() {
		// Does nothing until originals are set; otherwise replaces every row in the sheet.
		if (originalParameters != null){
			List<Property> properties = new ArrayList<Property>();
            indexMap.clear();
			final int parameterCount = originalParameters.parameterCount();
			for (int i = 0; i < parameterCount; i++) {
				final String parameterId = originalParameters.getParameterId(i);
				if (visibleProperties.isEmpty() || visibleProperties.contains(parameterId)) {
					final String parameterName = originalParameters.getParameterName(i);
					final String parameterDesc = originalParameters.getParameterDescription(i);
					final String group = originalParameters.getGroupId(i);
					Object value = originalParameters.getParameterValue(i);
					// The row type is the runtime class of the value, which selects the editor and
					// renderer registered above; for example, a Double value gets
					// DoubleValuePropertyEditor.
					ParameterProperty property = new ParameterProperty(parameterId, parameterName, parameterDesc, group, value.getClass());
					property.setValue(originalParameters.getParameterValue(i));
					// The shown row is a child whose parent keeps the original value; the extra
					// table column and isModified both read that parent.
					ParameterProperty childProperty = new ParameterProperty(property);
                    properties.add(childProperty);
                    // Keyed by the parameter's index in the original model, which
                    // loadModifiedProperties looks up again by id and group.
                    indexMap.put(originalParameters.getIndexOfParameter(new String[]{parameterId, group}), childProperty);
				}
			}
			propertyPanel.setProperties(properties.toArray(new Property[properties.size()]));
		}
	}
	
	private void loadModifiedProperties(){
		if (modifiedParameters == null || originalParameters == null)
			return;
		final int parameterCount = modifiedParameters.parameterCount();
		for (int i = 0; i < parameterCount; i++){
			final String parameterId = modifiedParameters.getParameterId(i);
			final String group = modifiedParameters.getGroupId(i);
			// Matches by id and group; a modified parameter with no original counterpart is
			// ignored, and an index without a row is skipped by the null check.
			int originalParamIdx = originalParameters.getIndexOfParameter(new String[]{parameterId, group});
			if (originalParamIdx >= 0){
				Property property = (Property) indexMap.get(originalParamIdx);
                if (property != null)
                    property.setValue(modifiedParameters.getParameterValue(i));
			}
		}
	}

	private void init() {
        setLayout(new BorderLayout());
		final ExtendedPropertySheetTable table = new ExtendedPropertySheetTable();
		this.propertyPanel = new PropertySheetPanel(table);
		propertyPanel.setMode(0);
		propertyPanel.setToolBarVisible(true);
		propertyPanel.setDescriptionVisible(true);
		add(propertyPanel, BorderLayout.CENTER);

		final JToolBar toolBar = new JToolBar();
		toolBar.setOrientation(SwingConstants.VERTICAL);
		toolBar.setFloatable(false);
	}
    
	@Override
	public boolean isEdited() {
		//this needs to be called first so modifiedParameters gets updated by the editors values
		saveProperties(); 
		// After saving, modifiedParameters holds only values that differ from the originals, so a
		// count change against the snapshot means a parameter was changed or reset.
		if (modifiedParameters.parameterCount() != originalModifiedParameters.parameterCount())
			return true;
		
		// Values are matched by parameter id and group; a parameter missing from
		// the snapshot counts as an edit.
		for (int i=0; i<modifiedParameters.parameterCount(); i++) {
			Object modifiedValue = modifiedParameters.getParameterValue(i);
			Object oridinalValue = null;
			for (int j=0; j<originalModifiedParameters.parameterCount(); j++) {
				final String originalGroup = originalModifiedParameters.getGroupId(j);
				final String modifiedGroup = modifiedParameters.getGroupId(i);
				if (originalModifiedParameters.getParameterId(j).equals(modifiedParameters.getParameterId(i))
						&& (originalGroup == null ? modifiedGroup == null : originalGroup.equals(modifiedGroup))) {
					oridinalValue = originalModifiedParameters.getParameterValue(j);
					break;
				}
			}
			
			// A missing match or a different value means edited; for example, snapshot A=1 and
			// saved A=2 gives true.
			if (oridinalValue == null || !modifiedValue.equals(oridinalValue))
				return true;
		}
		return false;
	}


	private void saveProperties() {
		// Starts from an empty model, so parameters equal to their original value, or with a null
		// value, are not carried over. For example, three rows with only one changed leave a model
		// with one parameter.
		modifiedParameters = new PiModuleParameters();
		for (Property property : propertyPanel.getProperties()) {
			if (property.getValue() == null)
				continue;
			if (((ParameterProperty)property).isModified()){
				// The property name is the parameter id and the category is the group id, matching
				// the argument order of addParameter.
				int paramIdx = modifiedParameters.addParameter(property.getName(), property.getCategory(),property.getDisplayName(), property.getShortDescription());
				modifiedParameters.setParameterValue(paramIdx, property.getValue());
			}
		}
	}

	@Override
	public void setParameters(final String parametersXml) {
		try {
			modifiedParameters = new PiModuleParameters(parametersXml);
			// Parsed a second time, so the snapshot is a separate object from the model that
			// saveProperties later replaces.
			originalModifiedParameters = new PiModuleParameters(parametersXml);
		} catch (IOException e) {
			// Unreadable XML is rethrown unchecked with the same message.
			throw new RuntimeException(e.getMessage(), e);
		}
		loadModifiedProperties();
	}

	@Override
	public void setOriginalParameters(final String parametersXml) {
		final PiModuleParameters originalParameters;
		try {
			originalParameters = new PiModuleParameters(parametersXml);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		this.originalParameters = originalParameters;
		loadOriginalProperties();
		loadModifiedProperties();
	}

	@Override
	public ParameterEditorResults getEditorResult() {
		// No result before setParameters has run.
		if (modifiedParameters == null)
			return null;
		saveProperties();
		// Null also when no parameter differs from its original value, so an unchanged editor
		// produces no XML.
		if (modifiedParameters.parameterCount() == 0)
			return null;
		return new ParameterEditorResults(modifiedParameters.getXml());
	}
}

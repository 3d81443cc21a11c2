/*
 * Edits module parameters in a flat property sheet by comparing a set of original parameters with
 * a set of modified ones, both parsed from XML. setOriginalParameters builds one property per
 * visible original parameter, and each property is a copy of a ParameterProperty that keeps the
 * original value. The modified values are then laid over these properties, matched by id and group
 * id through indexMap. getParameters rebuilds the modified set from the properties whose values
 * differ from the originals and returns it as XML. The visible list, filled from the editor type's
 * filter, limits which originals appear.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.beans.editor.DoublePropertyEditor;
import com.l2fprod.common.beans.editor.FloatPropertyEditor;
import com.l2fprod.common.beans.editor.IntegerPropertyEditor;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertyEditorRegistry;
import com.l2fprod.common.propertysheet.PropertyRendererRegistry;
import com.l2fprod.common.propertysheet.PropertySheetPanel;
import com.l2fprod.common.propertysheet.PropertySheetTable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.castor.ModuleParameterModifierComplexType;
import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModelParameterEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntMap;

public class ParameterPropertiesPanel extends ModelParameterEditor {
	private static Messages messages = Messages.initLanguage( ParameterPropertiesPanel.class.getPackage().getName(),"messages" );

	/**
	 * Null until setParameters runs. While it is null getParameters returns null; otherwise
	 * getParameters replaces it with a freshly built set.
	 */
	private ParametersModel modifiedParameters        = null;
	private PropertySheetPanel propertyPanel;
	private ParametersModel originalParameters        = null;
	private List<String> visibleProperties            = new ArrayList<String>();

	/**
	 * Keep reference to properties to enable to retrieve properties quickly
	 * by their original index of the model parameters.
	 * Key : original index of property
	 * Value : ParameterProperty
	 */
	private IntMap indexMap = new IntMap();



	/**
	 * init must run first, because both registration methods read the editor and renderer
	 * factories of the property panel that init creates.
	 */
	public ParameterPropertiesPanel() {
		init();
		registerEditors();
		registerRenderers();
	}

	/**
	 * List of parameter id's of parameters that should be visible. If the list with visible properties
	 * is empty, all properties will be shown. If a parameter id does not exist, it will be ignored.
	 *
	 * @param visibleProperties  id's of parameters that should be visible
	 */
	public void setVisibleProperties(final List<String> visibleProperties){
		// The ids are copied into this panel's own list, so later changes to the caller's list
		// have no effect. Both loads are rerun so that the sheet and the laid-over values follow
		// the new filter.
		this.visibleProperties.clear();
		this.visibleProperties.addAll(visibleProperties);
		loadOriginalProperties();
		loadModifiedProperties();
	}

	public void setEditorType(ModifierEditorType editorType){
		super.setEditorType(editorType);
		ModuleParameterModifierComplexType moduleParameterModifierComplexType = (ModuleParameterModifierComplexType)editorType.getModifierBaseComplexType();
		ArrayList<String> filterList = new ArrayList<String>();

		// When the modifier has no filter the method returns before touching the visible list, so
		// any earlier filter stays in force.
		if (moduleParameterModifierComplexType.getFilter() == null){
			return;
		}

		// Collects every filtered parameter id, in order, into a new list that is handed to
		// setVisibleProperties.
		for(int i=0; i<moduleParameterModifierComplexType.getFilter().getModuleParameterIdCount();i++){
			filterList.add(moduleParameterModifierComplexType.getFilter().getModuleParameterId(i));
		}

		setVisibleProperties(filterList);

	}
	private void registerRenderers() {
		final PropertyRendererRegistry registry = (PropertyRendererRegistry)propertyPanel.getRendererFactory();
		//Register castor table cell renderer
		registry.registerRenderer(GlobalTableComplexType.class, new CastorTableCellRenderer());
	}


	/**
	 * Registers editors per value type. Table values get the cell editor that opens a table
	 * dialog, numbers get editors that accept blank text, and strings get TextCellEditor.
	 */
	private void registerEditors() {
        final PropertyEditorRegistry registry = (PropertyEditorRegistry)propertyPanel.getEditorFactory();

		registry.registerEditor(GlobalTableComplexType.class, new CastorTableCellEditor());
		//override default editors
		DoublePropertyEditor doubleEditor = new DoublePropertyEditor() {
			// Blank text yields null instead of being parsed; for example "  " trims to length 0
			// and returns null, and saveProperties then leaves that parameter out.
			public Object getValue() {
				String text = ((JTextField)editor).getText();
				if(text == null || text.trim().length()==0)
					return null;
				else
					return super.getValue();
			}
		};
		// The same instance is registered for both the primitive and the wrapper type, so either
		// declared type gets this editor.
		registry.registerEditor(double.class,doubleEditor);
		registry.registerEditor(Double.class,doubleEditor);

		FloatPropertyEditor floatProperyEditor = new FloatPropertyEditor(){
			public Object getValue() {
				String text = ((JTextField)editor).getText();
				if(text == null || text.trim().length()==0)
					return null;
				else
					return super.getValue();
			}
		};
		registry.registerEditor(float.class,floatProperyEditor);

		registry.registerEditor(Float.class,floatProperyEditor);

		IntegerPropertyEditor intProperty = new IntegerPropertyEditor(){
			public Object getValue() {
				String text = ((JTextField)editor).getText();
				if(text == null || text.trim().length()==0)
					return null;
				else
					return super.getValue();
			}
		};
		registry.registerEditor(int.class,intProperty);
		registry.registerEditor(Integer.class,intProperty);
		
		//For string values.. show small enter box. (Only one row in editor);
		registry.registerEditor(String.class, new TextCellEditor());
	}


	/**
	 * Does nothing until originalParameters is set; otherwise it rebuilds indexMap and the
	 * property list from scratch.
	 */
	private void loadOriginalProperties() {
		if(originalParameters!=null) {
			List<Property> properties = new ArrayList<Property>();
			indexMap.clear();
			for(int i=0, n=originalParameters.parameterCount(); i<n; i++) {
				String id = originalParameters.getParameterId(i);
				// A filtered-out parameter gets no property and no indexMap entry, so
				// loadModifiedProperties skips its modified value.
				if (visibleProperties.size() <= 0 || visibleProperties.contains(id)) {
					String name = originalParameters.getParameterName(i);
					String descr = originalParameters.getParameterDescription(i);
					String groupId = originalParameters.getGroupId(i);
					Object value = originalParameters.getParameterValue(i);
					// The property type is taken from the runtime class of the value, so the
					// registries pick the editor and renderer by that class.
					ParameterProperty originalTemp = new ParameterProperty(id,name,descr,groupId,value.getClass() );
                    //Set the original value as value
					originalTemp.setValue(originalParameters.getParameterValue(i));
					// The sheet holds a copy that points back to originalTemp. Edits change only
					// the copy, which is how isModified tells changed values apart.
					ParameterProperty temp = new ParameterProperty(originalTemp);
					properties.add(temp);
					// Keyed by the index that getIndexOfParameter returns for the id and group id.
					// loadModifiedProperties uses the same lookup, so both sides agree on the key.
					indexMap.put(originalParameters.getIndexOfParameter(new String [] {id, groupId}), temp);
				}
			}
			propertyPanel.setProperties(properties.toArray(new Property[properties.size()]));
		}
	}


	/**
	 * Needs both parameter sets, so setParameters and setOriginalParameters may be called in
	 * either order; whichever comes second applies the modified values.
	 */
	private void loadModifiedProperties() {
		if(modifiedParameters != null && originalParameters != null) {
			Object value;
			Property property;
			for(int i=0, n=modifiedParameters.parameterCount(); i<n; i++) {
				String id = modifiedParameters.getParameterId(i);
				String groupId = modifiedParameters.getGroupId(i);
				// Example: a modified parameter with id "a" in group "g" whose original index is 3
				// sets the value of indexMap entry 3. An index of -1, or no entry because the
				// parameter was filtered out, is skipped.
				int index = originalParameters.getIndexOfParameter(new String [] {id, groupId});
				if(index >= 0) {
					property = (Property)indexMap.get(index);
					if(property!=null) {
						value = modifiedParameters.getParameterValue(i);
						property.setValue(value);
					}
				}
			}
		}
	}


	private void init() {
		setLayout(new BorderLayout());
        final PropertySheetTable table = new ExtendedPropertySheetTable();
		propertyPanel = new PropertySheetPanel(table);
		// Flat-list mode shows the properties in one list instead of grouping them by category.
		propertyPanel.setMode(PropertySheetPanel.VIEW_AS_FLAT_LIST);
		propertyPanel.setToolBarVisible(true);
		propertyPanel.setDescriptionVisible(true);
        add(propertyPanel, BorderLayout.CENTER);
        
        //Button bar
        JToolBar toolBar = new JToolBar();
        toolBar.setOrientation(SwingConstants.VERTICAL);
        toolBar.setFloatable(false);
	}


	/**
	 * Starts from an empty parameter set, so only properties with a non-null value that differs
	 * from the original are kept. Unchanged values and cleared values are dropped.
	 */
	private void saveProperties() {
		this.modifiedParameters = new PiModuleParameters();
		for(Property property : propertyPanel.getProperties()) {
			if(property.getValue() != null && ((ParameterProperty)property).isModified()) {
				// Maps property fields back to parameter fields: the name is the id, the category
				// is the group id, the display name is the name and the short description is the
				// description.
				int index = modifiedParameters.addParameter(property.getName(), property.getCategory(),
						property.getDisplayName(), property.getShortDescription());
				modifiedParameters.setParameterValue(index, property.getValue());
			}
		}
	}


	/**
	 * Standalone demo that loads pi_modelparameters.xml from beside this class, shows the panel in
	 * a centred modal dialog and reads the parameters after the dialog closes.
	 */
	public static void main(String[] args) throws IOException {
		JDialog dialog = new JDialog(JOptionPane.getRootFrame(), "Parameter properties", true);
		dialog.setSize(400,400);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		Container content = dialog.getContentPane();
		ParameterPropertiesPanel p = new ParameterPropertiesPanel();
        content.setLayout(new BorderLayout());
		content.add(p, BorderLayout.CENTER);
		URL file = ParameterPropertiesPanel.class.getResource("pi_modelparameters.xml");
		String xml = FileUtils.readText(file.getFile());
		p.setOriginalParameters(xml);
		dialog.toFront();
		Dimension screenSize = dialog.getToolkit().getScreenSize();
		Rectangle rec = dialog.getBounds();
		// Centres the dialog; for example, a 1920×1080 screen and the 400×400 dialog give the
		// location (760, 340).
		dialog.setLocation((screenSize.width - rec.width) / 2, (screenSize.height - rec.height) / 2);
		dialog.setVisible(true);
		p.getParameters();
	}


	/**
	 * Parse failures surface as a RuntimeException that wraps the IOException. The modified values
	 * only show once original parameters are also set.
	 */
	public void setParameters(String parametersXml) {
		ParametersModel parms;
		try {
			parms = new PiModuleParameters(parametersXml);
		}
		catch(IOException ioe) {
			throw new RuntimeException(ioe.getMessage(),ioe);
		}
		this.modifiedParameters = parms;
		loadModifiedProperties();
	}


	/**
	 * Rebuilds the sheet from the new originals, then reapplies any modified set that is already
	 * stored.
	 */
	public void setOriginalParameters(String parametersXml) {
		ParametersModel parms;
		try {
			parms = new PiModuleParameters(parametersXml);
		}
		catch(IOException ioe) {
			throw new RuntimeException(ioe.getMessage(),ioe);
		}
		this.originalParameters = parms;
		loadOriginalProperties();
		loadModifiedProperties();
	}


	/**
	 * Returns null until setParameters has been called; otherwise the modified set is rebuilt from
	 * the sheet before it is serialised.
	 */
	public String getParameters() {
		if(this.modifiedParameters == null)
			return null;
		saveProperties();
		return modifiedParameters.getXml();
	}
}

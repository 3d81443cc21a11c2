/*
 * Shows the parameters parsed from one module parameter XML in a property sheet, one row per
 * parameter. Table values are rendered as fixed text and opened through TablePropertyViewer.
 * Unlike ParameterPropertiesPanel, rows have no parent property and no original values are
 * compared. If the XML cannot be read, the error is logged and the sheet stays empty.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertyEditorRegistry;
import com.l2fprod.common.propertysheet.PropertyRendererRegistry;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Properties panel that shows the parameters of a module parameter xml,
 * including tables.
 */
public class ParameterPropertiesViewPanel extends JPanel {

	private static final Logger log = LogManager.getLogger(); 
	public ParameterPropertiesViewPanel(final String modifierParameterXml) {
        setLayout(new BorderLayout());
		final PropertySheetPanel propertyPanel = new PropertySheetPanel();
		propertyPanel.setMode(1);
		propertyPanel.setToolBarVisible(true);
		propertyPanel.setDescriptionVisible(true);
		add(propertyPanel, BorderLayout.CENTER);

		final JToolBar toolBar = new JToolBar();
		toolBar.setOrientation(SwingConstants.VERTICAL);
		toolBar.setFloatable(false);
		
		// Registers the table renderer and editor on this sheet only; other types keep the sheet's
		// defaults.
		customize(propertyPanel);
		
		ParametersModel parametersModel;
		try {
			parametersModel = new PiModuleParameters(modifierParameterXml);
		} catch (IOException ex) {
			log.error(ex);
			return;
		}
	
		List<Property> properties = new ArrayList<Property>();
		final int parameterCount = parametersModel.parameterCount();
		for (int i = 0; i < parameterCount; i++) {
			Object value = parametersModel.getParameterValue(i);
			// The row type is the value's runtime class, which picks the renderer and editor; id,
			// name, description and group come from the same index.
			ParameterProperty property = new ParameterProperty(parametersModel.getParameterId(i), 
					parametersModel.getParameterName(i),
					parametersModel.getParameterDescription(i), 
					parametersModel.getGroupId(i), 
					value.getClass());
			property.setValue(parametersModel.getParameterValue(i));
			properties.add(property);
		}
		// Replaces the sheet's rows in one call, in model order.
		propertyPanel.setProperties(properties.toArray(new Property[properties.size()]));
	}

	private static void customize(final PropertySheetPanel propertyPanel) {
		final PropertyRendererRegistry rendererRegistry = (PropertyRendererRegistry)propertyPanel.getRendererFactory();
		rendererRegistry.registerRenderer(GlobalTableComplexType.class, new ParameterPropertiesTableCellRenderer());
		final PropertyEditorRegistry editorFactory = (PropertyEditorRegistry)propertyPanel.getEditorFactory();
		editorFactory.registerEditor(GlobalTableComplexType.class, new TablePropertyViewer());
	}
}

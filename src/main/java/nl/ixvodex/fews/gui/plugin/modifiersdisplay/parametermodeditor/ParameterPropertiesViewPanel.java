/*
 * Shows one set of module parameters, parsed from XML in the constructor, in a property sheet
 * grouped by category. Each parameter becomes a ParameterProperty with no original, so none of
 * them reports itself as modified. Table-valued parameters are shown by their class name and are
 * opened with TablePropertyVieuwer.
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

import org.apache.log4j.Logger;

/**
 *  Panel for viewing module parameters in a property sheet.
 */
public class ParameterPropertiesViewPanel extends JPanel {
    private static final Logger log = Logger.getLogger(ParameterPropertiesViewPanel.class);

    public ParameterPropertiesViewPanel(String xml) {
        setLayout(new BorderLayout());

        PropertySheetPanel propertyPanel = new PropertySheetPanel();
        propertyPanel.setMode(PropertySheetPanel.VIEW_AS_CATEGORIES);
        propertyPanel.setToolBarVisible(true);
        propertyPanel.setDescriptionVisible(true);
        add(propertyPanel, BorderLayout.CENTER);

        JToolBar toolBar = new JToolBar();
        toolBar.setOrientation(SwingConstants.VERTICAL);
        toolBar.setFloatable(false);
        
        customize(propertyPanel);
        
        ParametersModel parameters;
		// When the XML cannot be parsed, the error is logged and the constructor returns, leaving
		// the sheet empty.
		try {
			parameters = new PiModuleParameters(xml);
		} catch (IOException e) {
			log.error(e.getMessage(),e);
			return;
		}
        List<Property> properties = new ArrayList<Property>();
        for(int i=0, n=parameters.parameterCount(); i<n; i++) {
            Object value = parameters.getParameterValue(i);
            // The property type comes from the value's runtime class, and that class selects the
            // renderer and editor registered for it.
            ParameterProperty temp = new ParameterProperty(
                    parameters.getParameterId(i),
                    parameters         .getParameterName(i),
                    parameters         .getParameterDescription(i),
                    parameters         .getGroupId(i), value.getClass()  );
            temp.setValue(parameters.getParameterValue(i));
            properties.add(temp);
        }
        propertyPanel.setProperties(properties.toArray(new Property[properties.size()]));

    }

    /**
     * Table values render as their class's simple name, or as empty text when null, and are edited
     * with TablePropertyVieuwer instead of the default editor.
     */
    private void customize( PropertySheetPanel propertyPanel ) {
        final PropertyRendererRegistry registry = (PropertyRendererRegistry)propertyPanel.getRendererFactory();
        registry.registerRenderer(GlobalTableComplexType.class,new CastorTableCellRenderer() );
        
        final PropertyEditorRegistry editorRegistry = (PropertyEditorRegistry)propertyPanel.getEditorFactory();
        editorRegistry.registerEditor(GlobalTableComplexType.class, new TablePropertyVieuwer());
        
	}
}

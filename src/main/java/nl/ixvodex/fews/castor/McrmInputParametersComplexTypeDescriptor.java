/*
 * Maps McrmInputParametersComplexType to and from XML for Castor, as the element
 * McrmInputParametersComplexType in the fews namespace. The constructor registers two
 * single-valued child elements, hindcastParameters and forecastParameters. Each holds a nested
 * object whose own fields are described by the matching hindcast and forecast descriptor classes
 * in this package. The overrides report fixed name, namespace and class, and null for access mode,
 * parent and identity.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for McrmInputParametersComplexType: hindcastParameters, forecastParameters, in the fews namespace (name is an attribute, the others
 * elements). Written for the MCRM configuration, whose castor class had no descriptor.
 */
public class McrmInputParametersComplexTypeDescriptor extends XMLClassDescriptorImpl {
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "McrmInputParametersComplexType";
    private XMLFieldDescriptor identity;

    public McrmInputParametersComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl idField;
        // Registered first, so hindcastParameters comes before forecastParameters in the sequence
        // handed to Castor.
        idField = new XMLFieldDescriptorImpl(McrmInputHindcastParametersComplexType.class, "_hindcastParameters", "hindcastParameters", NodeType.Element);
        // The constructor reference gives the handler a way to create an empty
        // McrmInputHindcastParametersComplexType. Unlike the String fields, the nested fields are
        // not flagged immutable.
        idField.setHandler(new XmlFieldGetterSetterNewInstance(McrmInputParametersComplexType::getHindcastParameters, McrmInputParametersComplexType::setHindcastParameters, McrmInputHindcastParametersComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // The class given here must match the return type of getForecastParameters, or the handler
        // and descriptor disagree on the child's type.
        idField = new XMLFieldDescriptorImpl(McrmInputForecastParametersComplexType.class, "_forecastParameters", "forecastParameters", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(McrmInputParametersComplexType::getForecastParameters, McrmInputParametersComplexType::setForecastParameters, McrmInputForecastParametersComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        // Set on the same idField just registered, after which the constructor ends; no required
        // flag or occurrence bounds are set.
        idField.setValidator(new FieldValidator());
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned here, so this returns null.
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        // Both getter and setter pairs used in the constructor belong to this class.
        return McrmInputParametersComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return this.nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // XMLClassDescriptorImpl implements TypeValidator, so the descriptor serves as the
        // validator for its own class.
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}

/*
 * Maps OutputParameters to two optional child elements, hindcastParameters and forecastParameters,
 * in the fews namespace. Each field descriptor binds an element name to the bean's getter and
 * setter references, plus a constructor reference. That reference builds a fresh MCRM parameters
 * object when its element is read. The overridden getters report a fixed namespace URI and XML
 * name, while the prefix and identity are left null.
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
 * Castor descriptor for OutputParameters: hindcastParameters, forecastParameters, in the fews namespace (name is an attribute, the others
 * elements). Written for the MCRM configuration, whose castor class had no descriptor.
 */
public class OutputParametersDescriptor extends XMLClassDescriptorImpl {
    /**
     * Nothing in this class assigns nsPrefix, so getNameSpacePrefix returns null and no fixed
     * prefix is requested when marshalling.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "OutputParameters";
    /**
     * Never assigned in this class, so getIdentity returns null and the class has no identity
     * field.
     */
    private XMLFieldDescriptor identity;

    public OutputParametersDescriptor() {
        super();
        XMLFieldDescriptorImpl idField;
        idField = new XMLFieldDescriptorImpl(McrmOutputHindcastParametersComplexType.class, "_hindcastParameters", "hindcastParameters", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(OutputParameters::getHindcastParameters, OutputParameters::setHindcastParameters, McrmOutputHindcastParametersComplexType::new));
        // The namespace literal repeats nsURI; keep the two in step if the namespace changes.
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        // Neither field calls setRequired or sets a minimum, so either element may be absent.
        idField.setValidator(new FieldValidator());
        // Reassigning idField does not affect the hindcast descriptor, which addFieldDescriptor
        // has already registered.
        idField = new XMLFieldDescriptorImpl(McrmOutputForecastParametersComplexType.class, "_forecastParameters", "forecastParameters", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(OutputParameters::getForecastParameters, OutputParameters::setForecastParameters, McrmOutputForecastParametersComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Null means there is no parent class descriptor.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        return OutputParameters.class;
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
        // Returning this makes the descriptor's own field validators the ones used for
        // OutputParameters.
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}

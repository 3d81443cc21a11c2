/*
 * Describes to Castor how an OpenSpatialDisplayComplexType maps to XML: a required title element
 * followed by a required gridPlot element in the fews namespace. The title is a validated string;
 * gridPlot is a nested GridPlotReferenceComplexType that the handler creates through its
 * constructor during unmarshalling. The getters report class, namespace and element name to the
 * marshaller and validator.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 *                     Definition of the map to show in a spatial display.
 *                 
 */
public class OpenSpatialDisplayComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "OpenSpatialDisplayComplexType";
    private XMLFieldDescriptor identity;

    public OpenSpatialDisplayComplexTypeDescriptor() {
        // A sequence means title must come before gridPlot.
        setCompositorAsSequence();
        Object unused = null;
        Object unused_0 = null;
        Object unused_1 = null;
        XMLFieldDescriptorImpl fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_title", "title", NodeType.Element);
        // The String value is flagged immutable, so the setter is given a whole new value rather
        // than an object changed in place.
        fieldDescriptor.setImmutable(true);
        XmlFieldGetterSetter handler = new XmlFieldGetterSetter(OpenSpatialDisplayComplexType::getTitle, OpenSpatialDisplayComplexType::setTitle);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        FieldValidator fieldDescriptorValidator = new FieldValidator();
        fieldDescriptorValidator.setMinOccurs(1);
        StringValidator typeValidator = new StringValidator();
        // An empty title "" fails; a single space " " passes, since whitespace is preserved and no
        // pattern is set.
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldDescriptorValidator.setValidator(typeValidator);
        fieldDescriptor.setValidator(fieldDescriptorValidator);

        XMLFieldDescriptorImpl fieldDescriptor_0 = new XMLFieldDescriptorImpl(GridPlotReferenceComplexType.class, "_gridPlot", "gridPlot", NodeType.Element);
        // The GridPlotReferenceComplexType constructor supplies the child object; the setter then
        // stores it on the parent.
        XmlFieldGetterSetterNewInstance handler_0 = new XmlFieldGetterSetterNewInstance(OpenSpatialDisplayComplexType::getGridPlot, OpenSpatialDisplayComplexType::setGridPlot, GridPlotReferenceComplexType::new);
        fieldDescriptor_0.setHandler(handler_0);
        fieldDescriptor_0.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required with minOccurs 1, so an instance without a gridPlot fails validate and isValid
        // returns false.
        fieldDescriptor_0.setRequired(true);
        fieldDescriptor_0.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor_0);

        FieldValidator fieldDescriptorValidator_0 = new FieldValidator();
        fieldDescriptorValidator_0.setMinOccurs(1);
        fieldDescriptor_0.setValidator(fieldDescriptorValidator_0);

    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned here, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return OpenSpatialDisplayComplexType.class;
    }

    /**
     * nsPrefix is never set, so no prefix is reported and this returns null.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor serves as its own type validator, which applies the field validators set in
     * the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}

package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ErrorModelParametersComplexTypeDescriptor.
 */
public class ErrorModelParametersComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ErrorModelParametersComplexType";
    private XMLFieldDescriptor identity;

    /**
     * <p>Constructor ErrorModelParametersComplexTypeDescriptor.</p>
     */
    public ErrorModelParametersComplexTypeDescriptor() {
        // A sequence holding a single repeated parameter element.
        setCompositorAsSequence();
        FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _parameterList
        XMLFieldDescriptorImpl descriptor35 = new XMLFieldDescriptorImpl(ErrorModelParameterComplexType.class,
                "_parameterList",
                "parameter",
                NodeType.Element);
        // For each parameter element read, a new ErrorModelParameterComplexType is created through
        // its constructor and passed to addParameter. When writing, getParameter supplies the
        // items.
        descriptor35.setHandler(new XmlListFieldHandler<ErrorModelParametersComplexType, ErrorModelParameterComplexType>(ErrorModelParametersComplexType::getParameter,
                ErrorModelParametersComplexType::addParameter, ErrorModelParameterComplexType::new));
        // Elements are qualified with the same namespace as nsURI.
        descriptor35.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required and multivalued, with minOccurs 1 below, so at least one parameter must be
        // present. No maxOccurs is set here.
        descriptor35.setRequired(true);
        descriptor35.setMultivalued(true);
        addFieldDescriptor(descriptor35);

        //-- validation code for: _parameterList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        descriptor35.setValidator(fieldValidator);
    }

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor.
     */
    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity FieldDescriptor.
     */
    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned, so this returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Class to which this descriptor applies.
     */
    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ErrorModelParametersComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // Validation comes from the field validator set in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName() {
        return xmlName;
    }

}

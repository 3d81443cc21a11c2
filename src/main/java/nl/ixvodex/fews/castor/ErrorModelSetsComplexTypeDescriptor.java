package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ErrorModelLogLevelEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ErrorModelSetsComplexTypeDescriptor.
 */
public class ErrorModelSetsComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ErrorModelSetsComplexType";
    private XMLFieldDescriptor identity;

    /**
     * <p>Constructor ErrorModelSetsComplexTypeDescriptor.</p>
     */
    public ErrorModelSetsComplexTypeDescriptor() {
        // The version attribute takes no part in the element order. Elements must come as
        // errorModelSet entries first, then the optional logLevelCoefficientsInfo.
        setCompositorAsSequence();
        FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _version
        XMLFieldDescriptorImpl versionDescriptor = new XMLFieldDescriptorImpl(String.class, "_version", "version",
                NodeType.Attribute);
        versionDescriptor.setImmutable(true);
        versionDescriptor.setHandler(new XmlFieldGetterSetter(ErrorModelSetsComplexType::getVersion,
                ErrorModelSetsComplexType::setVersion));
        // Required attribute, with minOccurs 1 below, so a document without version fails
        // validation.
        versionDescriptor.setRequired(true);
        addFieldDescriptor(versionDescriptor);

        //-- validation code for: _version
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // The fixed value "1.1" decides acceptance: only that exact string passes. Its three
            // characters already lie within the 1 to 64 length bounds, so those bounds add nothing
            // while the fixed value is set.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // preserve keeps the text as written, so " 1.1" with a leading space does not equal
            // the fixed value.
            typeValidator.setWhiteSpace("preserve");
            typeValidator.setFixed("1.1");
            fieldValidator.setValidator(typeValidator);
        }
        versionDescriptor.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _errorModelSetList
        XMLFieldDescriptorImpl descriptor31 = new XMLFieldDescriptorImpl(ErrorModelSetComplexType.class,
                "_errorModelSetList",
                "errorModelSet",
                NodeType.Element);
        // Each errorModelSet element read yields a new ErrorModelSetComplexType, which is passed
        // to addErrorModelSet.
        descriptor31.setHandler(new XmlListFieldHandler<ErrorModelSetsComplexType, ErrorModelSetComplexType>(ErrorModelSetsComplexType::getErrorModelSet,
                ErrorModelSetsComplexType::addErrorModelSet, ErrorModelSetComplexType::new));
        descriptor31.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // At least one errorModelSet is needed (required, with minOccurs 1 below). No maximum is
        // set here.
        descriptor31.setRequired(true);
        descriptor31.setMultivalued(true);
        addFieldDescriptor(descriptor31);

        //-- validation code for: _errorModelSetList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        descriptor31.setValidator(fieldValidator);

        //-- _logLevelCoefficientsInfo
        XMLFieldDescriptorImpl descriptor32 = new XMLFieldDescriptorImpl(
                ErrorModelLogLevelEnumStringType.class,
                "_logLevelCoefficientsInfo",
                "logLevelCoefficientsInfo",
                NodeType.Element);
        XmlFieldGetterSetter descriptor32Setter = new XmlFieldGetterSetter(
                ErrorModelSetsComplexType::getLogLevelCoefficientsInfo,
                ErrorModelSetsComplexType::setLogLevelCoefficientsInfo);
        // The enum handler converts the element text to ErrorModelLogLevelEnumStringType before
        // setLogLevelCoefficientsInfo is called.
        descriptor32.setHandler(new EnumFieldHandler(
                ErrorModelLogLevelEnumStringType.class, descriptor32Setter));
        descriptor32.setImmutable(true);
        descriptor32.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor32.setMultivalued(false);
        addFieldDescriptor(descriptor32);

        //-- validation code for: _logLevelCoefficientsInfo
        fieldValidator = new FieldValidator();
        // Neither setRequired nor minOccurs is set, so logLevelCoefficientsInfo may be left out.
        descriptor32.setValidator(fieldValidator);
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
        return nl.ixvodex.fews.castor.ErrorModelSetsComplexType.class;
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
        // Validation comes from the field validators set in the constructor.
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

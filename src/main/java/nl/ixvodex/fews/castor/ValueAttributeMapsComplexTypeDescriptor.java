package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
 * Class ValueAttributeMapsComplexTypeDescriptor.
 *
 */
public class ValueAttributeMapsComplexTypeDescriptor extends XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "ValueAttributeMapsComplexType";
    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public ValueAttributeMapsComplexTypeDescriptor() {
        // Describes ValueAttributeMapsComplexType. It has a required version attribute fixed to
        // "1.0", followed by one or more valueAttributeMap elements.
        super();
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ValueAttributeMapsComplexType::getVersion, ValueAttributeMapsComplexType::setVersion));
        // version is required both on the descriptor and through minOccurs 1 on its validator.
        desc.setRequired(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _version
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            // Only the exact value "1.0" passes. This is a different fixed version from the "1.1"
            // required for validation rule sets, so each type checks its own value.
            typeValidator.setFixed("1.0");
        }
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _valueAttributeMapList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValueAttributeMapComplexType.class, "_valueAttributeMapList", "valueAttributeMap", org.exolab.castor.xml.NodeType.Element);
        // Each valueAttributeMap element is created with ValueAttributeMapComplexType::new and
        // appended through addValueAttributeMap. getValueAttributeMap supplies the list when
        // marshaling.
        desc.setHandler(new XmlListFieldHandler<ValueAttributeMapsComplexType, nl.ixvodex.fews.castor.ValueAttributeMapComplexType>(ValueAttributeMapsComplexType::getValueAttributeMap, ValueAttributeMapsComplexType::addValueAttributeMap, ValueAttributeMapComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // At least one valueAttributeMap is required, so a document with only the version
        // attribute fails validation.
        desc.setRequired(true);
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _valueAttributeMapList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extends of this class.
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ValueAttributeMapsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no namespace prefix is fixed for marshaling.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
	public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
	public TypeValidator getValidator() {
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName() {
        return xmlName;
    }

}

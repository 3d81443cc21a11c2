package nl.ixvodex.fews.castor;

/**
 * Class TimeOfValidityComplexTypeDescriptor.
 */
@SuppressWarnings("UnusedDeclaration")
public class TimeOfValidityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //--------------/
    //- Constructors -/
    //--------------/

    public TimeOfValidityComplexTypeDescriptor()
    {
        super();
        // Both child elements below use this same namespace.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TimeOfValidityComplexType";

        //-- set grouping compositor
        setCompositorAsSequence();

        //-- _columnId
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_columnId", "columnId", org.exolab.castor.xml.NodeType.Element);
        // String is immutable, so Castor assigns a new value instead of changing the existing one.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeOfValidityComplexType::getColumnId, TimeOfValidityComplexType::setColumnId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required: validate and marshal fail while columnId is null.
        desc.setRequired(true);
        // Not multivalued, and together with the minimum of one occurrence this means exactly one
        // columnId element.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _columnId
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {//-- local scope
            // The block scope lets the same variable name be declared again for the next field.
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // An empty string fails, a 64-character id passes and a 65-character id fails.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // Spaces are kept and count toward the length, so " ab " has length 4.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _defaultFlagSource
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_defaultFlagSource", "defaultFlagSource", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeOfValidityComplexType::getDefaultFlagSource, TimeOfValidityComplexType::setDefaultFlagSource));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Same rules as columnId: exactly one element, length 1 to 64, whitespace kept.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _defaultFlagSource
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {//-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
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
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends super class for this class descriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No parent type, so both fields are declared here.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned, so this returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.TimeOfValidityComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return this.nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return this.nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        return this.xmlName;
    }

}

/*
 * Describes to Castor how an ActivityComplexTypeChoiceSequence maps to XML. The constructor builds
 * one field descriptor per string property, pairing an element name with a getter/setter handler
 * and a validator, and registers them under a sequence compositor.
 * ActivityComplexTypeChoiceDescriptor plugs this descriptor into a container field, so the four
 * elements are read and written directly inside the parent activity element. Marshalling,
 * unmarshalling and validate() on the bean all use these descriptors, and nothing here changes
 * after construction.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ActivityComplexTypeChoiceSequenceDescriptor.
 * 
 */
@SuppressWarnings("all")
public class ActivityComplexTypeChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Set once in the constructor, and every field below repeats the same namespace URI, so child
     * elements are qualified like the type itself.
     */
    private java.lang.String nsURI;
    /**
     * Never assigned, so getXMLName returns null. The type has no element name of its own, which
     * fits its use as a container whose children sit inside the parent element.
     */
    private java.lang.String xmlName;
    /**
     * Never assigned, so getIdentity reports no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ActivityComplexTypeChoiceSequenceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp;

        // A sequence compositor makes Castor expect the elements in the order their descriptors
        // are added below: defaultFlagSource, flagSourceColumnId, moduleInstanceId, then
        // moduleConfigFileName.
        setCompositorAsSequence();
        org.exolab.castor.xml.FieldValidator  fieldValidator;
        //-- _defaultFlagSource
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_defaultFlagSource", "defaultFlagSource", org.exolab.castor.xml.NodeType.Element);
        // Strings are immutable, so on unmarshalling the handler sets a freshly built value
        // instead of filling in an existing object.
        temp.setImmutable(true);
        temp.setHandler(
        		new org.exolab.castor.xml.XmlFieldGetterSetter(ActivityComplexTypeChoiceSequence::getDefaultFlagSource, ActivityComplexTypeChoiceSequence::setDefaultFlagSource)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // There is no setRequired call, so defaultFlagSource may be absent. Its validator is the
        // only one here with no length bounds, so any string passes, even an empty one.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _defaultFlagSource
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Whitespace is preserved, so leading and trailing spaces count toward any length
            // check and reach the bean unchanged.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _flagSourceColumnId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_flagSourceColumnId", "flagSourceColumnId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(
        		new org.exolab.castor.xml.XmlFieldGetterSetter(ActivityComplexTypeChoiceSequence::getFlagSourceColumnId, ActivityComplexTypeChoiceSequence::setFlagSourceColumnId)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _flagSourceColumnId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // The element is optional, but when present its text must be 1 to 64 characters. An
            // empty flagSourceColumnId fails validation, a 64-character one passes, and a
            // 65-character one fails.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _moduleInstanceId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_moduleInstanceId", "moduleInstanceId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(
        		new org.exolab.castor.xml.XmlFieldGetterSetter(ActivityComplexTypeChoiceSequence::getModuleInstanceId, ActivityComplexTypeChoiceSequence::setModuleInstanceId)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // moduleInstanceId is the only required member of the sequence; setRequired and
        // setMinOccurs(1) together make a missing element a validation error.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _moduleInstanceId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _moduleConfigFileName
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_moduleConfigFileName", "moduleConfigFileName", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(
        		new org.exolab.castor.xml.XmlFieldGetterSetter(ActivityComplexTypeChoiceSequence::getModuleConfigFileName, ActivityComplexTypeChoiceSequence::setModuleConfigFileName)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // moduleConfigFileName is optional, like the flag-source fields, with the same 1 to 64
        // character rule applied only when a value is present.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _moduleConfigFileName
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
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
        // Null leaves Castor's default access mode in place.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends value
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means the type extends no other described type, so all of its fields come from this
        // descriptor.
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
        return nl.ixvodex.fews.castor.ActivityComplexTypeChoiceSequence.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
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
        return nsURI;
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
        // The descriptor is itself the type validator, so validating an instance runs the field
        // validators registered in the constructor.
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
        return xmlName;
    }

}

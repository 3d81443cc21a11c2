package nl.ixvodex.fews.castor;

/**
 * Class AccumulationSumComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("all")
public class AccumulationSumComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;


      //----------------/
     //- Constructors -/
    //----------------/

    public AccumulationSumComplexTypeDescriptor() {
        super();
        // Links the base descriptor as parent without copying its field descriptors. Inherited
        // fields stay described only by FunctionBaseComplexTypeDescriptor.
        this.setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "AccumulationSumComplexType";
        // Content is an ordered sequence. The order of the addFieldDescriptor calls gives the
        // element order: inputVariable, ignoreMissing, outputVariable, className.
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator;

        //-- initialize element descriptors

        //-- _inputVariable
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // The factory lets the unmarshaller create the child object before filling it.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AccumulationSumComplexType::getInputVariable, AccumulationSumComplexType::setInputVariable, InputVariableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        //-- set required to true
        desc.setRequired(true);
        desc.setMultivalued(false);
        //-- validation code for: _inputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Together with setRequired, this makes validation reject a null inputVariable.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _ignoreMissing
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_ignoreMissing", "ignoreMissing", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so presence is read through hasIgnoreMissing and
        // cleared through deleteIgnoreMissing.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(AccumulationSumComplexType::getIgnoreMissing, AccumulationSumComplexType::hasIgnoreMissing, AccumulationSumComplexType::setIgnoreMissing, AccumulationSumComplexType::deleteIgnoreMissing);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // There is no setRequired for this field, so ignoreMissing may be left out and the object
        // default of true stays.
        desc.setMultivalued(false);
        //-- validation code for: _ignoreMissing
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Checks only that the value is a boolean.
            org.exolab.castor.xml.validators.BooleanValidator typeValidator1 = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator1);
        }
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AccumulationSumComplexType::getOutputVariable, AccumulationSumComplexType::setOutputVariable, OutputVariableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        //-- set required to true
        desc.setRequired(true);
        desc.setMultivalued(false);
        //-- validation code for: _outputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Validation rejects a null outputVariable.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // className is replaced as a whole through setClassName rather than changed in place.
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(AccumulationSumComplexType::getClassName, AccumulationSumComplexType::setClassName);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator1 = new org.exolab.castor.xml.validators.StringValidator();
            // An empty className fails validation. "preserve" keeps whitespace, so a value made
            // only of spaces meets the minimum length of one.
            typeValidator1.setMinLength(1);
            typeValidator1.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator1);
        }
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is declared for this type.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends of this class.
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this always returns the base descriptor's
        // identity.
        return identity != null ? identity : super.getIdentity();
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    @SuppressWarnings("rawtypes")
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.AccumulationSumComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null and no prefix is fixed for this type.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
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
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself serves as the type validator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}

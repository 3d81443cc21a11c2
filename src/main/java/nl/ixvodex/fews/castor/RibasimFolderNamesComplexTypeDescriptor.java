package nl.ixvodex.fews.castor;

/**
 * Class RibasimFolderNamesComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class RibasimFolderNamesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * This is never assigned, so getNameSpacePrefix returns null and no prefix is fixed by this
     * descriptor.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName = "RibasimFolderNamesComplexType";

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

      //----------------/
     //- Constructors -/
    //----------------/

    public RibasimFolderNamesComplexTypeDescriptor() {
        super();
        // A sequence compositor means child elements are expected in the order their descriptors
        // are added below: workDir, inputDir, outputDir, stateDir. Reordering the
        // addFieldDescriptor calls changes the expected XML order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc  = null;
        org.exolab.castor.xml.XMLFieldHandler datahandler       = null;
        org.exolab.castor.xml.FieldValidator datavalidator      = null;

          //-- initialize element descriptors

        //-- _workDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workDir", "workDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);

        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimFolderNamesComplexType::getWorkDir, RibasimFolderNamesComplexType::setWorkDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Each folder is a single element. None of the four is marked required, so an absent
        // folder element passes validation.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _workDir
        datavalidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // A folder name may have at most 255 characters.
        typeValidator.setMaxLength(255);
        // With "preserve", whitespace is neither trimmed nor collapsed before the pattern check.
        // Surrounding spaces therefore make the value invalid instead of being removed.
        typeValidator.setWhiteSpace("preserve");
        // A value is either one non-whitespace character or starts and ends with non-whitespace;
        // inner spaces are allowed. "a" and "my dir" pass, while "", " a" and "a " fail.
        typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
        datavalidator.setValidator(typeValidator);
        desc.setValidator(datavalidator);
        //-- initialize element descriptors

        //-- _inputDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputDir", "inputDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);

        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimFolderNamesComplexType::getInputDir, RibasimFolderNamesComplexType::setInputDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _inputDir
        datavalidator = new org.exolab.castor.xml.FieldValidator();
        // Each field gets its own validator instance with the same three rules. Changing the rules
        // for one folder leaves the others unchanged.
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMaxLength(255);
        typeValidator.setWhiteSpace("preserve");
        typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
        datavalidator.setValidator(typeValidator);
        desc.setValidator(datavalidator);
        //-- initialize element descriptors

        //-- _outputDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputDir", "outputDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);

        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimFolderNamesComplexType::getOutputDir, RibasimFolderNamesComplexType::setOutputDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputDir
        datavalidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMaxLength(255);
        typeValidator.setWhiteSpace("preserve");
        typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
        datavalidator.setValidator(typeValidator);
        desc.setValidator(datavalidator);
        //-- initialize element descriptors

        //-- _stateDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_stateDir", "stateDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);

        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimFolderNamesComplexType::getStateDir, RibasimFolderNamesComplexType::setStateDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _stateDir
        datavalidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMaxLength(255);
        typeValidator.setWhiteSpace("preserve");
        typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
        datavalidator.setValidator(typeValidator);
        desc.setValidator(datavalidator);
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended super class descriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // There is no parent descriptor, so every field of the class must be registered in this
        // constructor.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RibasimFolderNamesComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator and checks the field descriptors
        // registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }

}

/*
 * Tells Castor how a RibasimModelComplexType maps to XML in the fews namespace: a required version
 * attribute, followed by a sequence of child elements that hold scalar text, an enumeration, a
 * repeatable list and three required nested complex types. The constructor builds one
 * XMLFieldDescriptorImpl per property, gives it a handler that reads and writes the model object,
 * and attaches a FieldValidator. It then registers the descriptor with addFieldDescriptor. The
 * accessor methods below report class-level metadata, and getValidator hands back the descriptor
 * itself so that validation runs through the field validators registered here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RibasimModelComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class RibasimModelComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * This field is not assigned anywhere in this class, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName = "RibasimModelComplexType";

    /**
     * This field is never assigned here, so getIdentity reports that the class has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

      //----------------/
     //- Constructors -/
    //----------------/

    public RibasimModelComplexTypeDescriptor() {
        super();
        // With a sequence compositor, the element descriptors are expected in the order they are
        // added below: description, simulationTimestep, ribasimVersion, fileHeaders, directories,
        // adapterfiles, modelFiles.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc  = null;
        org.exolab.castor.xml.XMLFieldHandler datahandler       = null;
        org.exolab.castor.xml.FieldValidator datavalidator      = null;

          //-- initialize attribute descriptors

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);

        // The version attribute descriptor gets no namespace URI, unlike each element descriptor
        // that follows.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimModelComplexType::getVersion, RibasimModelComplexType::setVersion));
        // Marking the attribute as required and setting minOccurs 1 on its validator means an
        // object whose version is null fails validate().
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _version
        datavalidator = new org.exolab.castor.xml.FieldValidator();
        datavalidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // Together these limits accept a string of 1 to 64 characters, with whitespace kept as
        // written.
        typeValidator.setMinLength(1);
        typeValidator.setMaxLength(64);
        typeValidator.setWhiteSpace("preserve");
        // The fixed value narrows the accepted values to exactly "1.1", so for example "1.0" or
        // "1.10" fails validation even though both meet the length limits.
        typeValidator.setFixed("1.1");
        datavalidator.setValidator(typeValidator);
        desc.setValidator(datavalidator);
          //-- initialize element descriptors

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);

        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimModelComplexType::getDescription, RibasimModelComplexType::setDescription));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _description
        datavalidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // Description gets only a whitespace-preserving string check, with no length limit or
        // pattern.
        typeValidator.setWhiteSpace("preserve");
        datavalidator.setValidator(typeValidator);
        desc.setValidator(datavalidator);
        //-- initialize element descriptors

        //-- _simulationTimestep
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SimulationTimestepEnumStringType.class, "_simulationTimestep", "simulationTimestep", org.exolab.castor.xml.NodeType.Element);
        // A plain getter/setter handler is built first and then wrapped in an EnumFieldHandler.
        // The wrapper converts between the element text and SimulationTimestepEnumStringType
        // values, so the raw handler is never set directly on the descriptor.
        org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimModelComplexType::getSimulationTimestep, RibasimModelComplexType::setSimulationTimestep);
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SimulationTimestepEnumStringType.class, handler));
        desc.setImmutable(true);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _simulationTimestep
        datavalidator = new org.exolab.castor.xml.FieldValidator();
        // No type validator and no minOccurs are set for this field, so value checks are left to
        // the enum conversion in the handler.
        desc.setValidator(datavalidator);
        //-- initialize element descriptors

        //-- _ribasimVersion
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_ribasimVersion", "ribasimVersion", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);

        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimModelComplexType::getRibasimVersion, RibasimModelComplexType::setRibasimVersion));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _ribasimVersion
        datavalidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // As with description, ribasimVersion has no length limit, unlike the fixed version
        // attribute.
        typeValidator.setWhiteSpace("preserve");
        datavalidator.setValidator(typeValidator);
        desc.setValidator(datavalidator);
        //-- initialize element descriptors

        //-- _fileHeadersList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RibasimFileHeaderComplexType.class, "_fileHeadersList", "fileHeaders", org.exolab.castor.xml.NodeType.Element);
        // The Java field name _fileHeadersList differs from the XML element name fileHeaders. When
        // unmarshaling, each element becomes a new RibasimFileHeaderComplexType through its
        // no-argument constructor and is appended with addFileHeaders. When marshaling, the values
        // are read back through getFileHeaders.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RibasimModelComplexType, nl.ixvodex.fews.castor.RibasimFileHeaderComplexType>(RibasimModelComplexType::getFileHeaders, RibasimModelComplexType::addFileHeaders, RibasimFileHeaderComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _fileHeadersList
        datavalidator = new org.exolab.castor.xml.FieldValidator();
        // A minOccurs of 0 with multivalued true allows zero or more fileHeaders elements. No
        // upper bound is set here.
        datavalidator.setMinOccurs(0);
        desc.setValidator(datavalidator);
        //-- initialize element descriptors

        //-- _directories
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RibasimFolderNamesComplexType.class, "_directories", "directories", org.exolab.castor.xml.NodeType.Element);
        // The NewInstance handler supplies a factory, so unmarshaling can create an empty
        // RibasimFolderNamesComplexType before filling it. That type's own descriptor then checks
        // each folder string: at most 255 characters, with no leading or trailing whitespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RibasimModelComplexType::getDirectories, RibasimModelComplexType::setDirectories, RibasimFolderNamesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // directories, adapterfiles and modelFiles each pair setRequired(true) with minOccurs 1,
        // so a model that lacks any one of them fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _directories
        datavalidator = new org.exolab.castor.xml.FieldValidator();
        datavalidator.setMinOccurs(1);
        desc.setValidator(datavalidator);
        //-- initialize element descriptors

        //-- _adapterfiles
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RibasimAdapterFilesComplexType.class, "_adapterfiles", "adapterfiles", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RibasimModelComplexType::getAdapterfiles, RibasimModelComplexType::setAdapterfiles, RibasimAdapterFilesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _adapterfiles
        datavalidator = new org.exolab.castor.xml.FieldValidator();
        datavalidator.setMinOccurs(1);
        desc.setValidator(datavalidator);
        //-- initialize element descriptors

        //-- _modelFiles
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RibasimModelFilesComplexType.class, "_modelFiles", "modelFiles", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RibasimModelComplexType::getModelFiles, RibasimModelComplexType::setModelFiles, RibasimModelFilesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _modelFiles
        datavalidator = new org.exolab.castor.xml.FieldValidator();
        datavalidator.setMinOccurs(1);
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
        // Returning null means no parent class descriptor is described, so only the fields
        // registered in the constructor are mapped.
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
        return nl.ixvodex.fews.castor.RibasimModelComplexType.class;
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
        // The descriptor acts as its own TypeValidator, which is how the validators attached to
        // each field descriptor are reached when an instance is validated.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // This name, together with nsURI, identifies the complex type this descriptor maps.
        return xmlName;
    }

}

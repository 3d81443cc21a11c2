package nl.ixvodex.fews.castor;

/**
 * Maps ConfigRevisionSetComplexType to an ordered sequence of metaData, tableVersion and
 * encodedPartitionSequences elements.
 */
public class ConfigRevisionSetComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // -----------------------------------------------------------/
    // ----- Constructors ----------------------------------------/
    // -----------------------------------------------------------/

    public ConfigRevisionSetComplexTypeDescriptor()
    {
        super();
        // This namespace is repeated on each child element below, and all of them have to agree.
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "ConfigRevisionSetComplexType";
        
        //-- set grouping compositor
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  fieldDescriptor= null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- place holder for containing class reference
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDesc = null;


        //-- _metaData
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ConfigRevisionSetMetaDataComplexType.class, "_metaData", "metaData", org.exolab.castor.xml.NodeType.Element);

            // The order of the addFieldDescriptor calls in this constructor is the element order
            // the sequence compositor expects. Reordering them changes the XML layout that is read
            // and written. When reading, the factory makes a new
            // ConfigRevisionSetMetaDataComplexType for the element, and setMetaData stores it.
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigRevisionSetComplexType::getMetaData, ConfigRevisionSetComplexType::setMetaData, ConfigRevisionSetMetaDataComplexType::new));
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setRequired(true);

            // The field is single-valued, so it holds one metaData element.
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

            //-- validation code for: _metaData
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // Being required with minOccurs 1 means input without metaData fails validation.
            fieldValidator.setMinOccurs(1);
            desc.setValidator(fieldValidator);


        //-- _tableVersionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ConfigRevisionSetTableVersionComplexType.class, "_tableVersionList", "tableVersion", org.exolab.castor.xml.NodeType.Element);

            // The list binding supplies a copy through getTableVersion() for writing. For reading,
            // it adds one element through addTableVersion for each tableVersion read.
            desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ConfigRevisionSetComplexType, ConfigRevisionSetTableVersionComplexType>(ConfigRevisionSetComplexType::getTableVersion, ConfigRevisionSetComplexType::addTableVersion, ConfigRevisionSetTableVersionComplexType::new));
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            	desc.setMultivalued(true);
            addFieldDescriptor(desc);

            //-- validation code for: _tableVersionList
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // Zero table versions are allowed, and the field is not marked required.
            fieldValidator.setMinOccurs(0);
            desc.setValidator(fieldValidator);


        //-- _encodedPartitionSequences
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ConfigRevisionPartitionSequences.class, "_encodedPartitionSequences", "encodedPartitionSequences", org.exolab.castor.xml.NodeType.Element);

            // The object is created only when the element appears in the input. Otherwise the
            // field stays null.
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigRevisionSetComplexType::getEncodedPartitionSequences, ConfigRevisionSetComplexType::setEncodedPartitionSequences, ConfigRevisionPartitionSequences::new));
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

            //-- validation code for: _encodedPartitionSequences
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // This validator sets no occurrence limits and the field is not marked required, so
            // leaving the element out passes.
            desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ConfigRevisionSetComplexTypeDescriptor()


    // -----------------------------------------------------------/
    // ----- Methods ---------------------------------------------/
    // -----------------------------------------------------------/

    /**
     * Method getAccessMode
     * 
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getIdentity
     * 
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned, so this is always null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass
     * 
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass()
    {
        return ConfigRevisionSetComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix
     * 
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is never assigned, so no prefix is fixed here.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI
     * 
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator
     * 
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // Validation runs through this descriptor using its own field validators.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName
     * 
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName()
    {
        return xmlName;
    } //-- java.lang.String getXMLName() 

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return null;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Maps ConfigRevisionPartitionSequences to a sequence of entry child elements in the same
 * namespace as the parent element.
 */
public class ConfigRevisionPartitionSequencesDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // -----------------------------------------------------------/
    // ----- Constructors ----------------------------------------/
    // -----------------------------------------------------------/

    public ConfigRevisionPartitionSequencesDescriptor()
    {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "ConfigRevisionPartitionSequences";
        
        //-- set grouping compositor
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  fieldDescriptor= null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- place holder for containing class reference
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDesc = null;


        //-- _entryList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence.class, "_entryList", "entry", org.exolab.castor.xml.NodeType.Element);

            // When writing, Castor reads the entries through getEntry(), which returns an array
            // copy. When reading, it makes each element with the no-argument constructor and adds
            // it through addEntry.
            desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ConfigRevisionPartitionSequences, nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence>(ConfigRevisionPartitionSequences::getEntry, ConfigRevisionPartitionSequences::addEntry, ConfigRevisionPartitionSequence::new));
            // Child entry elements are expected in the same namespace as the parent element.
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setRequired(true);

            // The field is multivalued, so each entry element becomes one list item, kept in
            // document order.
            desc.setMultivalued(true);
            addFieldDescriptor(desc);

            //-- validation code for: _entryList
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // At least one entry is required, and no upper bound is set.
            fieldValidator.setMinOccurs(1);
            desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ConfigRevisionPartitionSequencesDescriptor()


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
        // Null means no access mode is declared.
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
        // identity is never assigned here, so this is always null.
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
        return nl.ixvodex.fews.castor.ConfigRevisionPartitionSequences.class;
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
        // nsPrefix is never assigned, so no prefix is fixed by this descriptor.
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
        // Validation runs through this descriptor using the field validator set above.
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

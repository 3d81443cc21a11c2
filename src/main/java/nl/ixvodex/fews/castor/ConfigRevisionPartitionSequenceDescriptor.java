package nl.ixvodex.fews.castor;

/**
 * Castor pairs this descriptor with ConfigRevisionPartitionSequence through the Descriptor name
 * suffix. It maps that class to the element ConfigRevisionPartitionSequence.
 */
public class ConfigRevisionPartitionSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // -----------------------------------------------------------/
    // ----- Constructors ----------------------------------------/
    // -----------------------------------------------------------/

    public ConfigRevisionPartitionSequenceDescriptor()
    {
        super();
        // This is the namespace of the element. It has to agree with the namespace used by the
        // descriptors that contain it, or the element is not matched when reading.
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "ConfigRevisionPartitionSequence";
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  fieldDescriptor= null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- place holder for containing class reference
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDesc = null;


        //-- workflowId
        fieldDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", org.exolab.castor.xml.NodeType.Attribute);        fieldDesc.setImmutable(true);
        // workflowId is bound as an XML attribute named workflowId. It is read and written through
        // these method references instead of reflection on _workflowId, so renaming either
        // accessor means changing this line too.
        fieldDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigRevisionPartitionSequence::getWorkflowId, ConfigRevisionPartitionSequence::setWorkflowId));
        // Being required, together with minOccurs 1 below, means an element without this attribute
        // fails validation.
        fieldDesc.setRequired(true);
        addFieldDescriptor(fieldDesc);

        //-- validation code for: _workflowId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
        fieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator;
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // The preserve setting keeps the text exactly as given. Leading and trailing spaces
        // survive a round trip and count when values are compared.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        }
        fieldDesc.setValidator(fieldValidator);


        //-- sequence
        fieldDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_sequence", "sequence", org.exolab.castor.xml.NodeType.Attribute);        fieldDesc.setImmutable(true);
        // This uses the same binding as workflowId: an attribute named sequence, held as a plain
        // String. Nothing checks it as a number, so any text passes the type check.
        fieldDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConfigRevisionPartitionSequence::getSequence, ConfigRevisionPartitionSequence::setSequence));
        fieldDesc.setRequired(true);
        addFieldDescriptor(fieldDesc);

        //-- validation code for: _sequence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
        fieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator;
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        }
        fieldDesc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.ConfigRevisionPartitionSequenceDescriptor()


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
        // Null means this descriptor declares no access mode for the class.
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
        // identity is never assigned in this class, so this always returns null. The type has no
        // identity field.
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
        return nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence.class;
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
        // nsPrefix is never assigned, so this always returns null. Only the namespace URI is fixed
        // here.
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
        // The descriptor acts as its own validator and applies the field validators set up in the
        // constructor.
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
        // There is no base type. The two attributes above are the full field set.
        return null;
    }

}

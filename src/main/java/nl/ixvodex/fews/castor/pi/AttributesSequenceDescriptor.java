package nl.ixvodex.fews.castor.pi;

/**
 * Class AttributesSequenceDescriptor.
 * 
 */
public class AttributesSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Every element of this type is in the PI namespace set in the constructor. nsPrefix is never
     * assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * identity is never assigned, so getIdentity always returns null and this type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
      //- Constructors -/
      //----------------/

    public AttributesSequenceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews/PI";
        xmlName = "AttributesSequence";
        
        //-- set grouping compositor
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  fieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator  = null;
        //-- initialize element descriptors
        
        //-- _attributeList
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.AttributeComplexType.class, "_attributeList", "attribute", org.exolab.castor.xml.NodeType.Element);
        
        // The handler reads all items through the array getter and adds them one at a time through
        // addAttribute. It creates new items with the AttributeComplexType no-argument
        // constructor.
        org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.pi.AttributesSequence, nl.ixvodex.fews.castor.pi.AttributeComplexType> handler = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.pi.AttributesSequence, nl.ixvodex.fews.castor.pi.AttributeComplexType>(
            nl.ixvodex.fews.castor.pi.AttributesSequence::getAttribute,
            nl.ixvodex.fews.castor.pi.AttributesSequence::addAttribute, 
            nl.ixvodex.fews.castor.pi.AttributeComplexType::new
        );
        fieldDescriptor.setHandler(handler);
        // This is the same URI as the class, so the child "attribute" elements sit in the PI
        // namespace too.
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // Marks "attribute" as repeatable, with one element per list item.
        fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(fieldDescriptor);
        
        //-- validation code for: _attributeList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Zero occurrences are allowed and no maximum is set, so an empty sequence passes
            // validation.
            fieldValidator.setMinOccurs(0);
        }
        fieldDescriptor.setValidator(fieldValidator);
    }


      //-----------/
      //- Methods -/
      //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // There is no access mode for this class, and getExtends below likewise reports no parent
        // descriptor.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends for this class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.pi.AttributesSequence.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the name space prefix to be used for this class.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the name space URI used by this class.
     */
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself serves as the type validator for AttributesSequence.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}

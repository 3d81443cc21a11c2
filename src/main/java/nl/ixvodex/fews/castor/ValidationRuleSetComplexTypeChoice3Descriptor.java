package nl.ixvodex.fews.castor;

/**
 * Class ValidationRuleSetComplexTypeChoice3Descriptor.
 */
public class ValidationRuleSetComplexTypeChoice3Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Must stay equal to the URI set on both field descriptors below.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Nothing in this class assigns a value, so getXMLName always returns null.
     */
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValidationRuleSetComplexTypeChoice3Descriptor() {
        super();
        // The two fields added below are validated as alternatives of a schema choice, not as a
        // sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.XMLFieldDescriptor  temp       = null;
        org.exolab.castor.xml.XMLFieldDescriptor  temp2      = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc2          = null;
        org.exolab.castor.xml.TypeValidator        typeValidator = null;
        org.exolab.castor.xml.FieldValidator       fieldValidator = null;

        
        //-- _sameReadingList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SameReadingComplexType.class, "_sameReadingList", "sameReading", org.exolab.castor.xml.NodeType.Element);
        // Entries are read through getSameReading and added through addSameReading. A new
        // SameReadingComplexType is constructed for each element unmarshalled.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3, nl.ixvodex.fews.castor.SameReadingComplexType>(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3::getSameReading, nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3::addSameReading, nl.ixvodex.fews.castor.SameReadingComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // sameReading may repeat. Each occurrence is appended to the list.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        
        //-- validation code for: _sameReadingList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Validation requires at least one sameReading element in this field.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _sameReadingFunctionsList
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SameReadingFunctionsComplexType.class, "_sameReadingFunctionsList", "sameReadingFunctions", org.exolab.castor.xml.NodeType.Element);
        // Same handling for sameReadingFunctions, built as SameReadingFunctionsComplexType.
        desc2.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3, nl.ixvodex.fews.castor.SameReadingFunctionsComplexType>(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3::getSameReadingFunctions, nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3::addSameReadingFunctions, nl.ixvodex.fews.castor.SameReadingFunctionsComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(true);
        addFieldDescriptor(desc2);

        
        //-- validation code for: _sameReadingFunctionsList
        org.exolab.castor.xml.FieldValidator fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        // Validation requires at least one sameReadingFunctions element in this field.
        fieldValidator2.setMinOccurs(1);
        desc2.setValidator(fieldValidator2);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @java.lang.Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @java.lang.Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // There is no parent descriptor, so only the two fields above describe the class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @java.lang.Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Class object which this descriptor describes.
     */
    @java.lang.Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @java.lang.Override()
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
    @java.lang.Override()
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
    @java.lang.Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor validates ValidationRuleSetComplexTypeChoice3 itself, with the compositor
        // and field validators from the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @java.lang.Override()
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}

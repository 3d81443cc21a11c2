package nl.ixvodex.fews.castor;

/**
 * Class LocationVisibilityPeriodComplexTypeDescriptor.
 */
@SuppressWarnings({ "all" })
public class LocationVisibilityPeriodComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationVisibilityPeriodComplexTypeDescriptor() {
        super();
        // The same namespace URI is repeated on each element descriptor below. Change them
        // together.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "LocationVisibilityPeriodComplexType";
        // A sequence compositor fixes element order, so startDateTime comes before endDateTime in
        // the XML.
        setCompositorAsSequence();
        
        org.exolab.castor.xml.FieldValidator fieldValidator;
        //-- initialize element descriptors
        
        //-- _startDateTime
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.DateTimeComplexType.class, "_startDateTime",
            "startDateTime", org.exolab.castor.xml.NodeType.Element);
        // The third reference creates a fresh DateTimeComplexType when a startDateTime element is
        // read. The getter and setter move it in and out of the period.
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance fhStartDateTime = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LocationVisibilityPeriodComplexType::getStartDateTime, LocationVisibilityPeriodComplexType::setStartDateTime, DateTimeComplexType::new);
        descriptor.setHandler(fhStartDateTime);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so the field holds one DateTimeComplexType and not a list.
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        
            // -- validation code for: _startDateTime
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // No minimum occurrence is set here, unlike the required attributes in
            // LogContentComplexTypeDescriptor, so this validator adds no presence rule for
            // startDateTime.
            descriptor.setValidator(fieldValidator);
            
        //-- _endDateTime
        descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.DateTimeComplexType.class, "_endDateTime",
            "endDateTime", org.exolab.castor.xml.NodeType.Element);
        // Built the same way as the start handler. Keep the two in step when either changes.
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance fhEndDateTime = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LocationVisibilityPeriodComplexType::getEndDateTime, LocationVisibilityPeriodComplexType::setEndDateTime, DateTimeComplexType::new);
        descriptor.setHandler(fhEndDateTime);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        
            // -- validation code for: _endDateTime
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // As with startDateTime, no minimum occurrence is set for endDateTime.
            descriptor.setValidator(fieldValidator);
            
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
     * @return the identity field descriptor for this class.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.LocationVisibilityPeriodComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the name space prefix to use.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the name space URI.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return the validator for this class.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor is its own TypeValidator for LocationVisibilityPeriodComplexType.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}

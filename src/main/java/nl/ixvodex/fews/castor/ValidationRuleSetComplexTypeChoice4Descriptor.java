package nl.ixvodex.fews.castor;

/**
 * Class ValidationRuleSetComplexTypeChoice4Descriptor.
 */
public class ValidationRuleSetComplexTypeChoice4Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ValidationRuleSetComplexTypeChoice4Descriptor() {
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

        
        //-- _temporaryShiftList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TemporaryShiftComplexType.class, "_temporaryShiftList", "temporaryShift", org.exolab.castor.xml.NodeType.Element);
        // Entries are read through getTemporaryShift and added through addTemporaryShift. A new
        // TemporaryShiftComplexType is constructed for each element unmarshalled.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4, nl.ixvodex.fews.castor.TemporaryShiftComplexType>(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4::getTemporaryShift, nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4::addTemporaryShift, nl.ixvodex.fews.castor.TemporaryShiftComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // temporaryShift may repeat. Each occurrence is appended to the list.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        
        //-- validation code for: _temporaryShiftList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Validation requires at least one temporaryShift element in this field.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _temporaryShiftFunctionsList
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType.class, "_temporaryShiftFunctionsList", "temporaryShiftFunctions", org.exolab.castor.xml.NodeType.Element);
        // Same handling for temporaryShiftFunctions, built as TemporaryShiftFunctionsComplexType.
        desc2.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4, nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType>(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4::getTemporaryShiftFunctions, nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4::addTemporaryShiftFunctions, nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(true);
        addFieldDescriptor(desc2);

        
        //-- validation code for: _temporaryShiftFunctionsList
        org.exolab.castor.xml.FieldValidator fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        // Validation requires at least one temporaryShiftFunctions element in this field.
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
        return nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4.class;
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
        // The descriptor validates ValidationRuleSetComplexTypeChoice4 itself, with the compositor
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

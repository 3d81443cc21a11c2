/*
 * Tells Castor how TemporaryShiftComplexType maps to XML in the fews namespace. The constructor
 * registers one attribute descriptor for the validation flag and five element descriptors:
 * comment, label, locationId and the two ValidationLimitComplexType children. Each descriptor
 * pairs a Java field name and an XML name with a handler built from the bean's getter and setter
 * method references. Marshalling reads values through those getters and unmarshalling writes them
 * through the setters. The overridden getters then report the fixed class, XML name and namespace
 * that Castor uses to find this mapping.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TemporaryShiftComplexTypeDescriptor.
 */
public class TemporaryShiftComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Returned by getNameSpaceURI; it holds the same URI that every field descriptor below sets on
     * itself, so the type and its fields live in one namespace.
     */
    private java.lang.String nsURI;

    /**
     * Local name of the XML type, returned by getXMLName.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TemporaryShiftComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TemporaryShiftComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _validationFlag
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType.class, "_validationFlag", "validationFlag", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The plain handler moves the enum object itself; wrapping it in EnumFieldHandler lets the
        // attribute text be converted to and from ValidationRuleFlagEnumStringType.
        org.exolab.castor.xml.XmlFieldGetterSetter validationFlagHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(TemporaryShiftComplexType::getValidationFlag, TemporaryShiftComplexType::setValidationFlag);
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType.class, validationFlagHandler));
        // Treats the enum value as immutable, so it is replaced whole through setValidationFlag
        // rather than changed in place.
        temp.setImmutable(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _comment
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_comment", "comment", 
                org.exolab.castor.xml.NodeType.Element);
        // A String needs no factory: the element text goes straight to setComment, and getComment
        // supplies it when writing.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TemporaryShiftComplexType::getComment, TemporaryShiftComplexType::setComment));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _label
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_label", "label", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TemporaryShiftComplexType::getLabel, TemporaryShiftComplexType::setLabel));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _locationId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TemporaryShiftComplexType::getLocationId, TemporaryShiftComplexType::setLocationId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _rateOfTemporaryShift
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValidationLimitComplexType.class, "_rateOfTemporaryShift", "rateOfTemporaryShift", 
                org.exolab.castor.xml.NodeType.Element);
        // XmlFieldGetterSetterNewInstance adds a constructor reference, so the unmarshaller can
        // create an empty ValidationLimitComplexType when the child element appears and then hand
        // it to setRateOfTemporaryShift.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TemporaryShiftComplexType::getRateOfTemporaryShift, TemporaryShiftComplexType::setRateOfTemporaryShift,
                nl.ixvodex.fews.castor.ValidationLimitComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _temporaryShiftPeriod
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValidationLimitComplexType.class, "_temporaryShiftPeriod", "temporaryShiftPeriod", 
                org.exolab.castor.xml.NodeType.Element);
        // Same class as rateOfTemporaryShift but bound to its own getter and setter, so the two
        // element names never overwrite each other.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TemporaryShiftComplexType::getTemporaryShiftPeriod, TemporaryShiftComplexType::setTemporaryShiftPeriod,
                nl.ixvodex.fews.castor.ValidationLimitComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- TemporaryShiftComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is declared for this class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // The class that Castor instantiates when it unmarshals this XML type.
        return nl.ixvodex.fews.castor.TemporaryShiftComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null and the descriptor fixes no prefix.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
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
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // XMLClassDescriptorImpl is itself a TypeValidator, so validation runs against the field
        // descriptors registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}

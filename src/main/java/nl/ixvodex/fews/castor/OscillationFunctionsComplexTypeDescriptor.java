/*
 * Describes to Castor how OscillationFunctionsComplexType maps to XML in the package namespace.
 * The constructor first registers one attribute, validationFlag, converted to and from the
 * FlagEnumStringType enum. It then registers three single-valued child elements of the same
 * limit-function type, told apart only by their XML names maxPeriod, minDifference and
 * minOscillations. Each field reaches the object through method references to its getter and
 * setter. The getters below give Castor the class, namespace, name and validator, while nsPrefix
 * and identity stay null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class OscillationFunctionsComplexTypeDescriptor.
 */
public class OscillationFunctionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public OscillationFunctionsComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // This is the name getXMLName returns for the described class.
        xmlName = "OscillationFunctionsComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _validationFlag
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.FlagEnumStringType.class, "_validationFlag", "validationFlag", 
                org.exolab.castor.xml.NodeType.Attribute);
        // A plain getter and setter pair on the enum field; it is not installed directly but
        // wrapped on the next line.
        org.exolab.castor.xml.XmlFieldGetterSetter validationFlagHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(OscillationFunctionsComplexType::getValidationFlag, OscillationFunctionsComplexType::setValidationFlag);
        // EnumFieldHandler converts between the attribute's text and a FlagEnumStringType value on
        // its way to and from the plain handler.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.FlagEnumStringType.class, validationFlagHandler));
        // Marked immutable, so the flag value is replaced as a whole through the handler rather
        // than modified.
        temp.setImmutable(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _maxPeriod
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType.class, "_maxPeriod", "maxPeriod", 
                org.exolab.castor.xml.NodeType.Element);
        // The factory creates an ExtremeValuesValidationLimitFunctionComplexType when a maxPeriod
        // element is read, before its content is unmarshalled into it.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(OscillationFunctionsComplexType::getMaxPeriod, OscillationFunctionsComplexType::setMaxPeriod,
                nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: one maxPeriod is bound, and setMaxPeriod replaces any value set earlier.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _minDifference
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType.class, "_minDifference", "minDifference", 
                org.exolab.castor.xml.NodeType.Element);
        // Same Java type as maxPeriod; only the XML name minDifference decides which setter a
        // child element reaches.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(OscillationFunctionsComplexType::getMinDifference, OscillationFunctionsComplexType::setMinDifference,
                nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _minOscillations
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType.class, "_minOscillations", "minOscillations", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(OscillationFunctionsComplexType::getMinOscillations, OscillationFunctionsComplexType::setMinOscillations,
                nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- OscillationFunctionsComplexTypeDescriptor()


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
        // Null: no access mode is specified for this class.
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
        // identity is never assigned, so Castor sees no identity field for this class.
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
        return nl.ixvodex.fews.castor.OscillationFunctionsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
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
        // Returns the descriptor itself as the TypeValidator, so validation runs against the
        // fields registered in the constructor.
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

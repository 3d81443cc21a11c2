/*
 * Tells Castor how UnitConversionComplexType maps to XML in the fews namespace. The constructor
 * registers five element descriptors, all bound to the conversion's accessors by method
 * references. Three of them, multiplier, convertDatum and incrementer, are primitives. Their
 * handlers also use the has and delete methods, so an element left out can be told apart from one
 * holding the type's default. The two unit-type strings use a plain getter and setter, because
 * null already marks them absent.
 */
package nl.ixvodex.fews.castor;

/**
 * Class UnitConversionComplexTypeDescriptor.
 */
public class UnitConversionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set by the constructor and returned by getNameSpaceURI.
     */
    private java.lang.String nsURI;

    /**
     * Set by the constructor and returned by getXMLName.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity always returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public UnitConversionComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "UnitConversionComplexType";
        // Reused for each field. Every descriptor is configured and added before the next one is
        // built.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _multiplier
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_multiplier", "multiplier", 
                org.exolab.castor.xml.NodeType.Element);
        // <multiplier>2.5</multiplier> calls setMultiplier(2.5f), which also sets the has flag.
        // Without the element, hasMultiplier stays false and getMultiplier returns 0.0f, so only
        // the flag separates that case from an explicit 0.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(UnitConversionComplexType::getMultiplier,
                UnitConversionComplexType::hasMultiplier,
                UnitConversionComplexType::setMultiplier,
                UnitConversionComplexType::deleteMultiplier));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _convertDatum
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_convertDatum", "convertDatum", 
                org.exolab.castor.xml.NodeType.Element);
        // Same pattern for the boolean: an absent convertDatum reads as false, with
        // hasConvertDatum false.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(UnitConversionComplexType::getConvertDatum,
                UnitConversionComplexType::hasConvertDatum,
                UnitConversionComplexType::setConvertDatum,
                UnitConversionComplexType::deleteConvertDatum));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _incrementer
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_incrementer", "incrementer", 
                org.exolab.castor.xml.NodeType.Element);
        // incrementer works like multiplier. For <incrementer>0</incrementer>, hasIncrementer is
        // true and getIncrementer returns 0.0f. With no element, the same value comes back but the
        // flag is false.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(UnitConversionComplexType::getIncrementer,
                UnitConversionComplexType::hasIncrementer,
                UnitConversionComplexType::setIncrementer,
                UnitConversionComplexType::deleteIncrementer));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _inputUnitType
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputUnitType", "inputUnitType", 
                org.exolab.castor.xml.NodeType.Element);
        // No has or delete method here: an absent inputUnitType simply leaves the String null.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UnitConversionComplexType::getInputUnitType, UnitConversionComplexType::setInputUnitType));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _outputUnitType
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputUnitType", "outputUnitType", 
                org.exolab.castor.xml.NodeType.Element);
        // The plain handler suits outputUnitType too, since null marks it absent.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UnitConversionComplexType::getOutputUnitType, UnitConversionComplexType::setOutputUnitType));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- UnitConversionComplexTypeDescriptor()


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
        // Null means no access mode is given.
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
        // Names the class this descriptor creates and fills.
        return nl.ixvodex.fews.castor.UnitConversionComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null.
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
        // The descriptor acts as its own type validator.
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

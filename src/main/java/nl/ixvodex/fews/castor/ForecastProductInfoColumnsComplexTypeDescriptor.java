/*
 * Tells the Castor XML binding how a ForecastProductInfoColumnsComplexType object maps to and from
 * XML in the fews namespace. The constructor builds one field descriptor per bean property and
 * wires each one to the bean's getter and setter through method references. It registers the
 * descriptors in a fixed order under a sequence compositor. The overridden getters then give the
 * marshaller and unmarshaller the Java class, XML name, namespace and validator that the
 * constructor set up. All state here is assigned once in the constructor and never changed
 * afterwards by this class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ForecastProductInfoColumnsComplexTypeDescriptor.
 */
public class ForecastProductInfoColumnsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _elementDefinition.
     */
    private boolean _elementDefinition;

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI;

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName;

    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastProductInfoColumnsComplexTypeDescriptor() {
        super();
        // Type-level namespace. Each field descriptor below repeats the same URI, so its child
        // elements are matched in this namespace too.
        _nsURI = "http://www.ixvodex.nl/fews";
        // The XML name is the schema complex type name, not an element name, which fits
        // _elementDefinition being false.
        _xmlName = "ForecastProductInfoColumnsComplexType";
        // False marks this as a named complex type rather than a global element or an element with
        // an anonymous type; isElementDefinition reports this value.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // One variable is reused for all nine properties below. Under the sequence compositor the
        // descriptors are expected in the order they are added, so moving a block changes the
        // expected element order.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        // A new FieldValidator is created for each field, and none of them is given occurrence
        // bounds here.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _classification
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ClassificationEnumStringType.class, "_classification", "classification", org.exolab.castor.xml.NodeType.Element);
        // An enum-typed field: the getter/setter pair is wrapped in an EnumFieldHandler for
        // ClassificationEnumStringType, so the element text is converted to and from that enum
        // type instead of being stored as a plain string.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ClassificationEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ForecastProductInfoColumnsComplexType::getClassification, ForecastProductInfoColumnsComplexType::setClassification)));
        // Marked immutable like other simple values. The nested ForecastTimeComplexType fields
        // below are not marked immutable, because their objects are created and then filled in.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Multivalued is false, so only a single classification element maps to the single field.
        addFieldDescriptor(desc);

        //-- validation code for: _classification
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _comment
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastTimeComplexType.class, "_comment", "comment", org.exolab.castor.xml.NodeType.Element);
        // A nested complex field. The third argument is a constructor reference that gives the
        // handler a way to create a new ForecastTimeComplexType when a comment element is read;
        // the getter and setter alone cannot create one.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastProductInfoColumnsComplexType::getComment, ForecastProductInfoColumnsComplexType::setComment, nl.ixvodex.fews.castor.ForecastTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _comment
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _confidence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ConfidenceEnumStringType.class, "_confidence", "confidence", org.exolab.castor.xml.NodeType.Element);
        // Uses the same enum pattern as classification, with ConfidenceEnumStringType as the enum
        // class.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ConfidenceEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ForecastProductInfoColumnsComplexType::getConfidence, ForecastProductInfoColumnsComplexType::setConfidence)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _confidence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _disapproved
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastTimeComplexType.class, "_disapproved", "disapproved", org.exolab.castor.xml.NodeType.Element);
        // This block and the five after it (forecastTime, modificationTime, name, productTime,
        // user) follow the comment pattern. Each is typed ForecastTimeComplexType and supplies a
        // constructor reference for unmarshalling.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastProductInfoColumnsComplexType::getDisapproved, ForecastProductInfoColumnsComplexType::setDisapproved, nl.ixvodex.fews.castor.ForecastTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _disapproved
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _forecastTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastTimeComplexType.class, "_forecastTime", "forecastTime", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastProductInfoColumnsComplexType::getForecastTime, ForecastProductInfoColumnsComplexType::setForecastTime, nl.ixvodex.fews.castor.ForecastTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _forecastTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _modificationTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastTimeComplexType.class, "_modificationTime", "modificationTime", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastProductInfoColumnsComplexType::getModificationTime, ForecastProductInfoColumnsComplexType::setModificationTime, nl.ixvodex.fews.castor.ForecastTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _modificationTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastTimeComplexType.class, "_name", "name", org.exolab.castor.xml.NodeType.Element);
        // The name field is typed ForecastTimeComplexType, not String, so a name element is read
        // into that nested type just like the time columns.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastProductInfoColumnsComplexType::getName, ForecastProductInfoColumnsComplexType::setName, nl.ixvodex.fews.castor.ForecastTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _name
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _productTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastTimeComplexType.class, "_productTime", "productTime", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastProductInfoColumnsComplexType::getProductTime, ForecastProductInfoColumnsComplexType::setProductTime, nl.ixvodex.fews.castor.ForecastTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _productTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _user
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastTimeComplexType.class, "_user", "user", org.exolab.castor.xml.NodeType.Element);
        // This is the last of the nine fields. Every field here is registered with
        // NodeType.Element and none as an attribute, so this type maps no XML attributes.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastProductInfoColumnsComplexType::getUser, ForecastProductInfoColumnsComplexType::setUser, nl.ixvodex.fews.castor.ForecastTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _user
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.ForecastProductInfoColumnsComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returns null, so no access mode is specified for this class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // _identity is never assigned in this class, so this returns null and the type reports no
        // identity field.
        return _identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        // Ties the descriptor to the bean class whose getters, setters and constructors the
        // handlers above reference.
        return nl.ixvodex.fews.castor.ForecastProductInfoColumnsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned here, so this always returns null and no prefix is proposed
        // for marshalling.
        return _nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the URI set in the constructor, the same one every field descriptor carries.
        return _nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own TypeValidator. Validation therefore runs through the
        // XMLClassDescriptorImpl logic over the registered field descriptors and their
        // FieldValidators.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        // Returns the complex type name set in the constructor.
        return _xmlName;
    }

    /**
     * Method isElementDefinition.
     * 
     * @return true if XML schema definition of this Class is that
     * of a global
     * element or element with anonymous type definition.
     */
    public boolean isElementDefinition(
    ) {
        // Always false for this class, since only the constructor sets the field.
        return _elementDefinition;
    }

}

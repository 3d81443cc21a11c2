/*
 * Describes to the Castor XML framework how a FloodPeriodsModuleComplexType maps to and from XML
 * in the fews namespace. The constructor registers eight child-element field descriptors, one per
 * bean property, in the order the elements appear in a sequence. Each descriptor's handler holds
 * method references to the bean's getters and setters, so the marshaller reads values through them
 * and the unmarshaller writes parsed values back. The remaining methods return fixed metadata: the
 * bean class, XML name, namespace and the descriptor itself as the validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FloodPeriodsModuleComplexTypeDescriptor.
 */
public class FloodPeriodsModuleComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public FloodPeriodsModuleComplexTypeDescriptor() {
        // The superclass must be set up before any field descriptors are added to it.
        super();
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "FloodPeriodsModuleComplexType";
        // False because this describes a named complex type, not a global element.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // Both locals are reused for every field, and each block reassigns them before use.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _newFloodPeriodLogEventCode
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_newFloodPeriodLogEventCode", "newFloodPeriodLogEventCode", org.exolab.castor.xml.NodeType.Element);
        // String fields use a plain getter/setter handler, since the unmarshaller creates the
        // String value itself and needs no factory.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FloodPeriodsModuleComplexType::getNewFloodPeriodLogEventCode, FloodPeriodsModuleComplexType::setNewFloodPeriodLogEventCode));
        // Immutable marks the String value as one that is replaced by calling the setter, never
        // changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _newFloodPeriodLogEventCode
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No occurrence bounds are set on this validator, so the library defaults apply, unlike
        // list fields elsewhere that set a minimum of zero.
        desc.setValidator(fieldValidator);

        //-- _forecastSearchPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_forecastSearchPeriod", "forecastSearchPeriod", org.exolab.castor.xml.NodeType.Element);
        // The NewInstance handler also takes a constructor reference, which lets the unmarshaller
        // create an empty RelativePeriodComplexType when the element opens, fill it from the child
        // content, then pass it to the setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FloodPeriodsModuleComplexType::getForecastSearchPeriod, FloodPeriodsModuleComplexType::setForecastSearchPeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _forecastSearchPeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _observed
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FloodPeriodThresholdCrossingsComplexType.class, "_observed", "observed", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FloodPeriodsModuleComplexType::getObserved, FloodPeriodsModuleComplexType::setObserved, nl.ixvodex.fews.castor.FloodPeriodThresholdCrossingsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _observed
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _forecasted
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FloodPeriodThresholdCrossingsComplexType.class, "_forecasted", "forecasted", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FloodPeriodsModuleComplexType::getForecasted, FloodPeriodsModuleComplexType::setForecasted, nl.ixvodex.fews.castor.FloodPeriodThresholdCrossingsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _forecasted
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _areaLocationAttributeId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaLocationAttributeId", "areaLocationAttributeId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FloodPeriodsModuleComplexType::getAreaLocationAttributeId, FloodPeriodsModuleComplexType::setAreaLocationAttributeId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _areaLocationAttributeId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _skipLocationsWithoutAreaId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_skipLocationsWithoutAreaId", "skipLocationsWithoutAreaId", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so this handler takes four references: the getter,
        // the has-method that tells whether a value was set, the setter that also raises that
        // flag, and the delete method that clears it. With them the marshaller can leave out an
        // element that was never set, rather than writing false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(FloodPeriodsModuleComplexType::getSkipLocationsWithoutAreaId, FloodPeriodsModuleComplexType::hasSkipLocationsWithoutAreaId, FloodPeriodsModuleComplexType::setSkipLocationsWithoutAreaId, FloodPeriodsModuleComplexType::deleteSkipLocationsWithoutAreaId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _skipLocationsWithoutAreaId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator is attached after addFieldDescriptor, which still works because desc
        // refers to the same object that was registered.
        desc.setValidator(fieldValidator);

        //-- _periodInitialLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_periodInitialLength", "periodInitialLength", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FloodPeriodsModuleComplexType::getPeriodInitialLength, FloodPeriodsModuleComplexType::setPeriodInitialLength, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _periodInitialLength
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _maximumPeriodExtensionLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CalendarTimeSpanComplexType.class, "_maximumPeriodExtensionLength", "maximumPeriodExtensionLength", org.exolab.castor.xml.NodeType.Element);
        // Unlike periodInitialLength, this length uses the calendar time span type, and its
        // handler builds that type.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FloodPeriodsModuleComplexType::getMaximumPeriodExtensionLength, FloodPeriodsModuleComplexType::setMaximumPeriodExtensionLength, nl.ixvodex.fews.castor.CalendarTimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _maximumPeriodExtensionLength
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.FloodPeriodsModuleComplexTypeDescriptor()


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
        // Returns null, so this descriptor specifies no access mode.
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
        // _identity is never assigned in this class, so this returns null and the type has no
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
        // The unmarshaller uses this class to match the descriptor to its bean type.
        return nl.ixvodex.fews.castor.FloodPeriodsModuleComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned here, so this returns null and no prefix is specified.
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
        // The value set in the constructor matches the namespace given to every field descriptor.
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
        // The descriptor is its own TypeValidator, so validating an instance runs the field
        // validators registered in the constructor.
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
        // This is the schema type name, not an element name, which matches isElementDefinition
        // returning false.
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
        // Always false, because the constructor sets it and nothing changes it afterwards.
        return _elementDefinition;
    }

}

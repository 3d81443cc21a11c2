/*
 * Describes to the Castor XML framework how a HyFSModelReportComplexType object maps to the
 * complex type of the same name in the fews namespace. The constructor builds one field descriptor
 * per property and registers it. Each descriptor ties an XML element or attribute name to the
 * object's getter and setter through method references, and the registration order follows the
 * sequence compositor. When Castor marshals or unmarshals, it reads the type name, namespace, Java
 * class and validator through the overridden accessors. All descriptor state is set in the
 * constructor, and no method in this class changes it afterwards.
 */
package nl.ixvodex.fews.castor;

/**
 * Class HyFSModelReportComplexTypeDescriptor.
 */
public class HyFSModelReportComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public HyFSModelReportComplexTypeDescriptor() {
        // Initialises the inherited descriptor state that the addFieldDescriptor calls below fill
        // in.
        super();
        // Namespace of the type itself. Every element descriptor below repeats the same URI, while
        // the one attribute descriptor leaves it unset.
        _nsURI = "http://www.ixvodex.nl/fews";
        // Schema name of the complex type, returned by getXMLName. It is a separate string from
        // the Java class name, so renaming the class does not change the XML name.
        _xmlName = "HyFSModelReportComplexType";
        // False because this describes a named complex type rather than a global element;
        // isElementDefinition reports this value to Castor.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // Because the compositor is a sequence, the order of the addFieldDescriptor calls below is
        // the order in which child elements are expected and written, so moving a block changes
        // the XML layout. The single desc variable is reused for every field, and each block must
        // finish configuring desc before the next assignment replaces it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        // Likewise reused: a fresh FieldValidator is created per field and attached to the current
        // desc only.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _modelResultXmlTemplate
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_modelResultXmlTemplate", "modelResultXmlTemplate", org.exolab.castor.xml.NodeType.Element);
        // The handler reads and writes the property through these getter and setter method
        // references. The accessor methods, not the underscored field name, must exist on
        // HyFSModelReportComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(HyFSModelReportComplexType::getModelResultXmlTemplate, HyFSModelReportComplexType::setModelResultXmlTemplate));
        // Marks the String value as immutable, as is done for every String-typed field in this
        // constructor and for none of the complex-typed ones.
        desc.setImmutable(true);
        // Qualifies the child element with the same namespace as the enclosing type.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one such child maps to the property, so no collection is
        // involved.
        desc.setMultivalued(false);
        // Registering here makes this element the first one in the sequence.
        addFieldDescriptor(desc);

        //-- validation code for: _modelResultXmlTemplate
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator is attached after registration and still takes effect, because the object
        // registered is desc itself. No occurrence limits are configured on it here.
        desc.setValidator(fieldValidator);

        //-- _forecastTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastTimeSeries.class, "_forecastTimeSeries", "forecastTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // Complex-typed children use a handler that also receives a constructor reference, which
        // gives it a way to create a fresh ForecastTimeSeries for the element being read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(HyFSModelReportComplexType::getForecastTimeSeries, HyFSModelReportComplexType::setForecastTimeSeries, nl.ixvodex.fews.castor.ForecastTimeSeries::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _forecastTimeSeries
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _forecastFloodClassTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_forecastFloodClassTimeSeries", "forecastFloodClassTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // A plain String element, handled like modelResultXmlTemplate: getter, setter and
        // immutable flag, with no factory needed.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(HyFSModelReportComplexType::getForecastFloodClassTimeSeries, HyFSModelReportComplexType::setForecastFloodClassTimeSeries));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _forecastFloodClassTimeSeries
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _observedTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType.class, "_observedTimeSeries", "observedTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // observedTimeSeries and maxForecastTimeSeries both map to FormattedTimeSeriesComplexType,
        // while forecastTimeSeries uses ForecastTimeSeries. Each gets its own handler bound to its
        // own accessor pair.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(HyFSModelReportComplexType::getObservedTimeSeries, HyFSModelReportComplexType::setObservedTimeSeries, nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _observedTimeSeries
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _observedFloodClassTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_observedFloodClassTimeSeries", "observedFloodClassTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // Each flood class series is a String element that sits right after the time series it
        // pairs with, and the sequence order keeps the two together.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(HyFSModelReportComplexType::getObservedFloodClassTimeSeries, HyFSModelReportComplexType::setObservedFloodClassTimeSeries));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _observedFloodClassTimeSeries
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _maxForecastTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType.class, "_maxForecastTimeSeries", "maxForecastTimeSeries", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(HyFSModelReportComplexType::getMaxForecastTimeSeries, HyFSModelReportComplexType::setMaxForecastTimeSeries, nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _maxForecastTimeSeries
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _maxForecastFloodClassTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_maxForecastFloodClassTimeSeries", "maxForecastFloodClassTimeSeries", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(HyFSModelReportComplexType::getMaxForecastFloodClassTimeSeries, HyFSModelReportComplexType::setMaxForecastFloodClassTimeSeries));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _maxForecastFloodClassTimeSeries
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _externalLocationIdAttribute
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalLocationIdAttribute", "externalLocationIdAttribute", org.exolab.castor.xml.NodeType.Attribute);
        // NodeType.Attribute makes this an XML attribute of the report element rather than a
        // child. Unlike the elements, no namespace URI is set for it, so it is left unqualified.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(HyFSModelReportComplexType::getExternalLocationIdAttribute, HyFSModelReportComplexType::setExternalLocationIdAttribute));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _externalLocationIdAttribute
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _timeStepsAggregation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_timeStepsAggregation", "timeStepsAggregation", org.exolab.castor.xml.NodeType.Element);
        // timeStepsAggregation is a primitive int (Integer.TYPE), which cannot be null. The
        // handler therefore takes two extra references: hasTimeStepsAggregation tells whether a
        // value was set, and deleteTimeStepsAggregation clears it. This lets an absent element be
        // told apart from an explicit value of 0.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(HyFSModelReportComplexType::getTimeStepsAggregation, HyFSModelReportComplexType::hasTimeStepsAggregation, HyFSModelReportComplexType::setTimeStepsAggregation, HyFSModelReportComplexType::deleteTimeStepsAggregation));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _timeStepsAggregation
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _timeStepsInForecast
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_timeStepsInForecast", "timeStepsInForecast", org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive pattern as timeStepsAggregation, using the has and delete
        // methods for timeStepsInForecast.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(HyFSModelReportComplexType::getTimeStepsInForecast, HyFSModelReportComplexType::hasTimeStepsInForecast, HyFSModelReportComplexType::setTimeStepsInForecast, HyFSModelReportComplexType::deleteTimeStepsInForecast));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _timeStepsInForecast
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _fileName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileName", "fileName", org.exolab.castor.xml.NodeType.Element);
        // A String element placed after the two integer settings in the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(HyFSModelReportComplexType::getFileName, HyFSModelReportComplexType::setFileName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _fileName
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _floodClasses
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FloodClassesComplexType.class, "_floodClasses", "floodClasses", org.exolab.castor.xml.NodeType.Element);
        // floodClasses, additionalThresholds and siteFigures each map to their own complex type
        // and are created through the constructor reference passed as the third argument.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(HyFSModelReportComplexType::getFloodClasses, HyFSModelReportComplexType::setFloodClasses, nl.ixvodex.fews.castor.FloodClassesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _floodClasses
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _additionalThresholds
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdditionalThresholdsComplexType.class, "_additionalThresholds", "additionalThresholds", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(HyFSModelReportComplexType::getAdditionalThresholds, HyFSModelReportComplexType::setAdditionalThresholds, nl.ixvodex.fews.castor.AdditionalThresholdsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _additionalThresholds
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _siteFigures
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFiguresComplexType.class, "_siteFigures", "siteFigures", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(HyFSModelReportComplexType::getSiteFigures, HyFSModelReportComplexType::setSiteFigures, nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFiguresComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _siteFigures
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _catchmentId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_catchmentId", "catchmentId", org.exolab.castor.xml.NodeType.Element);
        // catchmentId and catchmentName are consecutive String elements; both are marked immutable
        // like the other String fields.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(HyFSModelReportComplexType::getCatchmentId, HyFSModelReportComplexType::setCatchmentId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _catchmentId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _catchmentName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_catchmentName", "catchmentName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(HyFSModelReportComplexType::getCatchmentName, HyFSModelReportComplexType::setCatchmentName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _catchmentName
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _backgroundMap
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FloodPeriodBackgroundMapComplexType.class, "_backgroundMap", "backgroundMap", org.exolab.castor.xml.NodeType.Element);
        // backgroundMap maps to FloodPeriodBackgroundMapComplexType, again with a factory for new
        // instances.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(HyFSModelReportComplexType::getBackgroundMap, HyFSModelReportComplexType::setBackgroundMap, nl.ixvodex.fews.castor.FloodPeriodBackgroundMapComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _backgroundMap
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _catchmentViewportAttribute
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CatchmentViewportAttributeComplexType.class, "_catchmentViewportAttribute", "catchmentViewportAttribute", org.exolab.castor.xml.NodeType.Element);
        // Despite its name ending in Attribute, this property is described with NodeType.Element.
        // It is therefore read and written as a namespaced child element with its own complex
        // type, not as an XML attribute.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(HyFSModelReportComplexType::getCatchmentViewportAttribute, HyFSModelReportComplexType::setCatchmentViewportAttribute, nl.ixvodex.fews.castor.CatchmentViewportAttributeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _catchmentViewportAttribute
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This is the last registration, so this element closes the sequence.
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.HyFSModelReportComplexTypeDescriptor()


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
        // No access mode is defined for this descriptor, so null is returned.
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
        // Binds the descriptor to HyFSModelReportComplexType. The method references used in the
        // constructor must belong to this same class.
        return nl.ixvodex.fews.castor.HyFSModelReportComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned here, so null is returned and this descriptor fixes no
        // prefix.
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
        // Returns the namespace URI set in the constructor, the same one repeated on each element
        // descriptor.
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
        // The descriptor acts as its own type validator. Validating a HyFSModelReportComplexType
        // therefore goes through the field validators attached in the constructor.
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
        // Returns the complex type name set in the constructor, not the Java class name.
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
        // Always false here, since only the constructor sets the field and no method changes it.
        return _elementDefinition;
    }

}

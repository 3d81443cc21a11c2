/*
 * Maps ShowAsScatterPlotComplexType to and from XML elements named ShowAsScatterPlotComplexType in
 * the fews namespace, for Castor's XML marshalling. The constructor builds one
 * XMLFieldDescriptorImpl per child element. It pairs each with a handler made of method references
 * to the bound class's getters, setters or adders, then registers it with addFieldDescriptor. The
 * overridden getters report the fixed namespace, XML name and Java class that Castor asks for when
 * it uses this descriptor. Only the two list fields, the enum field and the nested choice object
 * get setup beyond handler, namespace and multiplicity.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ShowAsScatterPlotComplexTypeDescriptor.
 */
public class ShowAsScatterPlotComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once in the constructor to the same namespace URI that every field descriptor below also
     * receives.
     */
    private java.lang.String nsURI;

    /**
     * Element name reported by getXMLName; assigned only in the constructor.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity reports null, meaning the bound class has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShowAsScatterPlotComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ShowAsScatterPlotComplexType";
        // Reused for every field: each block overwrites it with a new descriptor, and calls made
        // after addFieldDescriptor still reach the registered descriptor because temp refers to
        // that same object until the next block.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        // Assigned only for the two list fields, each time to a fresh FieldValidator.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _chartTitle
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_chartTitle", "chartTitle", 
                org.exolab.castor.xml.NodeType.Element);
        // Single-valued string element handled by a plain getter/setter pair;
        // referencePointsLegendLabel, xAxisTitle and yAxisTitle follow the same pattern.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShowAsScatterPlotComplexType::getChartTitle, ShowAsScatterPlotComplexType::setChartTitle));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _coloredBackgroundAreaList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType.class, "_coloredBackgroundAreaList", "coloredBackgroundArea", 
                org.exolab.castor.xml.NodeType.Element);
        // Reads the list through getColoredBackgroundArea and appends each parsed element through
        // addColoredBackgroundArea; the constructor reference supplies a new
        // ColoredBackgroundAreaComplexType for each element being read.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ShowAsScatterPlotComplexType, nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType>(ShowAsScatterPlotComplexType::getColoredBackgroundArea, ShowAsScatterPlotComplexType::addColoredBackgroundArea,
                nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Lets the element repeat: the XML name is singular while the Java field is a list, so
        // three coloredBackgroundArea elements become three list entries.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _coloredBackgroundAreaList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero means the element may be absent entirely, leaving the list empty; no
        // maximum is set.
        fieldValidator.setMinOccurs(0);
        // Attached after addFieldDescriptor, which works because temp still references the
        // registered descriptor.
        temp.setValidator(fieldValidator);

        //-- _markerVisibility
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.MarkerVisibilityEnumStringType.class, "_markerVisibility", "markerVisibility", 
                org.exolab.castor.xml.NodeType.Element);
        // The enum value goes through a plain getter/setter pair wrapped by EnumFieldHandler,
        // which converts between the element's text and MarkerVisibilityEnumStringType.
        org.exolab.castor.xml.XmlFieldGetterSetter markerVisibilityHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ShowAsScatterPlotComplexType::getMarkerVisibility, ShowAsScatterPlotComplexType::setMarkerVisibility);
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.MarkerVisibilityEnumStringType.class, markerVisibilityHandler));
        // Marked immutable because the enum value is replaced as a whole through the setter rather
        // than filled in field by field.
        temp.setImmutable(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _overrulingSeriesLabelList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_overrulingSeriesLabelList", "overrulingSeriesLabel", 
                org.exolab.castor.xml.NodeType.Element);
        // Strings need no factory, unlike the complex-typed lists, so only the get and add method
        // references are given.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ShowAsScatterPlotComplexType, java.lang.String>(ShowAsScatterPlotComplexType::getOverrulingSeriesLabel, ShowAsScatterPlotComplexType::addOverrulingSeriesLabel));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _overrulingSeriesLabelList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // As with coloredBackgroundArea, zero occurrences are allowed.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

        //-- _referencePoints
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReferencePointsComplexType.class, "_referencePoints", "referencePoints", 
                org.exolab.castor.xml.NodeType.Element);
        // The NewInstance variant also takes a constructor reference so a
        // ReferencePointsComplexType can be created when the element is read; both axis ranges use
        // the same pattern.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShowAsScatterPlotComplexType::getReferencePoints, ShowAsScatterPlotComplexType::setReferencePoints,
                nl.ixvodex.fews.castor.ReferencePointsComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _referencePointsLegendLabel
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_referencePointsLegendLabel", "referencePointsLegendLabel", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShowAsScatterPlotComplexType::getReferencePointsLegendLabel, ShowAsScatterPlotComplexType::setReferencePointsLegendLabel));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _showAsScatterPlotComplexTypeChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShowAsScatterPlotComplexTypeChoice.class, "_showAsScatterPlotComplexTypeChoice", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // Holds createPairsByMatchingParameter and matchTimeSeriesPair, described by
        // ShowAsScatterPlotComplexTypeChoiceDescriptor, which declares its compositor as a choice
        // so only one of the two is expected.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShowAsScatterPlotComplexType::getShowAsScatterPlotComplexTypeChoice, ShowAsScatterPlotComplexType::setShowAsScatterPlotComplexTypeChoice,
                nl.ixvodex.fews.castor.ShowAsScatterPlotComplexTypeChoice::new));
        // As a container, its members are read and written directly inside this element with no
        // wrapper, which is why the XML name above is a placeholder rather than a real element
        // name.
        temp.setContainer(true);
        // Supplied explicitly so Castor uses the choice descriptor's two element descriptors; that
        // descriptor sets no XML name of its own.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ShowAsScatterPlotComplexTypeChoiceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _xAxisRange
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AxisRangeComplexType.class, "_xAxisRange", "xAxisRange", 
                org.exolab.castor.xml.NodeType.Element);
        // The x and y ranges share AxisRangeComplexType and differ only in element name and
        // accessor pair.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShowAsScatterPlotComplexType::getXAxisRange, ShowAsScatterPlotComplexType::setXAxisRange,
                nl.ixvodex.fews.castor.AxisRangeComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _xAxisTitle
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_xAxisTitle", "xAxisTitle", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShowAsScatterPlotComplexType::getXAxisTitle, ShowAsScatterPlotComplexType::setXAxisTitle));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _yAxisRange
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AxisRangeComplexType.class, "_yAxisRange", "yAxisRange", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShowAsScatterPlotComplexType::getYAxisRange, ShowAsScatterPlotComplexType::setYAxisRange,
                nl.ixvodex.fews.castor.AxisRangeComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _yAxisTitle
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_yAxisTitle", "yAxisTitle", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShowAsScatterPlotComplexType::getYAxisTitle, ShowAsScatterPlotComplexType::setYAxisTitle));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- ShowAsScatterPlotComplexTypeDescriptor()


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
        // No access mode is specified for the bound class.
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
        // Always null here, since identity is never assigned.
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
        // Names the class bound by this descriptor, matching the method references used in the
        // constructor.
        return nl.ixvodex.fews.castor.ShowAsScatterPlotComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so null is returned and no prefix is requested.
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
        // The descriptor is its own TypeValidator, so validation of ShowAsScatterPlotComplexType
        // goes through this object and the field descriptors it holds, including the minOccurs
        // settings above.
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
        // Returns "ShowAsScatterPlotComplexType", as set in the constructor.
        return xmlName;
    }

}

/*
 * Describes to Castor how TimeSeriesTableTabComplexType maps to XML in the fews namespace. The
 * constructor stores the namespace and type name in this class's own fields, which the overridden
 * getters return. It then registers eight element descriptors: a repeated column list, five single
 * strings and two optional primitive booleans. The booleans use a handler that also receives the
 * bean's has and delete methods, because a primitive field cannot be null and the bean tracks
 * presence in separate flags. No compositor is set here, unlike the sibling descriptors that call
 * setCompositorAsSequence.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesTableTabComplexTypeDescriptor.
 */
public class TimeSeriesTableTabComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Returned by getNameSpaceURI and set once in the constructor, not through the base class
     * setter, so this field and the overriding getter must stay in step.
     */
    private java.lang.String nsURI;

    /**
     * Returned by getXMLName in place of the base class value, so calling setXMLName on the base
     * would not change what this descriptor reports.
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

    public TimeSeriesTableTabComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TimeSeriesTableTabComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        // Only the column list gets a validator; the string and boolean fields below are
        // registered without one.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _columnList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesTableDisplayColumnComplexType.class, "_columnList", "column", 
                org.exolab.castor.xml.NodeType.Element);
        // Each column element is appended through addColumn, which adds to the end of an
        // ArrayList, so columns keep document order and duplicates are kept.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesTableTabComplexType, nl.ixvodex.fews.castor.TimeSeriesTableDisplayColumnComplexType>(TimeSeriesTableTabComplexType::getColumn, TimeSeriesTableTabComplexType::addColumn,
                nl.ixvodex.fews.castor.TimeSeriesTableDisplayColumnComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _columnList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 0 lets a tab with no column elements pass validation. The bean's list starts
        // empty in its constructor, so getColumnCount then returns 0.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

        //-- _locationGroupingAttributeId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationGroupingAttributeId", "locationGroupingAttributeId", 
                org.exolab.castor.xml.NodeType.Element);
        // Plain getter and setter pair with no setImmutable call, unlike the string fields of the
        // sibling descriptors; an absent element leaves the bean field null.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesTableTabComplexType::getLocationGroupingAttributeId, TimeSeriesTableTabComplexType::setLocationGroupingAttributeId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _locationLabelAttributeId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationLabelAttributeId", "locationLabelAttributeId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesTableTabComplexType::getLocationLabelAttributeId, TimeSeriesTableTabComplexType::setLocationLabelAttributeId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _locationOrderingAttributeId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationOrderingAttributeId", "locationOrderingAttributeId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesTableTabComplexType::getLocationOrderingAttributeId, TimeSeriesTableTabComplexType::setLocationOrderingAttributeId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _showThresholdColors
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_showThresholdColors", "showThresholdColors", 
                org.exolab.castor.xml.NodeType.Element);
        // The has and delete references let the handler tell an unset value from false. Example: a
        // new bean returns false from both getShowThresholdColors and hasShowThresholdColors.
        // After setShowThresholdColors(false), the getter still returns false but
        // hasShowThresholdColors returns true. Then deleteShowThresholdColors clears only the flag
        // and leaves the stored value.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesTableTabComplexType::getShowThresholdColors,
                TimeSeriesTableTabComplexType::hasShowThresholdColors,
                TimeSeriesTableTabComplexType::setShowThresholdColors,
                TimeSeriesTableTabComplexType::deleteShowThresholdColors));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _showValues
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_showValues", "showValues", 
                org.exolab.castor.xml.NodeType.Element);
        // Same presence tracking as showThresholdColors, through the _has_showValues flag that
        // setShowValues sets and deleteShowValues clears.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesTableTabComplexType::getShowValues,
                TimeSeriesTableTabComplexType::hasShowValues,
                TimeSeriesTableTabComplexType::setShowValues,
                TimeSeriesTableTabComplexType::deleteShowValues));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _thresholdGroupIdId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_thresholdGroupIdId", "thresholdGroupIdId", 
                org.exolab.castor.xml.NodeType.Element);
        // The XML name thresholdGroupIdId matches the field name without its underscore, as it
        // does for every single-valued field here; only the list maps to a different name, column.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesTableTabComplexType::getThresholdGroupIdId, TimeSeriesTableTabComplexType::setThresholdGroupIdId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _title
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesTableTabComplexType::getTitle, TimeSeriesTableTabComplexType::setTitle));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- TimeSeriesTableTabComplexTypeDescriptor()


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
        return nl.ixvodex.fews.castor.TimeSeriesTableTabComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so this always returns null.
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
        // The descriptor itself serves as the type validator, so checking an instance relies on
        // the field descriptors and the column validator registered in the constructor.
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

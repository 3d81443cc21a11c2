/*
 * Tells the Castor XML framework how a TableMetadataComplexTypeChoiceItem maps to and from XML.
 * The item is a choice: each instance carries one of 26 alternative child elements, all in the
 * same namespace. The constructor builds one field descriptor per alternative, in a fixed order,
 * and each descriptor pairs an element name with the item's getter and setter and a constructor
 * for the element's Java type. The overridden getters report class-level metadata to Castor.
 * getValidator hands back the descriptor itself, so validating an item runs the field validators
 * registered here.
 */
package nl.ixvodex.fews.castor;

/**
 * The inherited XMLClassDescriptorImpl keeps the list of field descriptors and the compositor
 * setting. This subclass only fills that list in its constructor and overrides the metadata
 * getters; it adds no marshalling logic of its own.
 */
public class TableMetadataComplexTypeChoiceItemDescriptor
        extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Prefix reported by getNameSpacePrefix. Nothing in this class assigns it, so it keeps its
     * default of null.
     */
    private String nsPrefix;
    /**
     * Namespace reported by getNameSpaceURI. It is set once in the constructor to the same literal
     * that every field descriptor receives, so changing the namespace means editing the
     * constructor assignment and all 26 setNameSpaceURI calls together.
     */
    private String nsURI;
    /**
     * Element name reported by getXMLName. Nothing in this class assigns it, so it stays null.
     */
    private String xmlName;
    /**
     * Identity descriptor returned by getIdentity. It is never assigned here, so the item has no
     * identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * The annotation only silences an unused-declaration inspection. Castor creates descriptor
     * classes through their public no-argument constructor, so no direct call to it is needed for
     * the mapping to take effect.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public TableMetadataComplexTypeChoiceItemDescriptor() {
        // Runs the base constructor first, so the inherited field list exists before the
        // addFieldDescriptor calls below append to it.
        super();
        // Assigned before any field is added. It is the value getNameSpaceURI returns for the
        // class as a whole, separate from the per-field namespace calls.
        nsURI = "http://www.ixvodex.nl/fews";
        // Marks the compositor as a choice. The fields added below are then treated as
        // alternatives for a single item, not as a sequence that must all appear in order.
        setCompositorAsChoice();
        //-- _dateTimeColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl dateTimeColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeColumnComplexType.class, "_dateTimeColumn", "dateTimeColumn", org.exolab.castor.xml.NodeType.Element);
        // The handler is built from three references: the item's getter, the item's setter and the
        // element type's no-argument constructor. When reading XML, the constructor supplies a
        // fresh DateTimeColumnComplexType and the setter stores it. When writing XML, the getter
        // fetches the value to output. A new alternative needs all three references to agree with
        // the field's Java type.
        dateTimeColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getDateTimeColumn, TableMetadataComplexTypeChoiceItem::setDateTimeColumn, DateTimeColumnComplexType::new));
        // The field's namespace must match the namespace of incoming elements for a dateTimeColumn
        // element to be matched to this descriptor.
        dateTimeColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Each of the 26 alternatives is flagged required and, further down, given a minimum
        // occurrence of one, while the choice compositor decides which alternative applies to a
        // given item.
        dateTimeColumnDescriptor.setRequired(true);
        // Single-valued: an item holds at most one dateTimeColumn object, stored through a plain
        // setter rather than added to a collection.
        dateTimeColumnDescriptor.setMultivalued(false);
        // Appended in declaration order. The position of each addFieldDescriptor call fixes where
        // the field sits in the descriptor's field list.
        addFieldDescriptor(dateTimeColumnDescriptor);

        //-- validation code for: _dateTimeColumn
        org.exolab.castor.xml.FieldValidator dateTimeColumnValidator = new org.exolab.castor.xml.FieldValidator();
        // A FieldValidator with minimum occurrence one; the same pattern repeats for every
        // alternative below.
        dateTimeColumnValidator.setMinOccurs(1);
        // The validator is attached after the descriptor was added. This still works because the
        // descriptor object is shared, not copied, by the list that received it.
        dateTimeColumnDescriptor.setValidator(dateTimeColumnValidator);
        //-- _dateColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl dateColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateColumnComplexType.class, "_dateColumn", "dateColumn", org.exolab.castor.xml.NodeType.Element);
        // The date alternative uses its own DateColumnComplexType. Its getter, setter and
        // constructor references must all name that same type, or the handler will not compile.
        dateColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getDateColumn, TableMetadataComplexTypeChoiceItem::setDateColumn, DateColumnComplexType::new));
        dateColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Same required flag as every other alternative in this choice.
        dateColumnDescriptor.setRequired(true);
        dateColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(dateColumnDescriptor);

        //-- validation code for: _dateColumn
        org.exolab.castor.xml.FieldValidator dateColumnValidator = new org.exolab.castor.xml.FieldValidator();
        // Minimum of one, matching the required flag above.
        dateColumnValidator.setMinOccurs(1);
        dateColumnDescriptor.setValidator(dateColumnValidator);
        //-- _yearColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl yearColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnComplexType.class, "_yearColumn", "yearColumn", org.exolab.castor.xml.NodeType.Element);
        // yearColumn is the first of several alternatives that share ColumnComplexType. The Java
        // type alone cannot tell them apart; the XML name and the accessor pair do. Example: an
        // item whose _yearColumn is set is written as a yearColumn element, even though the
        // value's class is the same one used for monthColumn or dayColumn.
        yearColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getYearColumn, TableMetadataComplexTypeChoiceItem::setYearColumn, ColumnComplexType::new));
        yearColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        yearColumnDescriptor.setRequired(true);
        yearColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(yearColumnDescriptor);

        //-- validation code for: _yearColumn
        org.exolab.castor.xml.FieldValidator yearColumnValidator = new org.exolab.castor.xml.FieldValidator();
        yearColumnValidator.setMinOccurs(1);
        yearColumnDescriptor.setValidator(yearColumnValidator);
        //-- _monthColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl monthColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnComplexType.class, "_monthColumn", "monthColumn", org.exolab.castor.xml.NodeType.Element);
        // Same shared type as yearColumn; only the element name "monthColumn" and the
        // get/setMonthColumn pair distinguish it.
        monthColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getMonthColumn, TableMetadataComplexTypeChoiceItem::setMonthColumn, ColumnComplexType::new));
        monthColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        monthColumnDescriptor.setRequired(true);
        monthColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(monthColumnDescriptor);

        //-- validation code for: _monthColumn
        org.exolab.castor.xml.FieldValidator monthColumnValidator = new org.exolab.castor.xml.FieldValidator();
        monthColumnValidator.setMinOccurs(1);
        monthColumnDescriptor.setValidator(monthColumnValidator);
        //-- _dayColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl dayColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnComplexType.class, "_dayColumn", "dayColumn", org.exolab.castor.xml.NodeType.Element);
        // Also ColumnComplexType; the dayColumn descriptor differs from the year and month ones
        // only in name and accessors.
        dayColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getDayColumn, TableMetadataComplexTypeChoiceItem::setDayColumn, ColumnComplexType::new));
        dayColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        dayColumnDescriptor.setRequired(true);
        dayColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(dayColumnDescriptor);

        //-- validation code for: _dayColumn
        org.exolab.castor.xml.FieldValidator dayColumnValidator = new org.exolab.castor.xml.FieldValidator();
        dayColumnValidator.setMinOccurs(1);
        dayColumnDescriptor.setValidator(dayColumnValidator);
        //-- _timeColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl timeColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeColumnComplexType.class, "_timeColumn", "timeColumn", org.exolab.castor.xml.NodeType.Element);
        // timeColumn uses TimeColumnComplexType, the same type as forecastTimeColumn further down.
        timeColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getTimeColumn, TableMetadataComplexTypeChoiceItem::setTimeColumn, TimeColumnComplexType::new));
        timeColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        timeColumnDescriptor.setRequired(true);
        timeColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(timeColumnDescriptor);

        //-- validation code for: _timeColumn
        org.exolab.castor.xml.FieldValidator timeColumnValidator = new org.exolab.castor.xml.FieldValidator();
        timeColumnValidator.setMinOccurs(1);
        timeColumnDescriptor.setValidator(timeColumnValidator);
        //-- _hourColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl hourColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnComplexType.class, "_hourColumn", "hourColumn", org.exolab.castor.xml.NodeType.Element);
        // Hour, minute and second columns follow with the shared ColumnComplexType, each bound to
        // its own getter and setter on the item.
        hourColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getHourColumn, TableMetadataComplexTypeChoiceItem::setHourColumn, ColumnComplexType::new));
        hourColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        hourColumnDescriptor.setRequired(true);
        hourColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(hourColumnDescriptor);

        //-- validation code for: _hourColumn
        org.exolab.castor.xml.FieldValidator hourColumnValidator = new org.exolab.castor.xml.FieldValidator();
        hourColumnValidator.setMinOccurs(1);
        hourColumnDescriptor.setValidator(hourColumnValidator);
        //-- _minuteColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl minuteColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnComplexType.class, "_minuteColumn", "minuteColumn", org.exolab.castor.xml.NodeType.Element);
        // Minute alternative, same pattern as the hour one above it.
        minuteColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getMinuteColumn, TableMetadataComplexTypeChoiceItem::setMinuteColumn, ColumnComplexType::new));
        minuteColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        minuteColumnDescriptor.setRequired(true);
        minuteColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(minuteColumnDescriptor);

        //-- validation code for: _minuteColumn
        org.exolab.castor.xml.FieldValidator minuteColumnValidator = new org.exolab.castor.xml.FieldValidator();
        minuteColumnValidator.setMinOccurs(1);
        minuteColumnDescriptor.setValidator(minuteColumnValidator);
        //-- _secondColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl secondColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnComplexType.class, "_secondColumn", "secondColumn", org.exolab.castor.xml.NodeType.Element);
        // Second alternative, the last of the date and time part columns.
        secondColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getSecondColumn, TableMetadataComplexTypeChoiceItem::setSecondColumn, ColumnComplexType::new));
        secondColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        secondColumnDescriptor.setRequired(true);
        secondColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(secondColumnDescriptor);

        //-- validation code for: _secondColumn
        org.exolab.castor.xml.FieldValidator secondColumnValidator = new org.exolab.castor.xml.FieldValidator();
        secondColumnValidator.setMinOccurs(1);
        secondColumnDescriptor.setValidator(secondColumnValidator);
        //-- _forecastDateTimeColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl forecastDateTimeColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeColumnComplexType.class, "_forecastDateTimeColumn", "forecastDateTimeColumn", org.exolab.castor.xml.NodeType.Element);
        // forecastDateTimeColumn reuses DateTimeColumnComplexType from the first alternative. The
        // distinct element name keeps a forecast value from being read into _dateTimeColumn or the
        // reverse.
        forecastDateTimeColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getForecastDateTimeColumn, TableMetadataComplexTypeChoiceItem::setForecastDateTimeColumn, DateTimeColumnComplexType::new));
        forecastDateTimeColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        forecastDateTimeColumnDescriptor.setRequired(true);
        forecastDateTimeColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(forecastDateTimeColumnDescriptor);

        //-- validation code for: _forecastDateTimeColumn
        org.exolab.castor.xml.FieldValidator forecastDateTimeColumnValidator = new org.exolab.castor.xml.FieldValidator();
        forecastDateTimeColumnValidator.setMinOccurs(1);
        forecastDateTimeColumnDescriptor.setValidator(forecastDateTimeColumnValidator);
        //-- _forecastDateColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl forecastDateColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateColumnComplexType.class, "_forecastDateColumn", "forecastDateColumn", org.exolab.castor.xml.NodeType.Element);
        // Forecast counterpart of dateColumn, again with DateColumnComplexType.
        forecastDateColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getForecastDateColumn, TableMetadataComplexTypeChoiceItem::setForecastDateColumn, DateColumnComplexType::new));
        forecastDateColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        forecastDateColumnDescriptor.setRequired(true);
        forecastDateColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(forecastDateColumnDescriptor);

        //-- validation code for: _forecastDateColumn
        org.exolab.castor.xml.FieldValidator forecastDateColumnValidator = new org.exolab.castor.xml.FieldValidator();
        forecastDateColumnValidator.setMinOccurs(1);
        forecastDateColumnDescriptor.setValidator(forecastDateColumnValidator);
        //-- _forecastTimeColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl forecastTimeColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeColumnComplexType.class, "_forecastTimeColumn", "forecastTimeColumn", org.exolab.castor.xml.NodeType.Element);
        // Forecast counterpart of timeColumn, with TimeColumnComplexType.
        forecastTimeColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getForecastTimeColumn, TableMetadataComplexTypeChoiceItem::setForecastTimeColumn, TimeColumnComplexType::new));
        forecastTimeColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        forecastTimeColumnDescriptor.setRequired(true);
        forecastTimeColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(forecastTimeColumnDescriptor);

        //-- validation code for: _forecastTimeColumn
        org.exolab.castor.xml.FieldValidator forecastTimeColumnValidator = new org.exolab.castor.xml.FieldValidator();
        forecastTimeColumnValidator.setMinOccurs(1);
        forecastTimeColumnDescriptor.setValidator(forecastTimeColumnValidator);
        //-- _locationColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl locationColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnComplexType.class, "_locationColumn", "locationColumn", org.exolab.castor.xml.NodeType.Element);
        // locationColumn goes back to the generic ColumnComplexType.
        locationColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getLocationColumn, TableMetadataComplexTypeChoiceItem::setLocationColumn, ColumnComplexType::new));
        locationColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        locationColumnDescriptor.setRequired(true);
        locationColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(locationColumnDescriptor);

        //-- validation code for: _locationColumn
        org.exolab.castor.xml.FieldValidator locationColumnValidator = new org.exolab.castor.xml.FieldValidator();
        locationColumnValidator.setMinOccurs(1);
        locationColumnDescriptor.setValidator(locationColumnValidator);
        //-- _parameterColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl parameterColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnComplexType.class, "_parameterColumn", "parameterColumn", org.exolab.castor.xml.NodeType.Element);
        // parameterColumn, generic ColumnComplexType.
        parameterColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getParameterColumn, TableMetadataComplexTypeChoiceItem::setParameterColumn, ColumnComplexType::new));
        parameterColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        parameterColumnDescriptor.setRequired(true);
        parameterColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(parameterColumnDescriptor);

        //-- validation code for: _parameterColumn
        org.exolab.castor.xml.FieldValidator parameterColumnValidator = new org.exolab.castor.xml.FieldValidator();
        parameterColumnValidator.setMinOccurs(1);
        parameterColumnDescriptor.setValidator(parameterColumnValidator);
        //-- _qualifierColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl qualifierColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.QualifierColumnComplexType.class, "_qualifierColumn", "qualifierColumn", org.exolab.castor.xml.NodeType.Element);
        // qualifierColumn has its own QualifierColumnComplexType, so its constructor reference
        // differs from the generic column ones.
        qualifierColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getQualifierColumn, TableMetadataComplexTypeChoiceItem::setQualifierColumn, QualifierColumnComplexType::new));
        qualifierColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        qualifierColumnDescriptor.setRequired(true);
        qualifierColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(qualifierColumnDescriptor);

        //-- validation code for: _qualifierColumn
        org.exolab.castor.xml.FieldValidator qualifierColumnValidator = new org.exolab.castor.xml.FieldValidator();
        qualifierColumnValidator.setMinOccurs(1);
        qualifierColumnDescriptor.setValidator(qualifierColumnValidator);
        //-- _commentColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl commentColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnComplexType.class, "_commentColumn", "commentColumn", org.exolab.castor.xml.NodeType.Element);
        // commentColumn, generic ColumnComplexType.
        commentColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getCommentColumn, TableMetadataComplexTypeChoiceItem::setCommentColumn, ColumnComplexType::new));
        commentColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        commentColumnDescriptor.setRequired(true);
        commentColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(commentColumnDescriptor);

        //-- validation code for: _commentColumn
        org.exolab.castor.xml.FieldValidator commentColumnValidator = new org.exolab.castor.xml.FieldValidator();
        commentColumnValidator.setMinOccurs(1);
        commentColumnDescriptor.setValidator(commentColumnValidator);
        //-- _userColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl userColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnComplexType.class, "_userColumn", "userColumn", org.exolab.castor.xml.NodeType.Element);
        // userColumn, generic ColumnComplexType.
        userColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getUserColumn, TableMetadataComplexTypeChoiceItem::setUserColumn, ColumnComplexType::new));
        userColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        userColumnDescriptor.setRequired(true);
        userColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(userColumnDescriptor);

        //-- validation code for: _userColumn
        org.exolab.castor.xml.FieldValidator userColumnValidator = new org.exolab.castor.xml.FieldValidator();
        userColumnValidator.setMinOccurs(1);
        userColumnDescriptor.setValidator(userColumnValidator);
        //-- _flagColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl flagColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FlagColumnComplexType.class, "_flagColumn", "flagColumn", org.exolab.castor.xml.NodeType.Element);
        // flagColumn is bound to FlagColumnComplexType.
        flagColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getFlagColumn, TableMetadataComplexTypeChoiceItem::setFlagColumn, FlagColumnComplexType::new));
        flagColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        flagColumnDescriptor.setRequired(true);
        flagColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(flagColumnDescriptor);

        //-- validation code for: _flagColumn
        org.exolab.castor.xml.FieldValidator flagColumnValidator = new org.exolab.castor.xml.FieldValidator();
        flagColumnValidator.setMinOccurs(1);
        flagColumnDescriptor.setValidator(flagColumnValidator);
        //-- _flagSourceColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl flagSourceColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(FlagSourceColumnColumnComplexType.class, "_flagSourceColumn", "flagSourceColumn", org.exolab.castor.xml.NodeType.Element);
        // The handler's constructor reference must name the same class as the descriptor's type
        // argument above.
        flagSourceColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getFlagSourceColumn, TableMetadataComplexTypeChoiceItem::setFlagSourceColumn, FlagSourceColumnColumnComplexType::new));
        flagSourceColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        flagSourceColumnDescriptor.setRequired(true);
        flagSourceColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(flagSourceColumnDescriptor);

        //-- validation code for: _flagSourceColumn
        org.exolab.castor.xml.FieldValidator flagSourceColumnValidator = new org.exolab.castor.xml.FieldValidator();
        flagSourceColumnValidator.setMinOccurs(1);
        flagSourceColumnDescriptor.setValidator(flagSourceColumnValidator);
        //-- _valueColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl valueColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValueColumnComplexType.class, "_valueColumn", "valueColumn", org.exolab.castor.xml.NodeType.Element);
        // valueColumn has its own ValueColumnComplexType. Example: reading a valueColumn element
        // creates a ValueColumnComplexType through ValueColumnComplexType::new, and setValueColumn
        // stores it on the item.
        valueColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getValueColumn, TableMetadataComplexTypeChoiceItem::setValueColumn, ValueColumnComplexType::new));
        valueColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        valueColumnDescriptor.setRequired(true);
        valueColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(valueColumnDescriptor);

        //-- validation code for: _valueColumn
        org.exolab.castor.xml.FieldValidator valueColumnValidator = new org.exolab.castor.xml.FieldValidator();
        valueColumnValidator.setMinOccurs(1);
        valueColumnDescriptor.setValidator(valueColumnValidator);
        //-- _unitColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl unitColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnComplexType.class, "_unitColumn", "unitColumn", org.exolab.castor.xml.NodeType.Element);
        // unitColumn, generic ColumnComplexType.
        unitColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getUnitColumn, TableMetadataComplexTypeChoiceItem::setUnitColumn, ColumnComplexType::new));
        unitColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        unitColumnDescriptor.setRequired(true);
        unitColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(unitColumnDescriptor);

        //-- validation code for: _unitColumn
        org.exolab.castor.xml.FieldValidator unitColumnValidator = new org.exolab.castor.xml.FieldValidator();
        unitColumnValidator.setMinOccurs(1);
        unitColumnDescriptor.setValidator(unitColumnValidator);
        //-- _skippedColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl skippedColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnComplexType.class, "_skippedColumn", "skippedColumn", org.exolab.castor.xml.NodeType.Element);
        // skippedColumn, generic ColumnComplexType, bound to get/setSkippedColumn.
        skippedColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getSkippedColumn, TableMetadataComplexTypeChoiceItem::setSkippedColumn, ColumnComplexType::new));
        skippedColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        skippedColumnDescriptor.setRequired(true);
        skippedColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(skippedColumnDescriptor);

        //-- validation code for: _skippedColumn
        org.exolab.castor.xml.FieldValidator skippedColumnValidator = new org.exolab.castor.xml.FieldValidator();
        skippedColumnValidator.setMinOccurs(1);
        skippedColumnDescriptor.setValidator(skippedColumnValidator);
        //-- _sampleIdColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl sampleIdColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SampleIdColumnComplexType.class, "_sampleIdColumn", "sampleIdColumn", org.exolab.castor.xml.NodeType.Element);
        // sampleIdColumn uses SampleIdColumnComplexType.
        sampleIdColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getSampleIdColumn, TableMetadataComplexTypeChoiceItem::setSampleIdColumn, SampleIdColumnComplexType::new));
        sampleIdColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        sampleIdColumnDescriptor.setRequired(true);
        sampleIdColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(sampleIdColumnDescriptor);

        //-- validation code for: _sampleIdColumn
        org.exolab.castor.xml.FieldValidator sampleIdColumnValidator = new org.exolab.castor.xml.FieldValidator();
        sampleIdColumnValidator.setMinOccurs(1);
        sampleIdColumnDescriptor.setValidator(sampleIdColumnValidator);
        //-- _propertyColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl propertyColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PropertyColumnComplexType.class, "_propertyColumn", "propertyColumn", org.exolab.castor.xml.NodeType.Element);
        // propertyColumn uses PropertyColumnComplexType.
        propertyColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getPropertyColumn, TableMetadataComplexTypeChoiceItem::setPropertyColumn, PropertyColumnComplexType::new));
        propertyColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        propertyColumnDescriptor.setRequired(true);
        propertyColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(propertyColumnDescriptor);

        //-- validation code for: _propertyColumn
        org.exolab.castor.xml.FieldValidator propertyColumnValidator = new org.exolab.castor.xml.FieldValidator();
        propertyColumnValidator.setMinOccurs(1);
        propertyColumnDescriptor.setValidator(propertyColumnValidator);
        //-- _attributeColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl attributeColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AttributeColumnComplexType.class, "_attributeColumn", "attributeColumn", org.exolab.castor.xml.NodeType.Element);
        // attributeColumn uses AttributeColumnComplexType.
        attributeColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getAttributeColumn, TableMetadataComplexTypeChoiceItem::setAttributeColumn, AttributeColumnComplexType::new));
        attributeColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        attributeColumnDescriptor.setRequired(true);
        attributeColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(attributeColumnDescriptor);

        //-- validation code for: _attributeColumn
        org.exolab.castor.xml.FieldValidator attributeColumnValidator = new org.exolab.castor.xml.FieldValidator();
        attributeColumnValidator.setMinOccurs(1);
        attributeColumnDescriptor.setValidator(attributeColumnValidator);
        //-- _limitSymbolColumn
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl limitSymbolColumnDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnComplexType.class, "_limitSymbolColumn", "limitSymbolColumn", org.exolab.castor.xml.NodeType.Element);
        // limitSymbolColumn is the last alternative added, so it sits at the end of the field
        // list. A new alternative appended after it would follow the same six steps: descriptor,
        // handler, namespace, required flag, multivalued flag and add, then the validator.
        limitSymbolColumnDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoiceItem::getLimitSymbolColumn, TableMetadataComplexTypeChoiceItem::setLimitSymbolColumn, ColumnComplexType::new));
        limitSymbolColumnDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        limitSymbolColumnDescriptor.setRequired(true);
        limitSymbolColumnDescriptor.setMultivalued(false);
        addFieldDescriptor(limitSymbolColumnDescriptor);

        //-- validation code for: _limitSymbolColumn
        org.exolab.castor.xml.FieldValidator limitSymbolColumnValidator = new org.exolab.castor.xml.FieldValidator();
        limitSymbolColumnValidator.setMinOccurs(1);
        // This completes the 26 alternatives. The constructor leaves nsPrefix, xmlName and
        // identity at null.
        limitSymbolColumnDescriptor.setValidator(limitSymbolColumnValidator);
    }

    /**
     * Returns null, so no access mode is specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null because this descriptor names no descriptor of a parent type. Castor then uses
     * only the fields registered in the constructor.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Returns the identity field, which is never assigned here and so is null.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Links this descriptor to the item class whose getters and setters the handlers call. It must
     * stay consistent with the method references used in the constructor.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TableMetadataComplexTypeChoiceItem.class;
    }

    /**
     * Reports the prefix field, which is null because nothing here assigns it.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Returns the namespace set in the constructor, the same value each field descriptor carries.
     */
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns the descriptor itself as the type validator. Validating an item therefore goes
     * through the inherited validation logic, using the choice compositor and the per-field
     * validators set up in the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    /**
     * Returns xmlName, which nothing in this class assigns, so the result is null.
     */
    public String getXMLName() {
        return xmlName;
    }
}

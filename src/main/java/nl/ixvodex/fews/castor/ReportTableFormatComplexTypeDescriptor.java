/*
 * Tells Castor how ReportTableFormatComplexType maps to XML in the fews namespace: one id
 * attribute followed by a sequence of single-valued child elements. Method references tie each one
 * to the bean's getter and setter. The constructor builds every field descriptor in turn and
 * registers it, and after that the descriptor only serves as configuration for marshalling and
 * unmarshalling. Only id is an attribute; the start and end fields are elements. String and enum
 * fields are marked immutable. The int and boolean fields use optional handlers, and the period
 * field uses a handler that can create a new instance.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReportTableFormatComplexTypeDescriptor: the XML form of ReportTableFormatComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ReportTableFormatComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * All mapping happens in this constructor. A bean property with no block below is not mapped
     * by this descriptor, so it is neither written nor read.
     */
    public ReportTableFormatComplexTypeDescriptor() {
        super();
        // This is the namespace of the type itself; each element descriptor below sets the same
        // URI again on its own.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ReportTableFormatComplexType");
        // With a sequence compositor, the order of the addFieldDescriptor calls for elements is
        // the order of the child elements. Moving a block therefore changes the expected element
        // order.
        setCompositorAsSequence();
        // One variable is reused: each block creates a new descriptor, configures it fully and
        // registers it before the next block replaces the reference.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // id is the only field of NodeType.Attribute, and unlike every element here it gets no
        // namespace URI call.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getId, ReportTableFormatComplexType::setId));
        // Marked immutable like the other String and enum fields. The int, boolean and
        // RelativePeriodComplexType fields below are not.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        // The FieldValidator is created without any bounds set in this code.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // Castor keeps attribute descriptors apart from element descriptors, so registering id
        // first does not put it into the element sequence.
        addFieldDescriptor(desc);

        //-- _column
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.TableAxisEnumStringType.class, "_column", "column", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter and converts between element text and
        // TableAxisEnumStringType. This lets the bean hold the enum value rather than raw text.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TableAxisEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getColumn, ReportTableFormatComplexType::setColumn)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _row
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.TableAxisEnumStringType.class, "_row", "row", org.exolab.castor.xml.NodeType.Element);
        // row uses the same enum type and the same kind of wrapped handler as column.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TableAxisEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getRow, ReportTableFormatComplexType::setRow)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tableStart
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tableStart", "tableStart", org.exolab.castor.xml.NodeType.Element);
        // tableStart and tableEnd are plain strings. Nothing here checks that they parse, or that
        // the start comes before the end.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getTableStart, ReportTableFormatComplexType::setTableStart));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tableEnd
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tableEnd", "tableEnd", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getTableEnd, ReportTableFormatComplexType::setTableEnd));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rowStart
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_rowStart", "rowStart", org.exolab.castor.xml.NodeType.Element);
        // rowStart and rowEnd, like the top and left variants that follow, are independent string
        // elements with no link between them in this descriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getRowStart, ReportTableFormatComplexType::setRowStart));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rowEnd
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_rowEnd", "rowEnd", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getRowEnd, ReportTableFormatComplexType::setRowEnd));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _topRowStart
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_topRowStart", "topRowStart", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getTopRowStart, ReportTableFormatComplexType::setTopRowStart));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _topRowEnd
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_topRowEnd", "topRowEnd", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getTopRowEnd, ReportTableFormatComplexType::setTopRowEnd));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _columnStart
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_columnStart", "columnStart", org.exolab.castor.xml.NodeType.Element);
        // columnStart and columnEnd mirror rowStart and rowEnd, and the same lack of checks
        // applies.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getColumnStart, ReportTableFormatComplexType::setColumnStart));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _columnEnd
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_columnEnd", "columnEnd", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getColumnEnd, ReportTableFormatComplexType::setColumnEnd));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _leftColumnStart
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_leftColumnStart", "leftColumnStart", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getLeftColumnStart, ReportTableFormatComplexType::setLeftColumnStart));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _leftColumnEnd
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_leftColumnEnd", "leftColumnEnd", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getLeftColumnEnd, ReportTableFormatComplexType::setLeftColumnEnd));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _colWidth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_colWidth", "colWidth", org.exolab.castor.xml.NodeType.Element);
        // colWidth is a primitive int, so the handler also takes has and delete methods. These let
        // it tell an unset width from zero and clear the value, which a plain getter and setter
        // could not do.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ReportTableFormatComplexType::getColWidth, ReportTableFormatComplexType::hasColWidth, ReportTableFormatComplexType::setColWidth, ReportTableFormatComplexType::deleteColWidth));
        // No setImmutable call here, unlike the String fields.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _topLeftText
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_topLeftText", "topLeftText", org.exolab.castor.xml.NodeType.Element);
        // The text and format elements from here to leftFormat are all optional-looking String
        // elements with identical handler setup. Only the bean accessor pair and the XML name
        // differ.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getTopLeftText, ReportTableFormatComplexType::setTopLeftText));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _missingValueText
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_missingValueText", "missingValueText", org.exolab.castor.xml.NodeType.Element);
        // missingValueText and nullValueText are separate elements, so a report can show different
        // text for the two cases.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getMissingValueText, ReportTableFormatComplexType::setMissingValueText));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _nullValueText
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_nullValueText", "nullValueText", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getNullValueText, ReportTableFormatComplexType::setNullValueText));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _cellFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_cellFormat", "cellFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getCellFormat, ReportTableFormatComplexType::setCellFormat));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _includeBeforeOrEqualToTimeZeroInChoiceFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_includeBeforeOrEqualToTimeZeroInChoiceFormat", "includeBeforeOrEqualToTimeZeroInChoiceFormat", org.exolab.castor.xml.NodeType.Element);
        // This is a primitive boolean, so it uses the optional handler with has and delete, just
        // as colWidth does. That way an absent element is not read as false being set.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ReportTableFormatComplexType::getIncludeBeforeOrEqualToTimeZeroInChoiceFormat, ReportTableFormatComplexType::hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat, ReportTableFormatComplexType::setIncludeBeforeOrEqualToTimeZeroInChoiceFormat, ReportTableFormatComplexType::deleteIncludeBeforeOrEqualToTimeZeroInChoiceFormat));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_thresholdFormat", "thresholdFormat", org.exolab.castor.xml.NodeType.Element);
        // thresholdFormat, warningFormat, topFormat and leftFormat are stored as opaque strings;
        // this descriptor does not interpret their syntax.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getThresholdFormat, ReportTableFormatComplexType::setThresholdFormat));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _warningFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_warningFormat", "warningFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getWarningFormat, ReportTableFormatComplexType::setWarningFormat));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _topFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_topFormat", "topFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getTopFormat, ReportTableFormatComplexType::setTopFormat));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _leftFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_leftFormat", "leftFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableFormatComplexType::getLeftFormat, ReportTableFormatComplexType::setLeftFormat));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _relativeWholePeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativeWholePeriod", "relativeWholePeriod", org.exolab.castor.xml.NodeType.Element);
        // The handler gets the RelativePeriodComplexType constructor, so unmarshalling can create
        // a new period object when the element appears. The nested object's own mapping comes from
        // its descriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReportTableFormatComplexType::getRelativeWholePeriod, ReportTableFormatComplexType::setRelativeWholePeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _scrollableTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_scrollableTable", "scrollableTable", org.exolab.castor.xml.NodeType.Element);
        // scrollableTable is registered last and so closes the element sequence. It uses the same
        // optional boolean handling as the flag above.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ReportTableFormatComplexType::getScrollableTable, ReportTableFormatComplexType::hasScrollableTable, ReportTableFormatComplexType::setScrollableTable, ReportTableFormatComplexType::deleteScrollableTable));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, so no access mode is declared for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Binds this descriptor to ReportTableFormatComplexType; Castor uses this class when creating
     * instances during unmarshalling.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ReportTableFormatComplexType.class;
    }
}

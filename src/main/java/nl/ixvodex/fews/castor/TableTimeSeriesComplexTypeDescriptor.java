/*
 * Describes to Castor the XML form of TableTimeSeriesComplexType. The element's own text becomes
 * content; mapId, useThresholds, cellFormat, choiceIndex and colWidth are attributes;
 * thresholdFormat, warningFormat, applyMaxValueStyle and thresholdGroupId are child elements. Each
 * descriptor binds an XML name to the matching getter and setter, and primitive fields also get
 * has and delete methods. No field is marked required, so each part may be absent. Element
 * descriptors take the class namespace, while attributes get none.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TableTimeSeriesComplexTypeDescriptor: the XML form of TableTimeSeriesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TableTimeSeriesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TableTimeSeriesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TableTimeSeriesComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _content
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_content", "content", org.exolab.castor.xml.NodeType.Text);
        // NodeType.Text maps content to the character data of the element itself, not to a child
        // element or attribute.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TableTimeSeriesComplexType::getContent, TableTimeSeriesComplexType::setContent));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mapId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_mapId", "mapId", org.exolab.castor.xml.NodeType.Attribute);
        // mapId is a string attribute; setImmutable is called on each String field of this
        // descriptor but on none of the primitives.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TableTimeSeriesComplexType::getMapId, TableTimeSeriesComplexType::setMapId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _useThresholds
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_useThresholds", "useThresholds", org.exolab.castor.xml.NodeType.Attribute);
        // useThresholds is a primitive boolean, so besides get and set it receives
        // hasUseThresholds and deleteUseThresholds. This is the optional form of the handler used
        // for rows and columns in TableLookUpComplexTypeDescriptor, which has no delete method.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TableTimeSeriesComplexType::getUseThresholds, TableTimeSeriesComplexType::hasUseThresholds, TableTimeSeriesComplexType::setUseThresholds, TableTimeSeriesComplexType::deleteUseThresholds));
        // Attributes here get no setNameSpaceURI call, so they are written unqualified.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _cellFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_cellFormat", "cellFormat", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TableTimeSeriesComplexType::getCellFormat, TableTimeSeriesComplexType::setCellFormat));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_thresholdFormat", "thresholdFormat", org.exolab.castor.xml.NodeType.Element);
        // The element entries are added in this order: thresholdFormat, warningFormat,
        // applyMaxValueStyle, thresholdGroupId. Under the sequence compositor, that is the order
        // in which they are expected.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TableTimeSeriesComplexType::getThresholdFormat, TableTimeSeriesComplexType::setThresholdFormat));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _warningFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_warningFormat", "warningFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TableTimeSeriesComplexType::getWarningFormat, TableTimeSeriesComplexType::setWarningFormat));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _choiceIndex
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_choiceIndex", "choiceIndex", org.exolab.castor.xml.NodeType.Attribute);
        // choiceIndex is an int attribute that follows the same optional pattern as useThresholds,
        // with has and delete methods alongside get and set; colWidth below repeats it.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TableTimeSeriesComplexType::getChoiceIndex, TableTimeSeriesComplexType::hasChoiceIndex, TableTimeSeriesComplexType::setChoiceIndex, TableTimeSeriesComplexType::deleteChoiceIndex));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _colWidth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_colWidth", "colWidth", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TableTimeSeriesComplexType::getColWidth, TableTimeSeriesComplexType::hasColWidth, TableTimeSeriesComplexType::setColWidth, TableTimeSeriesComplexType::deleteColWidth));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _applyMaxValueStyle
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_applyMaxValueStyle", "applyMaxValueStyle", org.exolab.castor.xml.NodeType.Element);
        // applyMaxValueStyle is a boolean like useThresholds, but it is written as an element, so
        // it takes the class namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TableTimeSeriesComplexType::getApplyMaxValueStyle, TableTimeSeriesComplexType::hasApplyMaxValueStyle, TableTimeSeriesComplexType::setApplyMaxValueStyle, TableTimeSeriesComplexType::deleteApplyMaxValueStyle));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdGroupId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_thresholdGroupId", "thresholdGroupId", org.exolab.castor.xml.NodeType.Element);
        // thresholdGroupId is the last element of the sequence and, like the others, optional.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TableTimeSeriesComplexType::getThresholdGroupId, TableTimeSeriesComplexType::setThresholdGroupId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Tells Castor which class to instantiate when reading this element, and which class this
        // descriptor matches when writing.
        return nl.ixvodex.fews.castor.TableTimeSeriesComplexType.class;
    }
}

/*
 * Tells Castor how ChartTimeSeriesComplexType maps to XML in the fews namespace. The constructor
 * builds one field descriptor per mapped property: content becomes the element's text, and
 * preferredColor, lineStyle, label and axis become attributes. Each descriptor reaches the bean
 * through its getter and setter method references. The two enum attributes go through an enum
 * handler so that their strings convert to the enum types. The bean's other properties have no
 * descriptor here, so this descriptor neither reads nor writes them.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ChartTimeSeriesComplexTypeDescriptor: the XML form of ChartTimeSeriesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ChartTimeSeriesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Each field descriptor is added in turn with addFieldDescriptor, and that order is the order
     * in which Castor lists the fields.
     */
    public ChartTimeSeriesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ChartTimeSeriesComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _content
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_content", "content", org.exolab.castor.xml.NodeType.Text);
        // Text node: the characters inside the element are passed to setContent and are produced
        // from getContent.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ChartTimeSeriesComplexType::getContent, ChartTimeSeriesComplexType::setContent));
        // Strings are replaced as a whole on unmarshal, never changed in place, so the field is
        // flagged immutable.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _preferredColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_preferredColor", "preferredColor", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ChartTimeSeriesComplexType::getPreferredColor, ChartTimeSeriesComplexType::setPreferredColor));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lineStyle
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType.class, "_lineStyle", "lineStyle", org.exolab.castor.xml.NodeType.Attribute);
        // The getter and setter are wrapped in an EnumFieldHandler for
        // ChartLineStyleEnumStringType, so the attribute string converts to and from that enum
        // type rather than being stored as plain text.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ChartTimeSeriesComplexType::getLineStyle, ChartTimeSeriesComplexType::setLineStyle)));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _label
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_label", "label", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ChartTimeSeriesComplexType::getLabel, ChartTimeSeriesComplexType::setLabel));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _axis
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ChartAxisEnumStringType.class, "_axis", "axis", org.exolab.castor.xml.NodeType.Attribute);
        // This uses the same enum wrapping as lineStyle, here for ChartAxisEnumStringType.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ChartAxisEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ChartTimeSeriesComplexType::getAxis, ChartTimeSeriesComplexType::setAxis)));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor states no access mode.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Gives Castor the class it instantiates and fills when it unmarshals this XML type.
        return nl.ixvodex.fews.castor.ChartTimeSeriesComplexType.class;
    }
}

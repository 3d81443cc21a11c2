/*
 * Maps DisplayOptionsComplexType to XML for Castor: a key attribute, then the elements
 * preferredColor, lineStyle, markerStyle, markerSize and markerFilled in that sequence. Each field
 * descriptor binds an XML name to the bean's accessors, but the handler depends on the kind of
 * value. Strings use a plain getter and setter, the two style fields use an enum-converting
 * wrapper, and the two primitive fields use a handler with a presence test and a delete method.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayOptionsComplexTypeDescriptor: the XML form of DisplayOptionsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DisplayOptionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DisplayOptionsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DisplayOptionsComplexType");
        // Sequence order is the registration order below, so a document must list preferredColor
        // before lineStyle, with markerFilled last.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _key
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_key", "key", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayOptionsComplexType::getKey, DisplayOptionsComplexType::setKey));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _preferredColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_preferredColor", "preferredColor", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayOptionsComplexType::getPreferredColor, DisplayOptionsComplexType::setPreferredColor));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lineStyle
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType.class, "_lineStyle", "lineStyle", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter and converts between the element's
        // text and constants of ChartLineStyleEnumStringType.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayOptionsComplexType::getLineStyle, DisplayOptionsComplexType::setLineStyle)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _markerStyle
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType.class, "_markerStyle", "markerStyle", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayOptionsComplexType::getMarkerStyle, DisplayOptionsComplexType::setMarkerStyle)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _markerSize
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_markerSize", "markerSize", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayOptionsComplexType::getMarkerSize, DisplayOptionsComplexType::hasMarkerSize, DisplayOptionsComplexType::setMarkerSize, DisplayOptionsComplexType::deleteMarkerSize));
        // Unlike the String and enum fields, the two primitive fields are not marked immutable.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _markerFilled
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_markerFilled", "markerFilled", org.exolab.castor.xml.NodeType.Element);
        // markerFilled uses the same presence pattern for a boolean, so a missing value and an
        // explicit false stay distinguishable through hasMarkerFilled.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayOptionsComplexType::getMarkerFilled, DisplayOptionsComplexType::hasMarkerFilled, DisplayOptionsComplexType::setMarkerFilled, DisplayOptionsComplexType::deleteMarkerFilled));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * No access mode is given for this descriptor; null is returned instead of an AccessMode
     * value.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Names the bean class whose accessors the handlers above call.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.DisplayOptionsComplexType.class;
    }
}

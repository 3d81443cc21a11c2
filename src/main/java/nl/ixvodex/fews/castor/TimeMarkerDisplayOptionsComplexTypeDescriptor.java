/*
 * Tells Castor how TimeMarkerDisplayOptionsComplexType is read and written as XML. The constructor
 * sets the namespace and type name, chooses a sequence compositor, and registers four String
 * fields, each with a handler built from the bean's getter and setter. Color, lineStyle and marker
 * are elements in the namespace. Label is an attribute, and no namespace URI is set on it.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeMarkerDisplayOptionsComplexTypeDescriptor: the XML form of TimeMarkerDisplayOptionsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TimeMarkerDisplayOptionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeMarkerDisplayOptionsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeMarkerDisplayOptionsComplexType");
        // With a sequence compositor, the child elements follow the order they are added here:
        // color, then lineStyle, then marker. The label attribute is not part of this order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _color
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_color", "color", org.exolab.castor.xml.NodeType.Element);
        // Each field is marked immutable and gets its own default FieldValidator, and the same
        // steps repeat for every field below.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeMarkerDisplayOptionsComplexType::getColor, TimeMarkerDisplayOptionsComplexType::setColor));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _label
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_label", "label", org.exolab.castor.xml.NodeType.Attribute);
        // Unlike the element fields, this attribute gets no setNameSpaceURI call.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeMarkerDisplayOptionsComplexType::getLabel, TimeMarkerDisplayOptionsComplexType::setLabel));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lineStyle
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lineStyle", "lineStyle", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeMarkerDisplayOptionsComplexType::getLineStyle, TimeMarkerDisplayOptionsComplexType::setLineStyle));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _marker
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_marker", "marker", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeMarkerDisplayOptionsComplexType::getMarker, TimeMarkerDisplayOptionsComplexType::setMarker));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to the bean class whose methods the handlers call.
        return nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType.class;
    }
}

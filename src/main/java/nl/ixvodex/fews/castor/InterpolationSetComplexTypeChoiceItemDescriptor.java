/*
 * Maps InterpolationSetComplexTypeChoiceItem to XML for the Castor binding through two element
 * fields, serialInterpolation and spatialInterpolation. Each is bound through the item's getter
 * and setter, and a new instance is made with its no-argument constructor while unmarshalling.
 * InterpolationSetComplexTypeChoiceDescriptor installs an instance of this class as the class
 * descriptor of its container field, so these elements appear directly inside the enclosing
 * interpolation set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSetComplexTypeChoiceItemDescriptor: the XML form of InterpolationSetComplexTypeChoiceItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class InterpolationSetComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public InterpolationSetComplexTypeChoiceItemDescriptor() {
        super();
        setXMLName("InterpolationSetComplexTypeChoiceItem");
        // As a choice, only one of serialInterpolation or spatialInterpolation is expected per
        // item, though the item class itself does not stop both setters from being called.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _serialInterpolation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SerialInterpolationComplexType.class, "_serialInterpolation", "serialInterpolation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSetComplexTypeChoiceItem::getSerialInterpolation, InterpolationSetComplexTypeChoiceItem::setSerialInterpolation, nl.ixvodex.fews.castor.SerialInterpolationComplexType::new));
        // The namespace is set on each element field, while this descriptor sets no namespace of
        // its own.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _spatialInterpolation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SpatialInterpolationComplexType.class, "_spatialInterpolation", "spatialInterpolation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSetComplexTypeChoiceItem::getSpatialInterpolation, InterpolationSetComplexTypeChoiceItem::setSpatialInterpolation, nl.ixvodex.fews.castor.SpatialInterpolationComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoiceItem.class;
    }
}

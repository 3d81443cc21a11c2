/*
 * Tells Castor how a LocationComplexTypeSequence maps to XML: a sequence with one nested
 * LocationComplexTypeSequenceItem, read and written through the class's getter and setter. The
 * item's own descriptor, attached below, decides which XML the item stands for.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationComplexTypeSequenceDescriptor: the XML form of LocationComplexTypeSequence (id, name, value, version and label
 * as attributes, the other fields as elements, as in the other descriptors of this package).
 */
public class LocationComplexTypeSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LocationComplexTypeSequenceDescriptor() {
        super();
        setXMLName("LocationComplexTypeSequence");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _locationComplexTypeSequenceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocationComplexTypeSequenceItem.class, "_locationComplexTypeSequenceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // When unmarshalling, the handler builds a fresh LocationComplexTypeSequenceItem with its
        // no-argument constructor, fills it, and stores it with the setter. When marshalling, it
        // reads the getter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LocationComplexTypeSequence::getLocationComplexTypeSequenceItem, LocationComplexTypeSequence::setLocationComplexTypeSequenceItem, nl.ixvodex.fews.castor.LocationComplexTypeSequenceItem::new));
        // As a container, the field puts the item's content directly inside this element instead
        // of under a wrapper element of its own.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LocationComplexTypeSequenceItemDescriptor());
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
        // Castor creates an instance of this class when it meets a matching element.
        return nl.ixvodex.fews.castor.LocationComplexTypeSequence.class;
    }
}

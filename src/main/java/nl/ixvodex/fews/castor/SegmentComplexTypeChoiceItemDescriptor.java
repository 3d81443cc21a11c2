/*
 * Describes to Castor how SegmentComplexTypeChoiceItem maps to XML. The two String fields,
 * locationId and locationSetId, are registered as alternative elements of a choice. Each element
 * is in the fews namespace.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SegmentComplexTypeChoiceItemDescriptor: the XML form of SegmentComplexTypeChoiceItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SegmentComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SegmentComplexTypeChoiceItemDescriptor() {
        super();
        // Unlike SegmentsComplexTypeDescriptor, this class sets an XML name but no class-level
        // namespace.
        setXMLName("SegmentComplexTypeChoiceItem");
        // locationId and locationSetId are alternatives, not a sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        // Uses the item's plain getter and setter, with no factory, since the value is a String.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SegmentComplexTypeChoiceItem::getLocationId, SegmentComplexTypeChoiceItem::setLocationId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Each field gets a fresh FieldValidator with default settings.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _locationSetId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationSetId", "locationSetId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SegmentComplexTypeChoiceItem::getLocationSetId, SegmentComplexTypeChoiceItem::setLocationSetId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SegmentComplexTypeChoiceItem.class;
    }
}

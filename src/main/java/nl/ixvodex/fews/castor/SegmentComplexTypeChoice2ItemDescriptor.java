/*
 * Maps SegmentComplexTypeChoice2Item for Castor as a choice between two string elements in the
 * fews namespace, parentLocationId and parentLocationSetId. Each element is read and written
 * through the item's getter and setter. SegmentComplexTypeChoice2Descriptor attaches this
 * descriptor to its container field, so these elements appear inside the enclosing element rather
 * than under a wrapper of their own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SegmentComplexTypeChoice2ItemDescriptor: the XML form of SegmentComplexTypeChoice2Item: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SegmentComplexTypeChoice2ItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SegmentComplexTypeChoice2ItemDescriptor() {
        super();
        setXMLName("SegmentComplexTypeChoice2Item");
        // Choice: at most one of the two elements below is expected, either parentLocationId or
        // parentLocationSetId.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _parentLocationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parentLocationId", "parentLocationId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SegmentComplexTypeChoice2Item::getParentLocationId, SegmentComplexTypeChoice2Item::setParentLocationId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Each field gets its own FieldValidator, which is used when the item is validated.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _parentLocationSetId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parentLocationSetId", "parentLocationSetId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SegmentComplexTypeChoice2Item::getParentLocationSetId, SegmentComplexTypeChoice2Item::setParentLocationSetId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null leaves the access mode unspecified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SegmentComplexTypeChoice2Item.class;
    }
}

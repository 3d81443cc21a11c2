/*
 * Maps LongitudinalDisplayGroupsComplexType, the container of display groups, to XML in the fews
 * namespace: a description element followed by repeated displayGroup elements, with no attributes.
 * The constructor sets the namespace and XML name on the superclass, then registers both field
 * descriptors. Each displayGroup entry is a LongitudinalDisplayGroupComplexType, whose own mapping
 * is LongitudinalDisplayGroupComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LongitudinalDisplayGroupsComplexTypeDescriptor: the XML form of LongitudinalDisplayGroupsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LongitudinalDisplayGroupsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LongitudinalDisplayGroupsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LongitudinalDisplayGroupsComplexType");
        // The sequence compositor fixes the element order to the order of registration:
        // description, then displayGroup.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LongitudinalDisplayGroupsComplexType::getDescription, LongitudinalDisplayGroupsComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayGroupList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LongitudinalDisplayGroupComplexType.class, "_displayGroupList", "displayGroup", org.exolab.castor.xml.NodeType.Element);
        // Each displayGroup element read creates a new LongitudinalDisplayGroupComplexType through
        // the constructor reference, and addDisplayGroup appends it to the list. getDisplayGroup
        // supplies the entries for writing.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LongitudinalDisplayGroupsComplexType, nl.ixvodex.fews.castor.LongitudinalDisplayGroupComplexType>(LongitudinalDisplayGroupsComplexType::getDisplayGroup, LongitudinalDisplayGroupsComplexType::addDisplayGroup, nl.ixvodex.fews.castor.LongitudinalDisplayGroupComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null declares no access mode for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LongitudinalDisplayGroupsComplexType.class;
    }
}

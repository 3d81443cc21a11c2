package nl.ixvodex.fews.castor;

/**
 * Class EnabledModifierGroupsDescriptor: the XML form of EnabledModifierGroups: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class EnabledModifierGroupsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public EnabledModifierGroupsDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("EnabledModifierGroups");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _groupIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_groupIdList", "groupId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<EnabledModifierGroups, java.lang.String>(EnabledModifierGroups::getGroupId, EnabledModifierGroups::addGroupId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.EnabledModifierGroups.class;
    }
}

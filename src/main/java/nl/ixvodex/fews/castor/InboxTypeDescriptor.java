/*
 * Maps InboxType to the namespaced inboxType XML type: a color attribute followed by a sequence of
 * repeated title and frame elements. Each list is read and written through InboxType's array
 * getter and add method, and the element order follows the order the descriptors are added.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InboxTypeDescriptor: the inbox of a script's stories; as StoryTypeDescriptor: color attribute, titles,
 * frames.
 */
public class InboxTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public InboxTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("inboxType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _color
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_color", "color", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(InboxType::getColor, InboxType::setColor));
        // Color is a String attribute treated as immutable; with no namespace set on its
        // descriptor, it is written unqualified.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _titleList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TitleType.class, "_titleList", "title", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads existing entries through getTitle's array, appends each parsed
        // title through addTitle, and creates new TitleType objects from the constructor
        // reference.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<InboxType, nl.ixvodex.fews.castor.TitleType>(InboxType::getTitle, InboxType::addTitle, nl.ixvodex.fews.castor.TitleType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets any number of title elements occur, each becoming one list entry.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- _frameList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FrameType.class, "_frameList", "frame", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<InboxType, nl.ixvodex.fews.castor.FrameType>(InboxType::getFrame, InboxType::addFrame, nl.ixvodex.fews.castor.FrameType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor uses this class to link InboxType objects to this descriptor.
        return nl.ixvodex.fews.castor.InboxType.class;
    }
}

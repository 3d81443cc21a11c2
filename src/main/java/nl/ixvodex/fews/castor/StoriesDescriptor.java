/*
 * Describes to Castor how Stories maps to the stories element in the fews namespace: an inbox
 * element followed by repeated story elements, each bound to the matching Stories accessors.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StoriesDescriptor: the stories of a script: an optional inbox, then the stories (element names from
 * the fields _inbox and _storyList).
 */
public class StoriesDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StoriesDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("stories");
        // The order in which the two fields are added below defines the sequence: inbox first,
        // then story.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _inbox
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InboxType.class, "_inbox", "inbox", org.exolab.castor.xml.NodeType.Element);
        // The InboxType constructor reference gives the handler a way to create the nested inbox.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(Stories::getInbox, Stories::setInbox, nl.ixvodex.fews.castor.InboxType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _storyList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StoryType.class, "_storyList", "story", org.exolab.castor.xml.NodeType.Element);
        // Each story is appended through addStory, and StoryType::new supplies the new story
        // objects.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<Stories, nl.ixvodex.fews.castor.StoryType>(Stories::getStory, Stories::addStory, nl.ixvodex.fews.castor.StoryType::new));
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
        return nl.ixvodex.fews.castor.Stories.class;
    }
}

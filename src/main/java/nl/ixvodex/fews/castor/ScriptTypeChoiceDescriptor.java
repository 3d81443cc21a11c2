/*
 * Tells Castor how the ScriptTypeChoice bean maps to XML: a choice between a single stories
 * element and repeated workflow elements, both in the fews namespace. The script descriptor embeds
 * this descriptor as a container, so these element names are matched directly inside the enclosing
 * element rather than under one named ScriptTypeChoice.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ScriptTypeChoiceDescriptor: the choice of a script between its stories and its scheduled workflows
 * (element names from the fields _stories and _workflowList).
 */
public class ScriptTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ScriptTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ScriptTypeChoice");
        // With a choice compositor, one of the two alternatives registered below is expected, not
        // both.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _stories
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Stories.class, "_stories", "stories", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference gives the handler a new Stories object to fill when a stories
        // element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScriptTypeChoice::getStories, ScriptTypeChoice::setStories, nl.ixvodex.fews.castor.Stories::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _workflowList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScheduledWorkflowComplexType.class, "_workflowList", "workflow", org.exolab.castor.xml.NodeType.Element);
        // getWorkflow hands the handler a copy of the list as an array, while addWorkflow appends
        // each parsed workflow to the real list, so reads and writes go through different paths.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ScriptTypeChoice, nl.ixvodex.fews.castor.ScheduledWorkflowComplexType>(ScriptTypeChoice::getWorkflow, ScriptTypeChoice::addWorkflow, nl.ixvodex.fews.castor.ScheduledWorkflowComplexType::new));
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
        // Names the bean class whose accessors the two handlers above call.
        return nl.ixvodex.fews.castor.ScriptTypeChoice.class;
    }
}

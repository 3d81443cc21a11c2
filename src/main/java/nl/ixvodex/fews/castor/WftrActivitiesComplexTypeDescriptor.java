/*
 * Describes WftrActivitiesComplexType as a sequence in the fews namespace holding any number of
 * WftrActivitiesComplexTypeChoice wrappers. Each wrapper is a container around one item, so in XML
 * the activities appear one after another directly inside this element, each read back into a new
 * wrapper.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WftrActivitiesComplexTypeDescriptor: the XML form of WftrActivitiesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class WftrActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public WftrActivitiesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("WftrActivitiesComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _wftrActivitiesComplexTypeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoice.class, "_wftrActivitiesComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the current entries with getWftrActivitiesComplexTypeChoice,
        // appends each unmarshalled wrapper with addWftrActivitiesComplexTypeChoice and creates
        // wrappers through the constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<WftrActivitiesComplexType, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoice>(WftrActivitiesComplexType::getWftrActivitiesComplexTypeChoice, WftrActivitiesComplexType::addWftrActivitiesComplexTypeChoice, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceDescriptor());
        // Multivalued lets the entry repeat; the plain validator sets no occurrence bounds here.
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
        return nl.ixvodex.fews.castor.WftrActivitiesComplexType.class;
    }
}

/*
 * Tells Castor how a Schedule maps to XML in the fews namespace. The constructor registers two
 * single-valued child element descriptors, continuous then single, in sequence order. Each handler
 * reaches the Schedule only through its getter and setter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ScheduleDescriptor: the XML form of Schedule: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ScheduleDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ScheduleDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("Schedule");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _continuous
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Continuous.class, "_continuous", "continuous", org.exolab.castor.xml.NodeType.Element);
        // Besides get and set, the handler receives the Continuous constructor, so a new object
        // can be created when a continuous element is read. The single field below is wired the
        // same way with Single.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(Schedule::getContinuous, Schedule::setContinuous, nl.ixvodex.fews.castor.Continuous::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _single
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Single.class, "_single", "single", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(Schedule::getSingle, Schedule::setSingle, nl.ixvodex.fews.castor.Single::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, so no access mode is declared for Schedule.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.Schedule.class;
    }
}

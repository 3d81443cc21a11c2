/*
 * Describes to Castor how a ScheduledTaskComplexTypeChoice maps to XML: three single-valued
 * element fields, scheduling, schedulingInterval and yearlyScheduling, all in the fews namespace
 * and grouped as a choice. Each field descriptor carries a handler built from the class's getter
 * and setter plus a constructor reference for the child type. ScheduledTaskComplexTypeDescriptor
 * plugs a new instance of this descriptor into its container field, so these elements sit directly
 * inside the parent's XML.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ScheduledTaskComplexTypeChoiceDescriptor: the XML form of ScheduledTaskComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ScheduledTaskComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ScheduledTaskComplexTypeChoiceDescriptor() {
        super();
        setXMLName("ScheduledTaskComplexTypeChoice");
        // A choice compositor means the XML holds one of the three elements below in this position
        // rather than a sequence of them; the Java class itself does not stop more than one field
        // from being set.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _scheduling
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SchedulingComplexType.class, "_scheduling", "scheduling", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a fresh SchedulingComplexType for the
        // element; the other two fields repeat this pattern with their own types.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScheduledTaskComplexTypeChoice::getScheduling, ScheduledTaskComplexTypeChoice::setScheduling, nl.ixvodex.fews.castor.SchedulingComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _schedulingInterval
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_schedulingInterval", "schedulingInterval", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScheduledTaskComplexTypeChoice::getSchedulingInterval, ScheduledTaskComplexTypeChoice::setSchedulingInterval, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _yearlyScheduling
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.YearlySchedulingComplexType.class, "_yearlyScheduling", "yearlyScheduling", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScheduledTaskComplexTypeChoice::getYearlyScheduling, ScheduledTaskComplexTypeChoice::setYearlyScheduling, nl.ixvodex.fews.castor.YearlySchedulingComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        // Ties this descriptor to ScheduledTaskComplexTypeChoice, the class whose getters and
        // setters the handlers above call.
        return nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice.class;
    }
}

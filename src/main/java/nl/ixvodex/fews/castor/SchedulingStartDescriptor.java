/*
 * Maps SchedulingStart to the element schedulingStart in the fews namespace, with its date and
 * time carried as two attributes instead of child elements. Each attribute handler pairs the
 * getter and setter with a Castor parse method that turns the attribute text into a Date or Time,
 * plus a constructor reference for that type.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SchedulingStartDescriptor: the date and time attributes of a scheduled workflow's start (as
 * CorrelationEventComplexTypeDescriptor reads castor dates and times).
 */
public class SchedulingStartDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SchedulingStartDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("schedulingStart");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _date
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.Date.class, "_date", "date", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(SchedulingStart::getDate, SchedulingStart::setDate, org.exolab.castor.types.Date::parseDate, org.exolab.castor.types.Date::new));
        // No namespace URI is set on these attribute fields, so the attributes are unqualified
        // even though the element is in the fews namespace.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _time
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.Time.class, "_time", "time", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(SchedulingStart::getTime, SchedulingStart::setTime, org.exolab.castor.types.Time::parseTime, org.exolab.castor.types.Time::new));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Names SchedulingStart as the class filled from these attributes.
        return nl.ixvodex.fews.castor.SchedulingStart.class;
    }
}

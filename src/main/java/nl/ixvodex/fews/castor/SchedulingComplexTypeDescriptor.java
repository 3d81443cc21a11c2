/*
 * Maps SchedulingComplexType to a sequence of two single-valued string elements in the fews
 * namespace, daysOfMonth then times, each with a plain getter and setter handler and a field
 * validator. The strings are kept as they appear in the XML; nothing here parses them into days or
 * times.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SchedulingComplexTypeDescriptor: the XML form of SchedulingComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SchedulingComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SchedulingComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SchedulingComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _daysOfMonth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_daysOfMonth", "daysOfMonth", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SchedulingComplexType::getDaysOfMonth, SchedulingComplexType::setDaysOfMonth));
        // Marked immutable, as String values are, so the handler replaces the field with a new
        // value through the setter rather than changing an existing object.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _times
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_times", "times", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SchedulingComplexType::getTimes, SchedulingComplexType::setTimes));
        desc.setImmutable(true);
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
        // Links this descriptor to SchedulingComplexType, the class the handlers read and write.
        return nl.ixvodex.fews.castor.SchedulingComplexType.class;
    }
}

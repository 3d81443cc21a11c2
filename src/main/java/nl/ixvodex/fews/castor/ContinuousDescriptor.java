/*
 * Tells Castor how Continuous maps to XML as two ordered elements in its namespace. The
 * constructor adds a period element holding a nested TimeSpanComplexType and then a priority
 * element whose text is converted to and from the SynchPrioritySimpleType enumeration. Both fields
 * are elements.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ContinuousDescriptor: the XML form of Continuous: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ContinuousDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ContinuousDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("Continuous");
        // The sequence compositor makes period come before priority, following the order of the
        // addFieldDescriptor calls.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _period
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_period", "period", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference gives the handler a new TimeSpanComplexType to fill when the
        // period element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(Continuous::getPeriod, Continuous::setPeriod, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _priority
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SynchPrioritySimpleType.class, "_priority", "priority", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter and converts between the element text
        // and SynchPrioritySimpleType values.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SynchPrioritySimpleType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(Continuous::getPriority, Continuous::setPriority)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.Continuous.class;
    }
}

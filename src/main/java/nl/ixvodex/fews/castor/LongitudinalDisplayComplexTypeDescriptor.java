/*
 * Tells Castor how LongitudinalDisplayComplexType maps to XML in the fews namespace: a name
 * attribute, then timeSeriesSet and xaxis child elements in a fixed sequence. The constructor
 * builds each field descriptor, binds it to the bean's getter and setter by method reference, and
 * registers it. getJavaClass ties this mapping to the bean class. Namespace and XML name are set
 * on the superclass rather than kept in fields of this class, so their getters are inherited.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LongitudinalDisplayComplexTypeDescriptor: the XML form of LongitudinalDisplayComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LongitudinalDisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LongitudinalDisplayComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LongitudinalDisplayComplexType");
        // With a sequence compositor, child elements are expected in the order their descriptors
        // are added below, so timeSeriesSet comes before xaxis.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        // name is an attribute, so no namespace URI is set on it and it stays unqualified.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LongitudinalDisplayComplexType::getName, LongitudinalDisplayComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesSet
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference gives the handler a way to create a fresh
        // TimeSeriesSetComplexType for the nested element. Nested beans like this one are not
        // marked immutable, unlike the string and enum fields.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LongitudinalDisplayComplexType::getTimeSeriesSet, LongitudinalDisplayComplexType::setTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _xaxis
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LongitudinalDisplayXaxisComplexType.class, "_xaxis", "xaxis", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LongitudinalDisplayComplexType::getXaxis, LongitudinalDisplayComplexType::setXaxis, nl.ixvodex.fews.castor.LongitudinalDisplayXaxisComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null declares no access mode for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LongitudinalDisplayComplexType.class;
    }
}

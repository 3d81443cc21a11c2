/*
 * Tells the Castor XML framework how a TravelTimeComplexType maps to an element named
 * TravelTimeComplexType in the fews namespace. The constructor registers one field descriptor per
 * property. Each descriptor pairs the Java field name with its XML child name and with method
 * references on TravelTimeComplexType. Marshalling reads values through those references and
 * unmarshalling stores them. Single-valued fields go through a getter and setter, repeated fields
 * through a getter and an add method.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TravelTimeComplexTypeDescriptor: the XML form of TravelTimeComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TravelTimeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TravelTimeComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TravelTimeComplexType");
        // Sequence compositor: child elements are expected in the order their descriptors are
        // added below, which is downstreamLocation, upstreamLocation, travelTime, validPeriod,
        // defaultEquation, then userDefinedRelation, so moving a block changes the expected
        // element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _downstreamLocation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TravelTimeLocationComplexType.class, "_downstreamLocation", "downstreamLocation", org.exolab.castor.xml.NodeType.Element);
        // The third argument is a constructor reference that gives the handler a way to create a
        // new TravelTimeLocationComplexType when a downstreamLocation element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TravelTimeComplexType::getDownstreamLocation, TravelTimeComplexType::setDownstreamLocation, nl.ixvodex.fews.castor.TravelTimeLocationComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _upstreamLocationList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TravelTimeLocationComplexType.class, "_upstreamLocationList", "upstreamLocation", org.exolab.castor.xml.NodeType.Element);
        // Uses the same location type as downstreamLocation but through a list handler: each
        // upstreamLocation element gets a fresh instance passed to addUpstreamLocation, so three
        // such elements lead to three add calls, and getUpstreamLocation supplies the entries when
        // writing.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TravelTimeComplexType, nl.ixvodex.fews.castor.TravelTimeLocationComplexType>(TravelTimeComplexType::getUpstreamLocation, TravelTimeComplexType::addUpstreamLocation, nl.ixvodex.fews.castor.TravelTimeLocationComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so repeated upstreamLocation elements are all kept rather than one
        // replacing another.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _travelTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_travelTime", "travelTime", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TravelTimeComplexType::getTravelTime, TravelTimeComplexType::setTravelTime, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _validPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_validPeriod", "validPeriod", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TravelTimeComplexType::getValidPeriod, TravelTimeComplexType::setValidPeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _defaultEquation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CorrelationEquationsComplexType.class, "_defaultEquation", "defaultEquation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TravelTimeComplexType::getDefaultEquation, TravelTimeComplexType::setDefaultEquation, nl.ixvodex.fews.castor.CorrelationEquationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _userDefinedRelationList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_userDefinedRelationList", "userDefinedRelation", org.exolab.castor.xml.NodeType.Element);
        // A String needs no factory, so only the getter and adder are passed, and the field is
        // marked immutable because each value is set whole rather than filled in.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TravelTimeComplexType, java.lang.String>(TravelTimeComplexType::getUserDefinedRelation, TravelTimeComplexType::addUserDefinedRelation));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Binds this descriptor to TravelTimeComplexType, the class whose methods every handler above
     * calls.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TravelTimeComplexType.class;
    }
}

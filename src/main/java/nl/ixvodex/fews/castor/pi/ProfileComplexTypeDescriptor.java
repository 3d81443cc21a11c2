/*
 * Describes to Castor how a ProfileComplexType maps to XML in the PI namespace. Every field here
 * is an element: the locationId and parameterId strings, then timeStep, the start, end and
 * forecast date-times, a list of event elements and a comment string, in that sequence. Namespace
 * and XML name are set in the constructor instead of overriding their getters, so only
 * getAccessMode and getJavaClass are overridden. Complex fields are read and written through
 * handlers that get a getter, a setter and a constructor for new instances; strings use a getter
 * and setter only.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class ProfileComplexTypeDescriptor: the XML form of ProfileComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ProfileComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ProfileComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        setXMLName("ProfileComplexType");
        // Sequence compositor: the elements are expected in the order their descriptors are added
        // below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        // Plain getter and setter handler; strings need no factory because the text value is used
        // directly.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ProfileComplexType::getLocationId, ProfileComplexType::setLocationId));
        // Immutable, like the other string fields; the complex fields below are not marked so.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        // Here the validator is set before addFieldDescriptor, the reverse of the polygon
        // descriptors; none of these validators sets a minimum, so every field of a profile is
        // optional at this level.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _parameterId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterId", "parameterId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ProfileComplexType::getParameterId, ProfileComplexType::setParameterId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeStep
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.TimeStepComplexType.class, "_timeStep", "timeStep", org.exolab.castor.xml.NodeType.Element);
        // The handler gets the TimeStepComplexType constructor so a new instance can be created
        // when the timeStep element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProfileComplexType::getTimeStep, ProfileComplexType::setTimeStep, nl.ixvodex.fews.castor.pi.TimeStepComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _startDate
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class, "_startDate", "startDate", org.exolab.castor.xml.NodeType.Element);
        // startDate, endDate and forecastDate all map to DateTimeComplexType; only the element
        // name and the bean accessors tell them apart.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProfileComplexType::getStartDate, ProfileComplexType::setStartDate, nl.ixvodex.fews.castor.pi.DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _endDate
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class, "_endDate", "endDate", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProfileComplexType::getEndDate, ProfileComplexType::setEndDate, nl.ixvodex.fews.castor.pi.DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _forecastDate
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class, "_forecastDate", "forecastDate", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProfileComplexType::getForecastDate, ProfileComplexType::setForecastDate, nl.ixvodex.fews.castor.pi.DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _eventList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.ProfileEventComplexType.class, "_eventList", "event", org.exolab.castor.xml.NodeType.Element);
        // Each event element becomes a new ProfileEventComplexType appended through addEvent, in
        // document order; marshalling reads the array from getEvent().
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ProfileComplexType, nl.ixvodex.fews.castor.pi.ProfileEventComplexType>(ProfileComplexType::getEvent, ProfileComplexType::addEvent, nl.ixvodex.fews.castor.pi.ProfileEventComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // Multivalued: any number of event elements, with no minimum set.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _comment
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_comment", "comment", org.exolab.castor.xml.NodeType.Element);
        // comment is the last element of the sequence, after all events.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ProfileComplexType::getComment, ProfileComplexType::setComment));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this type.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The Java class is fixed to ProfileComplexType; no identity override is given here,
        // unlike the polygon descriptors.
        return nl.ixvodex.fews.castor.pi.ProfileComplexType.class;
    }
}

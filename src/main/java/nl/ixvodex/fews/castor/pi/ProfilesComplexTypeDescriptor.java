/*
 * Describes to Castor the root profiles element in the PI namespace: a version attribute, then
 * geoDatum, the time zone choice and any number of profile elements. The pattern matches the
 * polygons root, but the namespace and XML name are set in the constructor instead of overriding
 * their getters. Version goes through an EnumFieldHandler that converts to and from VersionString.
 * The time zone field is a container whose layout comes from TimeZoneChoiceDescriptor. Profiles
 * are appended one by one through addProfile and read back through getProfile.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class ProfilesComplexTypeDescriptor: the XML form of ProfilesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ProfilesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ProfilesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // Lowercase root element name, unlike the type names used by nested descriptors.
        setXMLName("profiles");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.types.VersionString.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        // The EnumFieldHandler turns the attribute text into a VersionString and back, storing it
        // through the wrapped getter and setter.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.pi.types.VersionString.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ProfilesComplexType::getVersion, ProfilesComplexType::setVersion)));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _geoDatum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", org.exolab.castor.xml.NodeType.Element);
        // geoDatum is a single string element, neither required nor given a minimum.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ProfilesComplexType::getGeoDatum, ProfilesComplexType::setGeoDatum));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeZoneChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.TimeZoneChoice.class, "_timeZoneChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProfilesComplexType::getTimeZoneChoice, ProfilesComplexType::setTimeZoneChoice, nl.ixvodex.fews.castor.pi.TimeZoneChoice::new));
        // Container field: its own XML name is not written, and the elements described by
        // TimeZoneChoiceDescriptor appear directly inside profiles.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.pi.TimeZoneChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _profileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.ProfileComplexType.class, "_profileList", "profile", org.exolab.castor.xml.NodeType.Element);
        // Each profile element is created with the ProfileComplexType constructor and appended
        // through addProfile in document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ProfilesComplexType, nl.ixvodex.fews.castor.pi.ProfileComplexType>(ProfilesComplexType::getProfile, ProfilesComplexType::addProfile, nl.ixvodex.fews.castor.pi.ProfileComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        // No minimum occurrence, so a profiles element without profiles still validates.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to ProfilesComplexType; no identity or validator override is
        // given.
        return nl.ixvodex.fews.castor.pi.ProfilesComplexType.class;
    }
}

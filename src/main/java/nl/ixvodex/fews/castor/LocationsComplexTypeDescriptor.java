/*
 * Tells Castor how a LocationsComplexType maps to XML in the namespace set below. The constructor
 * registers one field descriptor per bound field, each tying an XML name and node type to the
 * class's getter and setter, or getter and adder for the list. geoDatum and timeZone are string
 * elements, version is a string attribute, and location is a repeating element. getJavaClass names
 * the bound class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationsComplexTypeDescriptor: the XML form of LocationsComplexType (id, name, value, version and label
 * as attributes, the other fields as elements, as in the other descriptors of this package).
 */
public class LocationsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LocationsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LocationsComplexType");
        // Marks the content as a sequence, so the element descriptors' registration order below
        // (geoDatum, timeZone, location) is their expected order; version, as an attribute, takes
        // no part in it.
        setCompositorAsSequence();
        // One variable is reused, but each field gets its own new descriptor object, so settings
        // made for one field never carry over to the next.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _geoDatum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsComplexType::getGeoDatum, LocationsComplexType::setGeoDatum));
        // Immutable: the string is replaced as a whole through the setter, never changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // This FieldValidator gets no StringValidator, length rule or occurrence count, unlike
        // those in LocationsTableComplexTypeDescriptor.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        // No namespace is set on this attribute descriptor, unlike the element descriptors, so
        // version carries no namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsComplexType::getVersion, LocationsComplexType::setVersion));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeZone", "timeZone", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationsComplexType::getTimeZone, LocationsComplexType::setTimeZone));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _locationList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocationComplexType.class, "_locationList", "location", org.exolab.castor.xml.NodeType.Element);
        // For each location element the handler builds a new LocationComplexType through the
        // constructor reference and passes it to addLocation; getLocation supplies the items when
        // writing.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LocationsComplexType, nl.ixvodex.fews.castor.LocationComplexType>(LocationsComplexType::getLocation, LocationsComplexType::addLocation, nl.ixvodex.fews.castor.LocationComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued marks location as repeating; its validator sets no minimum or maximum count.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null leaves the access mode unspecified.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Names the class whose getters, setters and addLocation the handlers above call.
        return nl.ixvodex.fews.castor.LocationsComplexType.class;
    }
}

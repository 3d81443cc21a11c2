/*
 * Tells Castor how LocationIconsComplexType maps to XML in the fews namespace: one rootDir text
 * element, then any number of locationIcon elements, each turned into a LocationIconComplexType.
 * The sequence compositor expects the two fields in the order they are added here. Both element
 * descriptors repeat the namespace URI, so both children are qualified like their parent.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationIconsComplexTypeDescriptor: the XML form of LocationIconsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LocationIconsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LocationIconsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LocationIconsComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _rootDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_rootDir", "rootDir", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIconsComplexType::getRootDir, LocationIconsComplexType::setRootDir));
        // Every String field in these descriptors is flagged immutable, so its text is handed to
        // the setter as one whole value.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _locationIconList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocationIconComplexType.class, "_locationIconList", "locationIcon", org.exolab.castor.xml.NodeType.Element);
        // For each locationIcon element, the handler creates a new LocationIconComplexType, fills
        // it, and passes it to addLocationIcon. Marshalling writes the entries returned by
        // getLocationIcon.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LocationIconsComplexType, nl.ixvodex.fews.castor.LocationIconComplexType>(LocationIconsComplexType::getLocationIcon, LocationIconsComplexType::addLocationIcon, nl.ixvodex.fews.castor.LocationIconComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued tells Castor that locationIcon may repeat within one parent, unlike rootDir.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor instantiates this class for a matching element before it applies the handlers
        // above.
        return nl.ixvodex.fews.castor.LocationIconsComplexType.class;
    }
}

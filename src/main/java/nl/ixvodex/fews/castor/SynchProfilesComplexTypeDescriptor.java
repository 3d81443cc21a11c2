/*
 * Tells Castor how SynchProfilesComplexType maps to XML in the fews namespace: a sequence of a
 * single defaultProfileId text element followed by any number of profile elements, each read into
 * its own SynchProfileComplexType. The constructor registers both field descriptors in the order
 * the elements appear, which the sequence compositor relies on. The two overrides supply the Java
 * class and the access mode.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SynchProfilesComplexTypeDescriptor: the XML form of SynchProfilesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SynchProfilesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SynchProfilesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SynchProfilesComplexType");
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the
        // element order that is read and written.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _defaultProfileId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_defaultProfileId", "defaultProfileId", org.exolab.castor.xml.NodeType.Element);
        // Reads and writes go through the getter and setter method references; marked immutable
        // because a String value is replaced whole, never changed in place.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SynchProfilesComplexType::getDefaultProfileId, SynchProfilesComplexType::setDefaultProfileId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _profileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SynchProfileComplexType.class, "_profileList", "profile", org.exolab.castor.xml.NodeType.Element);
        // List handler: getProfile exposes the collection, addProfile appends one parsed profile,
        // and the constructor reference supplies a fresh SynchProfileComplexType for each profile
        // element.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SynchProfilesComplexType, nl.ixvodex.fews.castor.SynchProfileComplexType>(SynchProfilesComplexType::getProfile, SynchProfilesComplexType::addProfile, nl.ixvodex.fews.castor.SynchProfileComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so repeated profile elements are gathered into the list rather than
        // overwriting one value.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor declares no access mode of its own.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SynchProfilesComplexType.class;
    }
}

/*
 * Maps TravelTimesDescriptorsComplexType for Castor as an element holding repeated
 * travelTimesDescriptor children. Each child becomes a TravelTimesDescriptorComplexType that is
 * added to the owning object.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TravelTimesDescriptorsComplexTypeDescriptor: the XML form of TravelTimesDescriptorsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TravelTimesDescriptorsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TravelTimesDescriptorsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TravelTimesDescriptorsComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _travelTimesDescriptorList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TravelTimesDescriptorComplexType.class, "_travelTimesDescriptorList", "travelTimesDescriptor", org.exolab.castor.xml.NodeType.Element);
        // When unmarshalling, the handler creates each child with the constructor reference and
        // passes it to addTravelTimesDescriptor, so two child elements mean two new instances and
        // two add calls. When marshalling, it reads the children back through
        // getTravelTimesDescriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TravelTimesDescriptorsComplexType, nl.ixvodex.fews.castor.TravelTimesDescriptorComplexType>(TravelTimesDescriptorsComplexType::getTravelTimesDescriptor, TravelTimesDescriptorsComplexType::addTravelTimesDescriptor, nl.ixvodex.fews.castor.TravelTimesDescriptorComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so every repeated travelTimesDescriptor element is collected instead of the
        // last one overwriting earlier ones.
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
        return nl.ixvodex.fews.castor.TravelTimesDescriptorsComplexType.class;
    }
}

/*
 * Describes to Castor how a NodeComplexTypeChoice maps to XML: under a choice compositor it holds
 * either repeated locationId elements or one locationSetId element. NodeComplexTypeDescriptor
 * attaches it to a container field, so these elements appear directly inside the node element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class NodeComplexTypeChoiceDescriptor: the XML form of NodeComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class NodeComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public NodeComplexTypeChoiceDescriptor() {
        super();
        setXMLName("NodeComplexTypeChoice");
        // Choice means only one of the two fields below is expected, e.g. several locationId
        // elements or a single locationSetId, not both.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _locationIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationIdList", "locationId", org.exolab.castor.xml.NodeType.Element);
        // Only the array getter and addLocationId are passed; String values need no factory,
        // unlike list handlers for complex element types.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<NodeComplexTypeChoice, java.lang.String>(NodeComplexTypeChoice::getLocationId, NodeComplexTypeChoice::addLocationId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _locationSetId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationSetId", "locationSetId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodeComplexTypeChoice::getLocationSetId, NodeComplexTypeChoice::setLocationSetId));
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
        // Names NodeComplexTypeChoice as the class Castor creates and fills from these elements.
        return nl.ixvodex.fews.castor.NodeComplexTypeChoice.class;
    }
}

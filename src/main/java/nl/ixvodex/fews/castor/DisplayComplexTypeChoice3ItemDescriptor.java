/*
 * Tells Castor how DisplayComplexTypeChoice3Item maps to XML: two String fields, locationId and
 * locationSetId, each a child element in the fews namespace, read and written through the item's
 * own getters and setters. DisplayComplexTypeDescriptor uses this class descriptor for its
 * location container field, so these elements appear directly inside the display element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice3ItemDescriptor: the XML form of DisplayComplexTypeChoice3Item: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DisplayComplexTypeChoice3ItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DisplayComplexTypeChoice3ItemDescriptor() {
        super();
        setXMLName("DisplayComplexTypeChoice3Item");
        // As a sequence, locationId comes before locationSetId, which is the order the field
        // descriptors are added; the class itself sets no namespace, only its fields do.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayComplexTypeChoice3Item::getLocationId, DisplayComplexTypeChoice3Item::setLocationId));
        // A String value is replaced whole through the setter rather than changed in place, hence
        // immutable.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _locationSetId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationSetId", "locationSetId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayComplexTypeChoice3Item::getLocationSetId, DisplayComplexTypeChoice3Item::setLocationSetId));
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
        return nl.ixvodex.fews.castor.DisplayComplexTypeChoice3Item.class;
    }
}

/*
 * Describes to Castor how EsriShapeComplexType maps to XML: an element named EsriShapeComplexType
 * in the fews namespace that carries two string attributes, locationId and shapeId. Each field
 * descriptor pairs an XML name with getter and setter method references, so marshalling reads
 * values through the getters and unmarshalling stores them through the setters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeComplexTypeDescriptor: the XML form of EsriShapeComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class EsriShapeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public EsriShapeComplexTypeDescriptor() {
        super();
        // Stored through the base-class setters, so the inherited getNameSpaceURI and getXMLName
        // return these values.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("EsriShapeComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeComplexType::getLocationId, EsriShapeComplexType::setLocationId));
        // Immutable tells Castor the String is replaced as a whole when unmarshalled rather than
        // changed in place.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _shapeId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_shapeId", "shapeId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeComplexType::getShapeId, EsriShapeComplexType::setShapeId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null leaves the access mode unspecified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.EsriShapeComplexType.class;
    }
}

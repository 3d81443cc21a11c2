/*
 * Describes LocationComplexType to Castor as a sequence of elements in one namespace: stationName,
 * longName, x, y, z, locationType and comment, in the order the constructor adds them. Each field
 * descriptor gets a handler built from the type's accessors and a FieldValidator, and only x and y
 * are marked required. The XML name and namespace are kept in fields set by the constructor and
 * returned by the overridden getters, and the descriptor returns itself as its type validator.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor descriptor for LocationComplexType: the elements stationName, longName, x, y (required), z, locationType and comment.
 */
public class LocationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * nsPrefix and identity are never assigned, so getNameSpacePrefix and getIdentity return null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public LocationComplexTypeDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews/PI";
        this.xmlName = "LocationComplexType";
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the order
        // the child elements take.
        setCompositorAsSequence();

        // These three locals are reused for every field, so each block creates a new descriptor,
        // handler and validator instead of changing the previous ones.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _stationName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_stationName", "stationName", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(LocationComplexType::getStationName, LocationComplexType::setStationName);
        desc.setHandler(handler);
        // Each element descriptor carries the namespace URI itself, so the child elements are
        // qualified in the same namespace as the type.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator is set after addFieldDescriptor, and it still applies because desc is the
        // same object that was just added.
        desc.setValidator(fieldValidator);

        //-- _longName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_longName", "longName", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(LocationComplexType::getLongName, LocationComplexType::setLongName);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _x
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_x", "x", org.exolab.castor.xml.NodeType.Element);
        // hasX is passed because the double alone cannot show whether a value was ever set; unlike
        // the z handler below, this one gets no delete method.
        handler = new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(LocationComplexType::getX, LocationComplexType::hasX, LocationComplexType::setX);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // setRequired together with a minOccurs of 1 makes the x element mandatory, and y below is
        // set up the same way.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _y
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_y", "y", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(LocationComplexType::getY, LocationComplexType::hasY, LocationComplexType::setY);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _z
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_z", "z", org.exolab.castor.xml.NodeType.Element);
        // z is optional, so its handler gets deleteZ as well, and its validator sets no minOccurs.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LocationComplexType::getZ, LocationComplexType::hasZ, LocationComplexType::setZ, LocationComplexType::deleteZ);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _locationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationType", "locationType", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(LocationComplexType::getLocationType, LocationComplexType::setLocationType);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _comment
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_comment", "comment", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(LocationComplexType::getComment, LocationComplexType::setComment);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.LocationComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning this compiles only because the descriptor class is itself a TypeValidator, so
        // the field validators registered above belong to that validator.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}

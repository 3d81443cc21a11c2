/*
 * Builds the Castor class descriptor that maps LocationComplexType to and from XML in the fews
 * namespace. The constructor registers one field descriptor per field, and each pairs an XML name
 * and node type with a handler built from LocationComplexType accessor method references, so
 * marshaling reads through the getters and unmarshaling writes through the setters. Because the
 * compositor is a sequence, the order of the addFieldDescriptor calls gives the order in which the
 * elements appear. The two list fields are containers whose own descriptors supply their child
 * elements.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationComplexTypeDescriptor: the XML form of LocationComplexType (id, name, value, version and label
 * as attributes, the other fields as elements, as in the other descriptors of this package).
 */
public class LocationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Unlike the sibling descriptors, this one keeps no namespace, XML-name or identity fields of
     * its own. It passes the namespace and XML name to the inherited setters, so any override of
     * those getters would bypass these values.
     */
    public LocationComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LocationComplexType");
        setCompositorAsSequence();
        // A single variable is reused for every field descriptor. Each descriptor must be fully
        // configured before addFieldDescriptor, because the next assignment replaces the
        // reference.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // The attribute descriptors (id, name and label) get no setNameSpaceURI call, while every
        // element descriptor below is put in the fews namespace. The attributes are therefore
        // written unqualified.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationComplexType::getId, LocationComplexType::setId));
        // String fields are marked immutable, so a value is replaced through the setter. The
        // nested visibilityPeriod, primitive and list descriptors are not marked this way.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationComplexType::getName, LocationComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationComplexType::getDescription, LocationComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _shortName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_shortName", "shortName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationComplexType::getShortName, LocationComplexType::setShortName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _label
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_label", "label", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationComplexType::getLabel, LocationComplexType::setLabel));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _toolTip
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_toolTip", "toolTip", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationComplexType::getToolTip, LocationComplexType::setToolTip));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _parentLocationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parentLocationId", "parentLocationId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationComplexType::getParentLocationId, LocationComplexType::setParentLocationId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _visibilityPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocationVisibilityPeriodComplexType.class, "_visibilityPeriod", "visibilityPeriod", org.exolab.castor.xml.NodeType.Element);
        // The handler also receives a constructor reference. This gives it a way to create a fresh
        // LocationVisibilityPeriodComplexType for the nested element, which is then stored with
        // setVisibilityPeriod.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LocationComplexType::getVisibilityPeriod, LocationComplexType::setVisibilityPeriod, nl.ixvodex.fews.castor.LocationVisibilityPeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _x
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_x", "x", org.exolab.castor.xml.NodeType.Element);
        // For the double x, the handler receives a getter, the hasX check and a setter, but no
        // delete method. The y field is built the same way, in contrast to the optional fields
        // below.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(LocationComplexType::getX, LocationComplexType::hasX, LocationComplexType::setX));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _y
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_y", "y", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(LocationComplexType::getY, LocationComplexType::hasY, LocationComplexType::setY));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _z
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_z", "z", org.exolab.castor.xml.NodeType.Element);
        // The z, bedLevel and layerSigmaCoordinate handlers also receive a delete method. It sits
        // next to the has method, so a primitive double that cannot be null can still be cleared
        // and reported as absent.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LocationComplexType::getZ, LocationComplexType::hasZ, LocationComplexType::setZ, LocationComplexType::deleteZ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _bedLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_bedLevel", "bedLevel", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LocationComplexType::getBedLevel, LocationComplexType::hasBedLevel, LocationComplexType::setBedLevel, LocationComplexType::deleteBedLevel));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _layerSigmaCoordinate
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_layerSigmaCoordinate", "layerSigmaCoordinate", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LocationComplexType::getLayerSigmaCoordinate, LocationComplexType::hasLayerSigmaCoordinate, LocationComplexType::setLayerSigmaCoordinate, LocationComplexType::deleteLayerSigmaCoordinate));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _locationComplexTypeSequenceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocationComplexTypeSequence.class, "_locationComplexTypeSequenceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The handler is built from the getter, an add method and a constructor reference for
        // LocationComplexTypeSequence. Entries are appended one at a time through
        // addLocationComplexTypeSequence rather than set as a whole list.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LocationComplexType, nl.ixvodex.fews.castor.LocationComplexTypeSequence>(LocationComplexType::getLocationComplexTypeSequence, LocationComplexType::addLocationComplexTypeSequence, nl.ixvodex.fews.castor.LocationComplexTypeSequence::new));
        // As a container the field produces no wrapper element of its own, so the placeholder XML
        // name is not written. The child elements come from the class descriptor set on the next
        // line, which makes that call required for this field to map anything.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LocationComplexTypeSequenceDescriptor());
        // The field is multivalued, so repeated occurrences each go through the add method. The
        // attributeChoice list below is built the same way, with AttributeChoiceDescriptor
        // supplying its elements.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _attributeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AttributeChoice.class, "_attributeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LocationComplexType, nl.ixvodex.fews.castor.AttributeChoice>(LocationComplexType::getAttributeChoice, LocationComplexType::addAttributeChoice, nl.ixvodex.fews.castor.AttributeChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.AttributeChoiceDescriptor());
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * This returns null, so no access mode is specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * This ties the descriptor to LocationComplexType, the class whose accessors the handlers
     * above reference.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LocationComplexType.class;
    }
}

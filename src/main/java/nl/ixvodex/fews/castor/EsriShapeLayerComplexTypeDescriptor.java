/*
 * Tells Castor how EsriShapeLayerComplexType maps to XML in the fews namespace. The constructor
 * registers one field descriptor per bound property, in sequence order. Each descriptor pairs a
 * Java field name and XML name with a node type and with getter and setter method references. Id
 * and name become attributes; description, file, resourceId, geoDatum and viewPermission become
 * namespaced elements. ShapeLayerElements is a container laid out by its own descriptor, and
 * getJavaClass links the descriptor back to the bound class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeLayerComplexTypeDescriptor: the XML form of EsriShapeLayerComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class EsriShapeLayerComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Every field descriptor is built and added here, so the descriptor is complete as soon as
     * construction finishes.
     */
    public EsriShapeLayerComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("EsriShapeLayerComplexType");
        // With a sequence compositor the elements follow the order in which their descriptors are
        // added below, so reordering the addFieldDescriptor calls reorders the expected XML.
        setCompositorAsSequence();
        // A single local is reused: each block overwrites it only after addFieldDescriptor has
        // already registered the previous descriptor.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // Reads and writes go through these method references rather than through the private
        // field named in the descriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getId, EsriShapeLayerComplexType::setId));
        // String values cannot change in place, so the field is marked immutable and is set with a
        // new value rather than modified.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getName, EsriShapeLayerComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getDescription, EsriShapeLayerComplexType::setDescription));
        desc.setImmutable(true);
        // The attribute descriptors above set no namespace URI, while each element is placed in
        // the same namespace as the class.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _file
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_file", "file", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getFile, EsriShapeLayerComplexType::setFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _resourceId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_resourceId", "resourceId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getResourceId, EsriShapeLayerComplexType::setResourceId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _geoDatum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getGeoDatum, EsriShapeLayerComplexType::setGeoDatum));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _viewPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_viewPermission", "viewPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getViewPermission, EsriShapeLayerComplexType::setViewPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _shapeLayerElements
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShapeLayerElements.class, "_shapeLayerElements", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, the constructor reference supplies a new
        // ShapeLayerElements when one is needed to fill during unmarshalling.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(EsriShapeLayerComplexType::getShapeLayerElements, EsriShapeLayerComplexType::setShapeLayerElements, nl.ixvodex.fews.castor.ShapeLayerElements::new));
        // A container field writes no wrapper element of its own, and its members appear directly
        // inside the parent. That is why its XML name is a placeholder that is not meant to be
        // used.
        desc.setContainer(true);
        // The layout of the container's members comes from ShapeLayerElementsDescriptor, not from
        // this class.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ShapeLayerElementsDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor specifies no access mode.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor uses this class to create and fill instances when it reads XML through this
        // descriptor.
        return nl.ixvodex.fews.castor.EsriShapeLayerComplexType.class;
    }
}

package nl.ixvodex.fews.castor;

/**
 * Class NodePointComplexTypeDescriptor: the XML form of NodePointComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class NodePointComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Builds the whole mapping at construction, so Castor can use an instance right away without
     * further setup.
     */
    public NodePointComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("NodePointComplexType");
        // Sequence means the children must come in the order registered below, so moving a block
        // changes the expected XML layout.
        setCompositorAsSequence();
        // Reused for every field, since each descriptor is handed to addFieldDescriptor before the
        // next one is built.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _x
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_x", "x", org.exolab.castor.xml.NodeType.Element);
        // The handler also gets hasX and deleteX, which lets presence be tracked apart from the
        // value, because a primitive double cannot be null.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodePointComplexType::getX, NodePointComplexType::hasX, NodePointComplexType::setX, NodePointComplexType::deleteX));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Not multivalued, so at most one x element maps to the single field.
        desc.setMultivalued(false);
        // The validator has no occurrence bounds set here, so the field's optional or required
        // nature is carried by its handler.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _y
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_y", "y", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodePointComplexType::getY, NodePointComplexType::hasY, NodePointComplexType::setY, NodePointComplexType::deleteY));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _z
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_z", "z", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodePointComplexType::getZ, NodePointComplexType::hasZ, NodePointComplexType::setZ, NodePointComplexType::deleteZ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _z_lmc
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_z_lmc", "z_lmc", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodePointComplexType::getZ_lmc, NodePointComplexType::hasZ_lmc, NodePointComplexType::setZ_lmc, NodePointComplexType::deleteZ_lmc));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _z_rmc
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_z_rmc", "z_rmc", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodePointComplexType::getZ_rmc, NodePointComplexType::hasZ_rmc, NodePointComplexType::setZ_rmc, NodePointComplexType::deleteZ_rmc));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _z_lb
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_z_lb", "z_lb", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodePointComplexType::getZ_lb, NodePointComplexType::hasZ_lb, NodePointComplexType::setZ_lb, NodePointComplexType::deleteZ_lb));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _z_rb
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_z_rb", "z_rb", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodePointComplexType::getZ_rb, NodePointComplexType::hasZ_rb, NodePointComplexType::setZ_rb, NodePointComplexType::deleteZ_rb));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _z_lfp
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_z_lfp", "z_lfp", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodePointComplexType::getZ_lfp, NodePointComplexType::hasZ_lfp, NodePointComplexType::setZ_lfp, NodePointComplexType::deleteZ_lfp));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _z_rfp
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_z_rfp", "z_rfp", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodePointComplexType::getZ_rfp, NodePointComplexType::hasZ_rfp, NodePointComplexType::setZ_rfp, NodePointComplexType::deleteZ_rfp));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _chainage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_chainage", "chainage", org.exolab.castor.xml.NodeType.Element);
        // Chainage uses the required handler, which receives hasChainage but no delete method, so
        // once set the value cannot be marked absent again.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(NodePointComplexType::getChainage, NodePointComplexType::hasChainage, NodePointComplexType::setChainage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _label
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_label", "label", org.exolab.castor.xml.NodeType.Attribute);
        // A plain String getter and setter are enough here, since an unset label is simply null
        // and needs no separate presence flag.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodePointComplexType::getLabel, NodePointComplexType::setLabel));
        // Strings are marked immutable, so Castor replaces the value through the setter rather
        // than changing an existing object in place.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // No namespace URI is set for label, unlike the elements, so the attribute is unqualified.
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodePointComplexType::getDescription, NodePointComplexType::setDescription));
        desc.setImmutable(true);
        // Description, unlike label, is a child element and so carries the fews namespace.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdValueSetId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_thresholdValueSetId", "thresholdValueSetId", org.exolab.castor.xml.NodeType.Element);
        // thresholdValueSetId holds its value as plain text; this mapping does not resolve it to
        // any other object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodePointComplexType::getThresholdValueSetId, NodePointComplexType::setThresholdValueSetId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        // Links the descriptor to NodePointComplexType, the class whose instances the registered
        // handlers read and fill during marshalling and unmarshalling.
        return nl.ixvodex.fews.castor.NodePointComplexType.class;
    }
}

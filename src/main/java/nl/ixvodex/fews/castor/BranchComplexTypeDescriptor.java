/*
 * Describes to the Castor XML framework how a BranchComplexType is read from and written to XML.
 * The class is named BranchComplexType in the fews namespace. The constructor registers one field
 * descriptor per Java field. Each descriptor pairs an XML name and node kind with a handler built
 * from BranchComplexType getter and setter method references, so marshalling calls the getters and
 * unmarshalling calls the setters. The single multivalued pt field nests NodePointComplexType
 * objects inside a branch.
 */
package nl.ixvodex.fews.castor;

/**
 * Class BranchComplexTypeDescriptor: the XML form of BranchComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class BranchComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public BranchComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("BranchComplexType");
        // With a sequence compositor, the element fields are expected in the order their
        // descriptors are added below, from branchName to comment, so reordering the
        // addFieldDescriptor calls changes the expected element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(BranchComplexType::getId, BranchComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        // Each field gets its own FieldValidator, and this constructor sets no further constraints
        // on it.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _branchName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_branchName", "branchName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(BranchComplexType::getBranchName, BranchComplexType::setBranchName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _startChainage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_startChainage", "startChainage", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(BranchComplexType::getStartChainage, BranchComplexType::hasStartChainage, BranchComplexType::setStartChainage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _endChainage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_endChainage", "endChainage", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(BranchComplexType::getEndChainage, BranchComplexType::hasEndChainage, BranchComplexType::setEndChainage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _upNode
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_upNode", "upNode", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(BranchComplexType::getUpNode, BranchComplexType::setUpNode));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _downNode
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_downNode", "downNode", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(BranchComplexType::getDownNode, BranchComplexType::setDownNode));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _zone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_zone", "zone", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(BranchComplexType::getZone, BranchComplexType::setZone));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ptList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NodePointComplexType.class, "_ptList", "pt", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<BranchComplexType, nl.ixvodex.fews.castor.NodePointComplexType>(BranchComplexType::getPt, BranchComplexType::addPt, nl.ixvodex.fews.castor.NodePointComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued is what lets the descriptor accept and emit more than one pt element in a
        // single branch.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _comment
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_comment", "comment", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(BranchComplexType::getComment, BranchComplexType::setComment));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to BranchComplexType, the class whose instances the handlers above
        // read and write.
        return nl.ixvodex.fews.castor.BranchComplexType.class;
    }
}

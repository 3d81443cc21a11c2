/*
 * Tells Castor how SpatialHomogeneityCheckComplexType maps to XML. The constructor sets the
 * namespace and type name, declares the content a sequence, and then registers one descriptor per
 * attribute or element, each wired to the bean's accessors by method references. Repeated elements
 * go through list handlers that add one item per occurrence. Optional primitive fields also pass
 * has and delete references alongside get and set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SpatialHomogeneityCheckComplexTypeDescriptor: the XML form of SpatialHomogeneityCheckComplexType as the spatial homogeneity check reads it: id, variable
 * definitions, input and output variable ids, numberOfPoints, searchRadius, distancePower, thresholds.
 */
public class SpatialHomogeneityCheckComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SpatialHomogeneityCheckComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SpatialHomogeneityCheckComplexType");
        // Sequence compositor: the elements are expected in the order their descriptors are added
        // below, so moving these blocks changes the element order that is read and written.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // id is the only attribute (NodeType.Attribute); every other field here is a child
        // element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SpatialHomogeneityCheckComplexType::getId, SpatialHomogeneityCheckComplexType::setId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Every field in this descriptor gets a plain FieldValidator, and no occurrence limits are
        // set on it here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableDefinitionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType.class, "_variableDefinitionList", "variableDefinition", org.exolab.castor.xml.NodeType.Element);
        // The list handler takes the getter, an adder that is called once per variableDefinition
        // element, and a constructor reference that creates each new item before it is filled.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SpatialHomogeneityCheckComplexType, nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType>(SpatialHomogeneityCheckComplexType::getVariableDefinition, SpatialHomogeneityCheckComplexType::addVariableDefinition, nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so each repeated variableDefinition element becomes one more entry in the
        // list.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputVariableIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputVariableIdList", "inputVariableId", org.exolab.castor.xml.NodeType.Element);
        // String items need no constructor reference, unlike the variableDefinition and threshold
        // lists, because each element's text becomes the item itself.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SpatialHomogeneityCheckComplexType, java.lang.String>(SpatialHomogeneityCheckComplexType::getInputVariableId, SpatialHomogeneityCheckComplexType::addInputVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputVariableIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputVariableIdList", "outputVariableId", org.exolab.castor.xml.NodeType.Element);
        // Same shape as inputVariableId, but it writes to the output id list through
        // addOutputVariableId.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SpatialHomogeneityCheckComplexType, java.lang.String>(SpatialHomogeneityCheckComplexType::getOutputVariableId, SpatialHomogeneityCheckComplexType::addOutputVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _numberOfPoints
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_numberOfPoints", "numberOfPoints", org.exolab.castor.xml.NodeType.Element);
        // The optional primitive handler takes hasNumberOfPoints and deleteNumberOfPoints as well
        // as the getter and setter, unlike searchRadius below.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SpatialHomogeneityCheckComplexType::getNumberOfPoints, SpatialHomogeneityCheckComplexType::hasNumberOfPoints, SpatialHomogeneityCheckComplexType::setNumberOfPoints, SpatialHomogeneityCheckComplexType::deleteNumberOfPoints));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _searchRadius
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_searchRadius", "searchRadius", org.exolab.castor.xml.NodeType.Element);
        // searchRadius uses the plain getter/setter handler with no has or delete reference, so
        // only its double value passes through.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SpatialHomogeneityCheckComplexType::getSearchRadius, SpatialHomogeneityCheckComplexType::setSearchRadius));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _distancePower
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_distancePower", "distancePower", org.exolab.castor.xml.NodeType.Element);
        // Like numberOfPoints, distancePower goes through the optional primitive handler with its
        // has and delete references.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SpatialHomogeneityCheckComplexType::getDistancePower, SpatialHomogeneityCheckComplexType::hasDistancePower, SpatialHomogeneityCheckComplexType::setDistancePower, SpatialHomogeneityCheckComplexType::deleteDistancePower));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType.class, "_thresholdList", "threshold", org.exolab.castor.xml.NodeType.Element);
        // Each threshold element becomes a new SpatialHomogeneityThresholdComplexType, created by
        // the constructor reference and appended through addThreshold.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SpatialHomogeneityCheckComplexType, nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType>(SpatialHomogeneityCheckComplexType::getThreshold, SpatialHomogeneityCheckComplexType::addThreshold, nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // className is the last element of the sequence and, like id, a single String marked
        // immutable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SpatialHomogeneityCheckComplexType::getClassName, SpatialHomogeneityCheckComplexType::setClassName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, so no access mode is given.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * The bean class that this descriptor fills when it reads a SpatialHomogeneityCheckComplexType
     * element.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexType.class;
    }
}

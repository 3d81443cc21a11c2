/*
 * Tells Castor how to map AutoOderMethodComplexType to XML as a sequence of eleven child elements
 * in the fews namespace; every field is mapped as an element. The constructor sets namespace and
 * XML name through the base class setters. It then adds one field descriptor per property, each
 * binding an XML name to method references on AutoOderMethodComplexType. getJavaClass names that
 * class as the one the descriptor stands for.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AutoOderMethodComplexTypeDescriptor: the XML form of AutoOderMethodComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class AutoOderMethodComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public AutoOderMethodComplexTypeDescriptor() {
        super();
        // Set through the base class rather than kept in a local field, so the inherited
        // getNameSpaceURI and getXMLName report these values.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("AutoOderMethodComplexType");
        // Sequence compositor: child elements are expected in the order the descriptors below are
        // added, so reordering these blocks changes the expected element order.
        setCompositorAsSequence();
        // One variable reused for every field; each block builds a fresh descriptor before
        // addFieldDescriptor registers it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _orderSelection
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_orderSelection", "orderSelection", org.exolab.castor.xml.NodeType.Element);
        // String properties use a plain getter and setter handler and are flagged immutable; the
        // two complex-typed properties below differ on both counts.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AutoOderMethodComplexType::getOrderSelection, AutoOderMethodComplexType::setOrderSelection));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so the orderSelection element maps to one String property.
        desc.setMultivalued(false);
        // Each field gets its own default FieldValidator with no constraints configured here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _order_ar
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_order_ar", "order_ar", org.exolab.castor.xml.NodeType.Element);
        // Java field name _order_ar and XML name order_ar differ only by the leading underscore,
        // as for every field except the simulated time series list.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AutoOderMethodComplexType::getOrder_ar, AutoOderMethodComplexType::setOrder_ar));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _order_ma
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_order_ma", "order_ma", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AutoOderMethodComplexType::getOrder_ma, AutoOderMethodComplexType::setOrder_ma));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _parameters
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ErrorModelParametersComplexType.class, "_parameters", "parameters", org.exolab.castor.xml.NodeType.Element);
        // Complex-typed property: the handler carries an ErrorModelParametersComplexType
        // constructor reference so a new object can be created for the parsed element, and the
        // descriptor is not marked immutable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AutoOderMethodComplexType::getParameters, AutoOderMethodComplexType::setParameters, nl.ixvodex.fews.castor.ErrorModelParametersComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _subtractMean
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_subtractMean", "subtractMean", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AutoOderMethodComplexType::getSubtractMean, AutoOderMethodComplexType::setSubtractMean));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _boxcoxTransformation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_boxcoxTransformation", "boxcoxTransformation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AutoOderMethodComplexType::getBoxcoxTransformation, AutoOderMethodComplexType::setBoxcoxTransformation));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lambda
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lambda", "lambda", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AutoOderMethodComplexType::getLambda, AutoOderMethodComplexType::setLambda));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _analysisWindow
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType.class, "_analysisWindow", "analysisWindow", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as parameters, creating a TimeSeriesSetRelativePeriodComplexType for the
        // analysisWindow element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AutoOderMethodComplexType::getAnalysisWindow, AutoOderMethodComplexType::setAnalysisWindow, nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _observedTimeSeriesId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_observedTimeSeriesId", "observedTimeSeriesId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AutoOderMethodComplexType::getObservedTimeSeriesId, AutoOderMethodComplexType::setObservedTimeSeriesId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _simulatedTimeSeriesIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_simulatedTimeSeriesIdList", "simulatedTimeSeriesId", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads with getSimulatedTimeSeriesId and appends each element through
        // addSimulatedTimeSeriesId; no factory is passed because each value is a String. The Java
        // field _simulatedTimeSeriesIdList maps to the singular XML name simulatedTimeSeriesId.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<AutoOderMethodComplexType, java.lang.String>(AutoOderMethodComplexType::getSimulatedTimeSeriesId, AutoOderMethodComplexType::addSimulatedTimeSeriesId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so the simulatedTimeSeriesId element may repeat, with each occurrence
        // becoming one list entry.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputTimeSeriesId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputTimeSeriesId", "outputTimeSeriesId", org.exolab.castor.xml.NodeType.Element);
        // Added last, so outputTimeSeriesId is the final element of the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AutoOderMethodComplexType::getOutputTimeSeriesId, AutoOderMethodComplexType::setOutputTimeSeriesId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null: no access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The class this descriptor maps, whose properties the handlers above read and write.
        return nl.ixvodex.fews.castor.AutoOderMethodComplexType.class;
    }
}

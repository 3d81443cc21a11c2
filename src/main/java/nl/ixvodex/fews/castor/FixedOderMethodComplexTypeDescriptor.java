/*
 * Describes to Castor how FixedOderMethodComplexType maps to an XML element of that name in the
 * fews namespace. The constructor registers six field descriptors, all of them elements, in
 * sequence order: correctionModel, order_ar, order_ma, observedTimeSeriesId, a repeated
 * simulatedTimeSeriesId list, and outputTimeSeriesId. Handlers are built from method references to
 * the bound class; the enum field's handler is wrapped so its XML text converts to
 * CorrectionModelType.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FixedOderMethodComplexTypeDescriptor: the XML form of FixedOderMethodComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class FixedOderMethodComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public FixedOderMethodComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("FixedOderMethodComplexType");
        setCompositorAsSequence();
        // Reused for each field; every descriptor is complete before addFieldDescriptor is called
        // and the variable is reassigned.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _correctionModel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.CorrectionModelType.class, "_correctionModel", "correctionModel", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter pair and converts between the XML
        // text and CorrectionModelType values of the given enum class.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.CorrectionModelType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(FixedOderMethodComplexType::getCorrectionModel, FixedOderMethodComplexType::setCorrectionModel)));
        // Marked immutable, as every field of this descriptor is, so a value is replaced through
        // its setter rather than changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _order_ar
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_order_ar", "order_ar", org.exolab.castor.xml.NodeType.Element);
        // order_ar and order_ma are kept as strings, read and written through their plain getter
        // and setter pairs.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FixedOderMethodComplexType::getOrder_ar, FixedOderMethodComplexType::setOrder_ar));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _order_ma
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_order_ma", "order_ma", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FixedOderMethodComplexType::getOrder_ma, FixedOderMethodComplexType::setOrder_ma));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _observedTimeSeriesId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_observedTimeSeriesId", "observedTimeSeriesId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FixedOderMethodComplexType::getObservedTimeSeriesId, FixedOderMethodComplexType::setObservedTimeSeriesId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _simulatedTimeSeriesIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_simulatedTimeSeriesIdList", "simulatedTimeSeriesId", org.exolab.castor.xml.NodeType.Element);
        // The list handler takes the list getter and the method that adds one string; unlike the
        // nested-type lists elsewhere, no constructor reference is given, since each item is a
        // String.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<FixedOderMethodComplexType, java.lang.String>(FixedOderMethodComplexType::getSimulatedTimeSeriesId, FixedOderMethodComplexType::addSimulatedTimeSeriesId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so any number of simulatedTimeSeriesId elements may appear between
        // observedTimeSeriesId and outputTimeSeriesId, each added to the list in document order.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputTimeSeriesId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputTimeSeriesId", "outputTimeSeriesId", org.exolab.castor.xml.NodeType.Element);
        // Registered last, so outputTimeSeriesId follows every simulatedTimeSeriesId element in
        // the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FixedOderMethodComplexType::getOutputTimeSeriesId, FixedOderMethodComplexType::setOutputTimeSeriesId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor states no access mode of its own.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to FixedOderMethodComplexType, whose methods the handlers above
        // call.
        return nl.ixvodex.fews.castor.FixedOderMethodComplexType.class;
    }
}

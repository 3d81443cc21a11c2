/*
 * Maps PerformanceIndicatorSetsComplexType to XML for Castor: a version attribute, then
 * debugLevel, logLevel and any number of performanceIndicatorSet elements in that sequence. Each
 * field descriptor pairs an XML name with a handler built from the bean's method references, so
 * reading XML calls the setters or the add method and writing calls the getters. Only the elements
 * carry the fews namespace; the version attribute is given none.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PerformanceIndicatorSetsComplexTypeDescriptor: the XML form of PerformanceIndicatorSetsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class PerformanceIndicatorSetsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PerformanceIndicatorSetsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("PerformanceIndicatorSetsComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PerformanceIndicatorSetsComplexType::getVersion, PerformanceIndicatorSetsComplexType::setVersion));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _debugLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_debugLevel", "debugLevel", org.exolab.castor.xml.NodeType.Element);
        // debugLevel is a primitive int and cannot be null, so the handler also takes the has and
        // delete methods, which let it tell an unset value apart from a stored 0.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(PerformanceIndicatorSetsComplexType::getDebugLevel, PerformanceIndicatorSetsComplexType::hasDebugLevel, PerformanceIndicatorSetsComplexType::setDebugLevel, PerformanceIndicatorSetsComplexType::deleteDebugLevel));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _logLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LogLevelEnumStringType.class, "_logLevel", "logLevel", org.exolab.castor.xml.NodeType.Element);
        // The enum handler wraps the plain getter and setter and converts between the element's
        // text and a LogLevelEnumStringType value.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.LogLevelEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(PerformanceIndicatorSetsComplexType::getLogLevel, PerformanceIndicatorSetsComplexType::setLogLevel)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _performanceIndicatorSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType.class, "_performanceIndicatorSetList", "performanceIndicatorSet", org.exolab.castor.xml.NodeType.Element);
        // The Java field is a list but each XML element is named performanceIndicatorSet in the
        // singular: while reading, every such element is built with the constructor reference and
        // passed to addPerformanceIndicatorSet, so three elements give three list entries in
        // document order; writing walks the list returned by getPerformanceIndicatorSet.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PerformanceIndicatorSetsComplexType, nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType>(PerformanceIndicatorSetsComplexType::getPerformanceIndicatorSet, PerformanceIndicatorSetsComplexType::addPerformanceIndicatorSet, nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.PerformanceIndicatorSetsComplexType.class;
    }
}

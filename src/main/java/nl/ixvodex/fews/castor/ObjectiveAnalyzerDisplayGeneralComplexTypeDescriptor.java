/*
 * Maps ObjectiveAnalyzerDisplayGeneralComplexType to and from XML for Castor. The constructor
 * registers one field descriptor per bean property. Each descriptor binds an XML element in the
 * package namespace to the bean's getter and setter through method references. Castor reads these
 * descriptors when marshalling and unmarshalling, and getJavaClass tells it which bean the element
 * becomes.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ObjectiveAnalyzerDisplayGeneralComplexTypeDescriptor: the XML form of ObjectiveAnalyzerDisplayGeneralComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ObjectiveAnalyzerDisplayGeneralComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ObjectiveAnalyzerDisplayGeneralComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ObjectiveAnalyzerDisplayGeneralComplexType");
        // A sequence compositor makes the element order significant: displayName,
        // observedMeansParameterId, periodBegin, periodLength, in the order the addFieldDescriptor
        // calls run, so moving a block changes the expected XML order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _displayName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayName", "displayName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ObjectiveAnalyzerDisplayGeneralComplexType::getDisplayName, ObjectiveAnalyzerDisplayGeneralComplexType::setDisplayName));
        // Marks the String value as immutable, so Castor replaces the field with a new object
        // instead of changing the existing one in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _observedMeansParameterId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_observedMeansParameterId", "observedMeansParameterId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ObjectiveAnalyzerDisplayGeneralComplexType::getObservedMeansParameterId, ObjectiveAnalyzerDisplayGeneralComplexType::setObservedMeansParameterId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _periodBegin
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_periodBegin", "periodBegin", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ObjectiveAnalyzerDisplayGeneralComplexType::getPeriodBegin, ObjectiveAnalyzerDisplayGeneralComplexType::setPeriodBegin));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _periodLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativeTimeComplexType.class, "_periodLength", "periodLength", org.exolab.castor.xml.NodeType.Element);
        // When unmarshalling, the constructor reference supplies a fresh RelativeTimeComplexType
        // for the periodLength element, which is then passed to setPeriodLength.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ObjectiveAnalyzerDisplayGeneralComplexType::getPeriodLength, ObjectiveAnalyzerDisplayGeneralComplexType::setPeriodLength, nl.ixvodex.fews.castor.RelativeTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor declares no access mode.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Identifies the bean class that Castor creates and fills for this XML type.
        return nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayGeneralComplexType.class;
    }
}

/*
 * Gives Castor the XML mapping of UnexpectedColdStateUsedComplexType in the fews namespace: a
 * moduleInstanceId string element followed by a stateSearchRelativePeriod element. Unlike the
 * other descriptors here, it stores its namespace and XML name through the superclass setters
 * rather than in fields of its own. It overrides only the access mode and the Java class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class UnexpectedColdStateUsedComplexTypeDescriptor: the XML form of UnexpectedColdStateUsedComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class UnexpectedColdStateUsedComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public UnexpectedColdStateUsedComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("UnexpectedColdStateUsedComplexType");
        // Sequence compositor: the two elements are expected in the order their descriptors are
        // added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _moduleInstanceId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceId", "moduleInstanceId", org.exolab.castor.xml.NodeType.Element);
        // The string element is passed straight to setModuleInstanceId. When the element is
        // absent, getModuleInstanceId() stays null.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UnexpectedColdStateUsedComplexType::getModuleInstanceId, UnexpectedColdStateUsedComplexType::setModuleInstanceId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _stateSearchRelativePeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_stateSearchRelativePeriod", "stateSearchRelativePeriod", org.exolab.castor.xml.NodeType.Element);
        // The handler also gets RelativePeriodComplexType::new as the way to create the nested
        // period object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(UnexpectedColdStateUsedComplexType::getStateSearchRelativePeriod, UnexpectedColdStateUsedComplexType::setStateSearchRelativePeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is given.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to UnexpectedColdStateUsedComplexType.
        return nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType.class;
    }
}

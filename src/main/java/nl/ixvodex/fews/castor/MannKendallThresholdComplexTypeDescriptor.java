/*
 * Tells Castor how MannKendallThresholdComplexType maps to XML as a sequence in the fews
 * namespace: testTrend, then the confidenceCoefficient or maximumDrift choice, then outputFlag and
 * outputMode, then the log event group's elements. The three enum elements go through
 * EnumFieldHandler around getter/setter pairs. The choice and the log event group are container
 * fields whose own descriptors supply their child elements.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MannKendallThresholdComplexTypeDescriptor: the XML form of MannKendallThresholdComplexType (one threshold of a
 * Mann-Kendall check): testTrend, the choice confidenceCoefficient or maximumDrift, outputFlag, outputMode, and the log
 * event group's elements.
 */
public class MannKendallThresholdComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public MannKendallThresholdComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MannKendallThresholdComplexType");
        // Sequence compositor: the elements are expected in the order the descriptors are added
        // below, so moving an addFieldDescriptor block changes the expected element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _testTrend
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SecondaryValidationMannKendallTestTypeEnumStringType.class, "_testTrend", "testTrend", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler converts between the element text and
        // SecondaryValidationMannKendallTestTypeEnumStringType, reading and writing through
        // getTestTrend and setTestTrend.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SecondaryValidationMannKendallTestTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(MannKendallThresholdComplexType::getTestTrend, MannKendallThresholdComplexType::setTestTrend)));
        // Marks the enum type as immutable, so Castor builds a value and sets it rather than
        // updating an existing one in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mannKendallThresholdComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MannKendallThresholdComplexTypeChoice.class, "_mannKendallThresholdComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a new
        // MannKendallThresholdComplexTypeChoice to hold the chosen element when one is needed.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MannKendallThresholdComplexType::getMannKendallThresholdComplexTypeChoice, MannKendallThresholdComplexType::setMannKendallThresholdComplexTypeChoice, nl.ixvodex.fews.castor.MannKendallThresholdComplexTypeChoice::new));
        // Container field: it has no element of its own, so the name above is not written; the
        // choice's confidenceCoefficient or maximumDrift element appears directly in this
        // sequence, between testTrend and outputFlag.
        desc.setContainer(true);
        // Gives the container the choice descriptor, which lists the two alternative elements it
        // can hold.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.MannKendallThresholdComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputFlag
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.FlagEnumStringType.class, "_outputFlag", "outputFlag", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.FlagEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(MannKendallThresholdComplexType::getOutputFlag, MannKendallThresholdComplexType::setOutputFlag)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputMode
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType.class, "_outputMode", "outputMode", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(MannKendallThresholdComplexType::getOutputMode, MannKendallThresholdComplexType::setOutputMode)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _logEventGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LogEventGroup.class, "_logEventGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MannKendallThresholdComplexType::getLogEventGroup, MannKendallThresholdComplexType::setLogEventGroup, nl.ixvodex.fews.castor.LogEventGroup::new));
        // Same container pattern as the choice: the log event group's elements sit directly after
        // outputMode, described by LogEventGroupDescriptor, and a LogEventGroup is created through
        // its constructor reference.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LogEventGroupDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // null: this class specifies no access mode.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The class Castor instantiates and fills for this XML type.
        return nl.ixvodex.fews.castor.MannKendallThresholdComplexType.class;
    }
}

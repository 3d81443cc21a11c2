/*
 * Maps SpatialHomogeneityThresholdComplexType to XML as a sequence: the absolute-or-relative
 * choice, outputFlag, outputMode, and then the log event group's content. The choice and the log
 * event group are container fields with explicitly set nested descriptors, so their child elements
 * sit directly inside the threshold element with no wrapper element of their own. The two
 * flag-like fields hold enum string types and are converted through EnumFieldHandler.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SpatialHomogeneityThresholdComplexTypeDescriptor: the XML form of SpatialHomogeneityThresholdComplexType: the choice absolute or
 * relative, outputFlag, outputMode, and the log event group's elements.
 */
public class SpatialHomogeneityThresholdComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SpatialHomogeneityThresholdComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SpatialHomogeneityThresholdComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _spatialHomogeneityThresholdComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeChoice.class, "_spatialHomogeneityThresholdComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The NewInstance handler also takes the choice constructor, which it uses to create the
        // choice object when one is needed.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SpatialHomogeneityThresholdComplexType::getSpatialHomogeneityThresholdComplexTypeChoice, SpatialHomogeneityThresholdComplexType::setSpatialHomogeneityThresholdComplexTypeChoice, nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeChoice::new));
        // Container: the name "-error-if-this-is-used-" is never an element name, and absolute or
        // relative appears directly in the threshold element.
        desc.setContainer(true);
        // Supplies the choice descriptor so that absolute and relative can be matched while the
        // threshold's children are read.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputFlag
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.FlagEnumStringType.class, "_outputFlag", "outputFlag", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter/setter and converts between the element text and
        // FlagEnumStringType values.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.FlagEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(SpatialHomogeneityThresholdComplexType::getOutputFlag, SpatialHomogeneityThresholdComplexType::setOutputFlag)));
        // The enum-typed fields are marked immutable, like the String fields in the other
        // descriptors.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputMode
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType.class, "_outputMode", "outputMode", org.exolab.castor.xml.NodeType.Element);
        // The same conversion for outputMode, using SecondaryValidationOutputModeEnumStringType.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(SpatialHomogeneityThresholdComplexType::getOutputMode, SpatialHomogeneityThresholdComplexType::setOutputMode)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _logEventGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LogEventGroup.class, "_logEventGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The last field in the sequence. The log event group is another container, so its
        // elements follow outputMode directly and are read and written through
        // LogEventGroupDescriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SpatialHomogeneityThresholdComplexType::getLogEventGroup, SpatialHomogeneityThresholdComplexType::setLogEventGroup, nl.ixvodex.fews.castor.LogEventGroup::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LogEventGroupDescriptor());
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
     * The bean class that each threshold element is read into.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType.class;
    }
}

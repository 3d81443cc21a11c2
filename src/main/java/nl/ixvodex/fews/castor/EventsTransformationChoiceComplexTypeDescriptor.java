/*
 * Maps EventsTransformationChoiceComplexType to XML as a choice among six child elements:
 * dischargeVolume, dischargeMeanVolume, duration, durationPerEvent, maximum and numberOfEvents,
 * each bound to its own complex type. The constructor switches the compositor to choice. For each
 * element it builds a field descriptor and a handler from the owning class's getter and setter
 * plus the child type's constructor. It then marks the field required and single-valued, registers
 * it, and attaches a FieldValidator with minOccurs 1. One local fieldDescriptor variable and one
 * fieldValidator variable are reused across the blocks, each reassigned to a new object. The
 * accessor methods report the bound class, the namespace and the XML name.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings("serial")
public class EventsTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * The XML type name returned by getXMLName.
     */
    private java.lang.String xmlName = "EventsTransformationChoiceComplexType";

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public EventsTransformationChoiceComplexTypeDescriptor() {
        super();
        // Choice marks the six elements below as alternatives rather than an ordered sequence,
        // unlike EventMatchingCriteriaGroupDescriptor.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;

        //-- initialize element descriptors

        //-- _dischargeVolume
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.EventsDischargeVolumeComplexType.class,
                "_dischargeVolume", "dischargeVolume",
                org.exolab.castor.xml.NodeType.Element);
        // Each handler pairs the getter and setter with the constructor of that element's own
        // type, here EventsDischargeVolumeComplexType::new. The factory must match the class
        // passed to the field descriptor above.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        EventsTransformationChoiceComplexType::getDischargeVolume,
                        EventsTransformationChoiceComplexType::setDischargeVolume,
                        EventsDischargeVolumeComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required and single-valued: the same settings given to all six alternatives.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _dischargeVolume
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A fresh FieldValidator per element; the variable is declared here and reassigned in each
        // later block.
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);

        //-- _dischargeMeanVolume
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.EventsDischargeMeanVolumeComplexType.class,
                "_dischargeMeanVolume", "dischargeMeanVolume",
                org.exolab.castor.xml.NodeType.Element);
        // Same pattern, with EventsDischargeMeanVolumeComplexType as both the descriptor type and
        // the factory.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        EventsTransformationChoiceComplexType::getDischargeMeanVolume,
                        EventsTransformationChoiceComplexType::setDischargeMeanVolume,
                        EventsDischargeMeanVolumeComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _dischargeMeanVolume
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);

        //-- _duration
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.EventsDurationComplexType.class,
                "_duration", "duration", org.exolab.castor.xml.NodeType.Element);
        // duration binds to EventsDurationComplexType; the descriptor type, the handler accessors
        // and the factory must all refer to the same element for reads and writes to line up.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        EventsTransformationChoiceComplexType::getDuration,
                        EventsTransformationChoiceComplexType::setDuration,
                        EventsDurationComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _duration
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);

        //-- _durationPerEvent
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.EventsDurationPerEventComplexType.class,
                "_durationPerEvent", "durationPerEvent",
                org.exolab.castor.xml.NodeType.Element);
        // durationPerEvent uses EventsDurationPerEventComplexType, a separate type from the one
        // used by duration.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        EventsTransformationChoiceComplexType::getDurationPerEvent,
                        EventsTransformationChoiceComplexType::setDurationPerEvent,
                        EventsDurationPerEventComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _durationPerEvent
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);

        //-- _maximum
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.EventsMaximumComplexType.class,
                "_maximum", "maximum", org.exolab.castor.xml.NodeType.Element);
        // maximum uses EventsMaximumComplexType as both the descriptor type and the factory.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        EventsTransformationChoiceComplexType::getMaximum,
                        EventsTransformationChoiceComplexType::setMaximum,
                        EventsMaximumComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _maximum
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);

        //-- _numberOfEvents
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.EventsNumberOfEventsComplexType.class,
                "_numberOfEvents", "numberOfEvents",
                org.exolab.castor.xml.NodeType.Element);
        // numberOfEvents is the last alternative registered, with EventsNumberOfEventsComplexType
        // as its type and factory.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        EventsTransformationChoiceComplexType::getNumberOfEvents,
                        EventsTransformationChoiceComplexType::setNumberOfEvents,
                        EventsNumberOfEventsComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _numberOfEvents
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);
    }

    /**
     * No access mode is declared for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned, so this returns null.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Binds this descriptor to EventsTransformationChoiceComplexType, whose accessors the handlers
     * above reference.
     */
    public java.lang.Class getJavaClass() {
        return EventsTransformationChoiceComplexType.class;
    }

    /**
     * nsPrefix is never assigned, so no prefix is reported.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning this makes the descriptor validate instances with the per-field validators set up
     * in the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    /**
     * Returns the type name from the field initializer.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }

}

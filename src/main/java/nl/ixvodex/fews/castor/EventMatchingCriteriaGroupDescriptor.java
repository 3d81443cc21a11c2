/*
 * Describes to Castor how an EventMatchingCriteriaGroup maps to XML in the namespace held in
 * nsURI. The constructor builds four element field descriptors, minTimeZeroDifference,
 * maxTimeZeroDifference, earlyDifference and lateDifference, each holding a
 * RelativeTimeComplexType. It registers them in that order under a sequence compositor, so
 * reordering the blocks changes the element order Castor expects. Each field gets a handler built
 * from the group's getter, its setter and the RelativeTimeComplexType constructor, plus a
 * validator demanding at least one occurrence. The accessor methods then report the bound class,
 * the namespace and the XML name, with no identity, parent descriptor or access mode.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings("serial")
public class EventMatchingCriteriaGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Never assigned in this class, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName = "EventMatchingCriteriaGroup";

    /**
     * Never assigned, so getIdentity returns null; none of the four fields is marked as an
     * identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public EventMatchingCriteriaGroupDescriptor() {
        super();
        // A sequence compositor makes the fields an ordered list of child elements rather than
        // alternatives, unlike the choice descriptors.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;

        //-- initialize element descriptors

        //-- _minTimeZeroDifference
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.RelativeTimeComplexType.class,
                "_minTimeZeroDifference", "minTimeZeroDifference",
                org.exolab.castor.xml.NodeType.Element);
        // The handler receives the getter, the setter and RelativeTimeComplexType::new, giving
        // Castor a way to read the field, store it and create a fresh child object for it.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        EventMatchingCriteriaGroup::getMinTimeZeroDifference,
                        EventMatchingCriteriaGroup::setMinTimeZeroDifference,
                        RelativeTimeComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, together with the minOccurs of 1 below, means a group without this element
        // fails validation.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _minTimeZeroDifference
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Each of the four elements gets its own FieldValidator instance, so changing one
        // validator does not affect the others.
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);

        //-- _maxTimeZeroDifference
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.RelativeTimeComplexType.class,
                "_maxTimeZeroDifference", "maxTimeZeroDifference",
                org.exolab.castor.xml.NodeType.Element);
        // Same handler pattern as the first field; only the accessor pair differs, and the factory
        // is again RelativeTimeComplexType::new.
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        EventMatchingCriteriaGroup::getMaxTimeZeroDifference,
                        EventMatchingCriteriaGroup::setMaxTimeZeroDifference,
                        RelativeTimeComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _maxTimeZeroDifference
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);

        //-- _earlyDifference
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.RelativeTimeComplexType.class,
                "_earlyDifference", "earlyDifference",
                org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        EventMatchingCriteriaGroup::getEarlyDifference,
                        EventMatchingCriteriaGroup::setEarlyDifference,
                        RelativeTimeComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _earlyDifference
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);

        //-- _lateDifference
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.RelativeTimeComplexType.class,
                "_lateDifference", "lateDifference",
                org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor
                .setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        EventMatchingCriteriaGroup::getLateDifference,
                        EventMatchingCriteriaGroup::setLateDifference,
                        RelativeTimeComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _lateDifference
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);
    }

    /**
     * Null means no access mode is declared for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * No parent class descriptor; all four fields are declared here.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return EventMatchingCriteriaGroup.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself serves as the type validator, so validating an instance checks each
     * field against the FieldValidator attached in the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    /**
     * Returns the element name set in the field initializer.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }

}

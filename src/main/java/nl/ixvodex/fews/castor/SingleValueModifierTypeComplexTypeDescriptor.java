/*
 * Maps SingleValueModifierTypeComplexType to and from XML as "SingleValueModifierTypeComplexType"
 * in the fews namespace. The constructor names ModifierBaseComplexTypeDescriptor as the parent
 * descriptor, then adds five element field descriptors: hardLimits, the dates group, the choice,
 * softLimits and timeSeries. Each handler reads and writes the bean through its getter and setter,
 * and is also given the child type's constructor so that a new child object can be made when
 * reading. The dates group and the choice are containers whose own descriptors supply their child
 * elements. The overrides return this class's fixed values and use the parent's identity when this
 * one has none.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SingleValueModifierTypeComplexTypeDescriptor.
 */
public class SingleValueModifierTypeComplexTypeDescriptor extends nl.ixvodex.fews.castor.ModifierBaseComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Returned by getNameSpaceURI in place of any value held by the superclass.
     */
    private java.lang.String nsURI;

    /**
     * Returned by getXMLName; it is set only in the constructor.
     */
    private java.lang.String xmlName;

    /**
     * Not assigned in this class, so getIdentity always falls back to the parent descriptor.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SingleValueModifierTypeComplexTypeDescriptor() {
        super();
        // A new ModifierBaseComplexTypeDescriptor is made as the parent, so the base type's fields
        // are kept with that descriptor instead of being copied into this one's field list.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.ModifierBaseComplexTypeDescriptor());
        // Stored in this class's own fields, which the getters below return.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SingleValueModifierTypeComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _hardLimits
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.HardLimitsComplexType.class, "_hardLimits", "hardLimits", 
                org.exolab.castor.xml.NodeType.Element);
        // The HardLimitsComplexType constructor lets the handler make a new child object when a
        // hardLimits element is read.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SingleValueModifierTypeComplexType::getHardLimits, SingleValueModifierTypeComplexType::setHardLimits,
                nl.ixvodex.fews.castor.HardLimitsComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _oneDateModifierDatesGroup
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OneDateModifierDatesGroup.class, "_oneDateModifierDatesGroup", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SingleValueModifierTypeComplexType::getOneDateModifierDatesGroup, SingleValueModifierTypeComplexType::setOneDateModifierDatesGroup,
                nl.ixvodex.fews.castor.OneDateModifierDatesGroup::new));
        // As a container, the group has no element of its own: its fields are read and written as
        // direct children of this type's element.
        temp.setContainer(true);
        // Supplies the child elements of the container field above.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.OneDateModifierDatesGroupDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _singleValueModifierTypeComplexTypeChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SingleValueModifierTypeComplexTypeChoice.class, "_singleValueModifierTypeComplexTypeChoice", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SingleValueModifierTypeComplexType::getSingleValueModifierTypeComplexTypeChoice, SingleValueModifierTypeComplexType::setSingleValueModifierTypeComplexTypeChoice,
                nl.ixvodex.fews.castor.SingleValueModifierTypeComplexTypeChoice::new));
        // The choice is a container in the same way. Its descriptor uses a choice compositor over
        // defaultValue, defaultValueTimeSeries and statisticalFunctionDefaultValue.
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.SingleValueModifierTypeComplexTypeChoiceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _softLimits
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SoftLimitsComplexType.class, "_softLimits", "softLimits", 
                org.exolab.castor.xml.NodeType.Element);
        // Follows the same getter, setter and constructor pattern as hardLimits.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SingleValueModifierTypeComplexType::getSoftLimits, SingleValueModifierTypeComplexType::setSoftLimits,
                nl.ixvodex.fews.castor.SoftLimitsComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _timeSeries
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class, "_timeSeries", "timeSeries", 
                org.exolab.castor.xml.NodeType.Element);
        // The timeSeries element is read into a new TimeSeriesFilterComplexType.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SingleValueModifierTypeComplexType::getTimeSeries, SingleValueModifierTypeComplexType::setTimeSeries,
                nl.ixvodex.fews.castor.TimeSeriesFilterComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- SingleValueModifierTypeComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is specified for this class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // When this descriptor has no identity field, the parent descriptor's identity is used.
        if (identity == null) {
            return super.getIdentity();
        }
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SingleValueModifierTypeComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned here, so this returns null and this descriptor sets no
        // prefix.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own TypeValidator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}

/*
 * Describes to Castor how LeadTimesComplexType is written to and read from XML in the fews
 * namespace. The constructor registers, in order, the unit, divider and multiplier attributes and
 * then the repeating leadTime element. Each one gets a handler built from the bean's accessor
 * method references, and the sequence compositor makes the registration order the order of the
 * child elements. getJavaClass names the bean this descriptor belongs to.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LeadTimesComplexTypeDescriptor: the XML form of LeadTimesComplexType: the unit, divider and multiplier
 * attributes, then zero or more leadTime elements.
 */
public class LeadTimesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LeadTimesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LeadTimesComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _unit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType.class, "_unit", "unit", org.exolab.castor.xml.NodeType.Attribute);
        // The enum handler converts between the attribute text and a TimeStepUnitEnumStringType
        // value on the way to the setter and back from the getter.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(LeadTimesComplexType::getUnit, LeadTimesComplexType::setUnit)));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _divider
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_divider", "divider", org.exolab.castor.xml.NodeType.Attribute);
        // divider is a primitive int, so it can never be null. The hasDivider and deleteDivider
        // references let the handler tell an absent attribute from an explicit 0, which getDivider
        // alone cannot show.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LeadTimesComplexType::getDivider, LeadTimesComplexType::hasDivider, LeadTimesComplexType::setDivider, LeadTimesComplexType::deleteDivider));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _multiplier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_multiplier", "multiplier", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LeadTimesComplexType::getMultiplier, LeadTimesComplexType::hasMultiplier, LeadTimesComplexType::setMultiplier, LeadTimesComplexType::deleteMultiplier));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _leadTimeList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LeadTimeComplexType.class, "_leadTimeList", "leadTime", org.exolab.castor.xml.NodeType.Element);
        // For each leadTime element, the constructor reference yields a fresh LeadTimeComplexType,
        // which is filled and then appended with addLeadTime. Marshalling writes one leadTime
        // element per entry that getLeadTime returns, in list order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LeadTimesComplexType, nl.ixvodex.fews.castor.LeadTimeComplexType>(LeadTimesComplexType::getLeadTime, LeadTimesComplexType::addLeadTime, nl.ixvodex.fews.castor.LeadTimeComplexType::new));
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
        return nl.ixvodex.fews.castor.LeadTimesComplexType.class;
    }
}

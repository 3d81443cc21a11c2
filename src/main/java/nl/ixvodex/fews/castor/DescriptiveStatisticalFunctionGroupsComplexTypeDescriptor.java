/*
 * Tells Castor how DescriptiveStatisticalFunctionGroupsComplexType maps to XML: a displayedcolumns
 * enum element, followed by the contents of a DescriptiveStatisticalFunctionGroupsGroup laid out
 * in sequence within the same element. The group's own fields come from its nested descriptor, so
 * this class only describes how to reach and create the group object.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DescriptiveStatisticalFunctionGroupsComplexTypeDescriptor: the XML form of DescriptiveStatisticalFunctionGroupsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DescriptiveStatisticalFunctionGroupsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DescriptiveStatisticalFunctionGroupsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DescriptiveStatisticalFunctionGroupsComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _displayedcolumns
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DescriptiveStatisticalFunctionColumnsEnumStringType.class, "_displayedcolumns", "displayedcolumns", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler converts between the XML text and a
        // DescriptiveStatisticalFunctionColumnsEnumStringType value, wrapping the plain getter and
        // setter that handle the typed field.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DescriptiveStatisticalFunctionColumnsEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(DescriptiveStatisticalFunctionGroupsComplexType::getDisplayedcolumns, DescriptiveStatisticalFunctionGroupsComplexType::setDisplayedcolumns)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _descriptiveStatisticalFunctionGroupsGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup.class, "_descriptiveStatisticalFunctionGroupsGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The XML name is a placeholder: as a container field the group writes no element of its
        // own, its children sit directly in this element, and the constructor reference supplies a
        // new group when unmarshalling needs one.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DescriptiveStatisticalFunctionGroupsComplexType::getDescriptiveStatisticalFunctionGroupsGroup, DescriptiveStatisticalFunctionGroupsComplexType::setDescriptiveStatisticalFunctionGroupsGroup, nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup::new));
        desc.setContainer(true);
        // Supplies the field mapping for the group's children; without it Castor would have no
        // description of what the container holds.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroupDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsComplexType.class;
    }
}

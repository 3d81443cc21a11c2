/*
 * Tells Castor how ConditionGroupComplexType maps to XML. Its one field is a repeated list of
 * ConditionGroupComplexTypeItem objects, whose own elements appear directly inside the group
 * element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ConditionGroupComplexTypeDescriptor: the XML form of ConditionGroupComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ConditionGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ConditionGroupComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ConditionGroupComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _conditionGroupComplexTypeItemList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConditionGroupComplexTypeItem.class, "_conditionGroupComplexTypeItemList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The handler reads the whole list through the array getter and appends each parsed item
        // through the add method. It uses the item constructor to create a fresh item for each
        // occurrence.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ConditionGroupComplexType, nl.ixvodex.fews.castor.ConditionGroupComplexTypeItem>(ConditionGroupComplexType::getConditionGroupComplexTypeItem, ConditionGroupComplexType::addConditionGroupComplexTypeItem, nl.ixvodex.fews.castor.ConditionGroupComplexTypeItem::new));
        // As a container, the field writes no element of its own, so the items' elements are not
        // wrapped in an element named after the field.
        desc.setContainer(true);
        // The item descriptor is supplied directly, so each item's rule element is mapped by
        // ConditionGroupComplexTypeItemDescriptor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ConditionGroupComplexTypeItemDescriptor());
        // Multivalued lets any number of items be collected into the one list.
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
        return nl.ixvodex.fews.castor.ConditionGroupComplexType.class;
    }
}

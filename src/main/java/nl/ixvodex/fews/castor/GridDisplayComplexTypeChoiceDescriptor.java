/*
 * Describes the anonymous choice group used inside GridDisplayComplexType. It holds a single item
 * field that is a container, and GridDisplayComplexTypeChoiceItemDescriptor supplies that item's
 * actual alternatives. No namespace is set on the class itself.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GridDisplayComplexTypeChoiceDescriptor: the XML form of GridDisplayComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class GridDisplayComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GridDisplayComplexTypeChoiceDescriptor() {
        super();
        setXMLName("GridDisplayComplexTypeChoice");
        // Choice compositor: only one alternative of the group is expected per instance.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- gridDisplayComplexTypeChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridDisplayComplexTypeChoiceItem.class, "gridDisplayComplexTypeChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridDisplayComplexTypeChoice::getGridDisplayComplexTypeChoiceItem, GridDisplayComplexTypeChoice::setGridDisplayComplexTypeChoiceItem, nl.ixvodex.fews.castor.GridDisplayComplexTypeChoiceItem::new));
        desc.setContainer(true);
        // The nested descriptor describes the item's fields, since this class holds nothing but
        // the item.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.GridDisplayComplexTypeChoiceItemDescriptor());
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
        return nl.ixvodex.fews.castor.GridDisplayComplexTypeChoice.class;
    }
}

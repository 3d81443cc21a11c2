/*
 * Tells the Castor XML binding how InterpolationSetComplexTypeChoice maps to XML: one container
 * field whose value, an InterpolationSetComplexTypeChoiceItem, is read and written through its own
 * item descriptor. InterpolationSetComplexTypeDescriptor builds one instance of this class and
 * uses it for each entry of its choice list.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSetComplexTypeChoiceDescriptor: the XML form of InterpolationSetComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class InterpolationSetComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public InterpolationSetComplexTypeChoiceDescriptor() {
        super();
        setXMLName("InterpolationSetComplexTypeChoice");
        // Choice compositor: only one of the fields added below may be present, and here there is
        // just the single item field.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- interpolationSetComplexTypeChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoiceItem.class, "interpolationSetComplexTypeChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSetComplexTypeChoice::getInterpolationSetComplexTypeChoiceItem, InterpolationSetComplexTypeChoice::setInterpolationSetComplexTypeChoiceItem, nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoiceItem::new));
        // Container mode writes the item's child elements directly in place, without an element
        // named for the item itself.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoiceItemDescriptor());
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
        return nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice.class;
    }
}

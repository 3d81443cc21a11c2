/*
 * Describes the single-field wrapper WftrActivitiesComplexTypeChoice as an XML choice holding one
 * WftrActivitiesComplexTypeChoiceItem. The field is marked as a container, so the item's own
 * content is written in place of the wrapper rather than under an element of its own, and the
 * item's descriptor is supplied directly.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WftrActivitiesComplexTypeChoiceDescriptor: the XML form of WftrActivitiesComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class WftrActivitiesComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public WftrActivitiesComplexTypeChoiceDescriptor() {
        super();
        setXMLName("WftrActivitiesComplexTypeChoice");
        // A choice compositor means only one alternative, carried by the item, may appear at a
        // time.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _wftrActivitiesComplexTypeChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem.class, "_wftrActivitiesComplexTypeChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WftrActivitiesComplexTypeChoice::getWftrActivitiesComplexTypeChoiceItem, WftrActivitiesComplexTypeChoice::setWftrActivitiesComplexTypeChoiceItem, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::new));
        // Container status is why the XML name given above is never written; the item's fields
        // appear directly inside the enclosing element.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItemDescriptor());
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
        return nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoice.class;
    }
}

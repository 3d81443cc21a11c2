/*
 * Tells Castor how the choice wrapper maps to XML. Its single field holds a ChoiceItem, which is
 * declared as a container: the item has no element of its own, and its content is placed directly
 * where the wrapper appears. No namespace URI is set for this type here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReportTableInstanceComplexTypeChoiceDescriptor: the XML form of ReportTableInstanceComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ReportTableInstanceComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ReportTableInstanceComplexTypeChoiceDescriptor() {
        super();
        setXMLName("ReportTableInstanceComplexTypeChoice");
        // The choice compositor means that only one alternative may be present.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _reportTableInstanceComplexTypeChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem.class, "_reportTableInstanceComplexTypeChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The item constructor is passed in, so an item can be created on demand when one of its
        // alternatives is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReportTableInstanceComplexTypeChoice::getReportTableInstanceComplexTypeChoiceItem, ReportTableInstanceComplexTypeChoice::setReportTableInstanceComplexTypeChoiceItem, nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem::new));
        // Because the field is a container, its placeholder XML name is never written as an
        // element. The item's alternatives appear in its place.
        desc.setContainer(true);
        // The item's mapping is supplied here directly rather than looked up.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItemDescriptor());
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
        return nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice.class;
    }
}

/*
 * Describes to Castor how an ExportArchiveModuleComplexTypeChoice maps to XML: a choice compositor
 * with one field, which holds a choice item and is written inline through that item's own
 * descriptor rather than as an element of its own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportArchiveModuleComplexTypeChoiceDescriptor: the XML form of ExportArchiveModuleComplexTypeChoice.
 */
public class ExportArchiveModuleComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ExportArchiveModuleComplexTypeChoiceDescriptor() {
        super();
        setXMLName("exportArchiveModuleComplexTypeChoice");
        // Declares the fields as an XML Schema choice, so an instance is expected to carry one of
        // them; here there is only the one field, the item.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _exportArchiveModuleComplexTypeChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoiceItem.class, "_exportArchiveModuleComplexTypeChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The handler reads and writes the item through the bean's getter and setter, and the
        // constructor reference supplies a fresh item for the unmarshaller to fill.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportArchiveModuleComplexTypeChoice::getExportArchiveModuleComplexTypeChoiceItem, ExportArchiveModuleComplexTypeChoice::setExportArchiveModuleComplexTypeChoiceItem, nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoiceItem::new));
        // As a container the field has no tag of its own, so the placeholder name above is never
        // matched; the item's elements appear directly inside the parent element.
        desc.setContainer(true);
        // This nested descriptor decides which elements are accepted in this position.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoiceItemDescriptor());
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
        return nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoice.class;
    }
}

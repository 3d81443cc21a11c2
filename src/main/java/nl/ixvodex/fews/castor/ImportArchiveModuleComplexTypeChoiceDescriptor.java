/*
 * Tells Castor how ImportArchiveModuleComplexTypeChoice maps to XML. Its only field is the choice
 * item, marked as a container so that the item's own import elements, described by
 * ImportArchiveModuleComplexTypeChoiceItemDescriptor, stand directly in the enclosing XML. The
 * constructor builds the whole mapping, and the overrides only report the bound class and the
 * access mode.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportArchiveModuleComplexTypeChoiceDescriptor: the XML form of ImportArchiveModuleComplexTypeChoice.
 */
public class ImportArchiveModuleComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ImportArchiveModuleComplexTypeChoiceDescriptor() {
        super();
        setXMLName("importArchiveModuleComplexTypeChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _importArchiveModuleComplexTypeChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoiceItem.class, "_importArchiveModuleComplexTypeChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportArchiveModuleComplexTypeChoice::getImportArchiveModuleComplexTypeChoiceItem, ImportArchiveModuleComplexTypeChoice::setImportArchiveModuleComplexTypeChoiceItem, nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoiceItem::new));
        // As a container, the item is read and written through its own fields rather than as an
        // element of its own.
        desc.setContainer(true);
        // The nested descriptor supplies the element names that the container field itself does
        // not have.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoiceItemDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoice.class;
    }
}

/*
 * Describes to Castor how ImportArchiveModuleComplexType maps to and from the importArchiveModule
 * element. The constructor registers two container fields in order: a repeated choice kept as a
 * list, then a single second choice. Neither field has an element of its own, so the members of
 * each choice appear directly inside importArchiveModule. getJavaClass ties the descriptor to the
 * bound class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportArchiveModuleComplexTypeDescriptor: the XML form of ImportArchiveModuleComplexType: a list of import elements, then the log flags.
 */
public class ImportArchiveModuleComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ImportArchiveModuleComplexTypeDescriptor() {
        super();
        setXMLName("importArchiveModule");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _importArchiveModuleComplexTypeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoice.class, "_importArchiveModuleComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The handler reads the list through the getter and adds each entry it unmarshals through
        // the add method, one at a time. The constructor reference gives it a fresh choice object
        // for each repetition.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ImportArchiveModuleComplexType, nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoice>(ImportArchiveModuleComplexType::getImportArchiveModuleComplexTypeChoice, ImportArchiveModuleComplexType::addImportArchiveModuleComplexTypeChoice, nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoice::new));
        // As a container, the placeholder XML name is never written. The nested descriptor set
        // next decides which child elements belong to this field.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoiceDescriptor());
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importArchiveModuleComplexTypeChoice2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoice2.class, "_importArchiveModuleComplexTypeChoice2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportArchiveModuleComplexType::getImportArchiveModuleComplexTypeChoice2, ImportArchiveModuleComplexType::setImportArchiveModuleComplexTypeChoice2, nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoice2::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoice2Descriptor());
        // Single-valued, so the setter replaces the object instead of appending to a list as the
        // field above does.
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
        return nl.ixvodex.fews.castor.ImportArchiveModuleComplexType.class;
    }
}

/*
 * Maps ExportArchiveModuleComplexType, the exportArchiveModule element, to XML as a repeating list
 * of choice wrappers. Each wrapper holds one choice item and each item holds one export element,
 * so together the three descriptors let a module contain any number of export elements in any mix
 * and order.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportArchiveModuleComplexTypeDescriptor: the XML form of ExportArchiveModuleComplexType: a list of export elements.
 */
public class ExportArchiveModuleComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ExportArchiveModuleComplexTypeDescriptor() {
        super();
        setXMLName("exportArchiveModule");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _exportArchiveModuleComplexTypeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoice.class, "_exportArchiveModuleComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The getter hands over the whole list for writing, add appends each unmarshalled wrapper
        // and the constructor reference makes one per element; exportObserved then exportConfig
        // yields two wrappers, the first item with only exportObserved set, the second with only
        // exportConfig.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ExportArchiveModuleComplexType, nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoice>(ExportArchiveModuleComplexType::getExportArchiveModuleComplexTypeChoice, ExportArchiveModuleComplexType::addExportArchiveModuleComplexTypeChoice, nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoiceDescriptor());
        // Multivalued together with the container flag: the list has no tag of its own, and one
        // entry is added for each export element met.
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
        return nl.ixvodex.fews.castor.ExportArchiveModuleComplexType.class;
    }
}

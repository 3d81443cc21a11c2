/*
 * Maps GeneralExportConfigComplexType to generalExportConfigComplexType. Its only field, the
 * shared general settings group, is registered as a container. Its content is therefore read and
 * written through SharedGeneralSettingsGroupDescriptor rather than as a child element of its own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GeneralExportConfigComplexTypeDescriptor: the XML form of GeneralExportConfigComplexType: the shared
 * general settings (archiveFolder, dataSetName, properties, tempFolder) inline.
 */
public class GeneralExportConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GeneralExportConfigComplexTypeDescriptor() {
        super();
        setXMLName("generalExportConfigComplexType");
        // The sequence compositor fixes the element order to the one laid down by the shared
        // group's descriptor.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _sharedGeneralSettingsGroup (a container: its elements stand directly in this element)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SharedGeneralSettingsGroup.class, "_sharedGeneralSettingsGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // A fresh GeneralExportConfigComplexType holds a null group, so
        // SharedGeneralSettingsGroup::new is passed as the way to make one.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeneralExportConfigComplexType::getSharedGeneralSettingsGroup, GeneralExportConfigComplexType::setSharedGeneralSettingsGroup, nl.ixvodex.fews.castor.SharedGeneralSettingsGroup::new));
        // As a container, the field has no element of its own in the document, and its XML name is
        // never matched.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SharedGeneralSettingsGroupDescriptor());
        // Marking the group required makes validation fail when the bean's group is null.
        desc.setRequired(true);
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
        return nl.ixvodex.fews.castor.GeneralExportConfigComplexType.class;
    }
}

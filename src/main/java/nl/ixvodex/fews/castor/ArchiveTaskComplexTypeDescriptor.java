package nl.ixvodex.fews.castor;

/**
 * Class ArchiveTaskComplexTypeDescriptor: the XML form of ArchiveTaskComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ArchiveTaskComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ArchiveTaskComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ArchiveTaskComplexType");
        // Under a sequence compositor the child descriptors are added in the order the elements
        // are expected, so exportArchives is registered before importArchives.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _exportArchives
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportArchiveTaskComplexType.class, "_exportArchives", "exportArchives", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference gives the handler a way to create a fresh
        // ExportArchiveTaskComplexType when an exportArchives element is read, before its content
        // is set on the parent.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveTaskComplexType::getExportArchives, ArchiveTaskComplexType::setExportArchives, nl.ixvodex.fews.castor.ExportArchiveTaskComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importArchives
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportArchiveTaskComplexType.class, "_importArchives", "importArchives", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveTaskComplexType::getImportArchives, ArchiveTaskComplexType::setImportArchives, nl.ixvodex.fews.castor.ImportArchiveTaskComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * No access mode is specified for this type.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Links this descriptor to the bean class whose getters and setters the handlers above call.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ArchiveTaskComplexType.class;
    }
}

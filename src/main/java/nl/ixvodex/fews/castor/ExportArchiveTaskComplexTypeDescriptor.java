/*
 * Maps ExportArchiveTaskComplexType to XML as the ExportArchiveTaskComplexType element, with a
 * sequence of three child elements: a repeated taskRunId, one exportFolder and an optional
 * exportToFile flag. All three fields are declared as elements in the class's namespace; no
 * attribute is mapped here. The strings are set whole from element text, while the boolean goes
 * through an optional-primitive handler so that a missing element can stay unset.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportArchiveTaskComplexTypeDescriptor: the XML form of ExportArchiveTaskComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ExportArchiveTaskComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ExportArchiveTaskComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ExportArchiveTaskComplexType");
        // Sequence compositor: the elements are expected in the order added below, taskRunId first
        // and exportToFile last.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _taskRunIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_taskRunIdList", "taskRunId", org.exolab.castor.xml.NodeType.Element);
        // With no constructor reference, each taskRunId text becomes one String appended through
        // addTaskRunId, and getTaskRunId supplies the list when writing.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ExportArchiveTaskComplexType, java.lang.String>(ExportArchiveTaskComplexType::getTaskRunId, ExportArchiveTaskComplexType::addTaskRunId));
        // Immutable: each String is built whole from the element text and then set, not created
        // empty and filled.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_exportFolder", "exportFolder", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExportArchiveTaskComplexType::getExportFolder, ExportArchiveTaskComplexType::setExportFolder));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportToFile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_exportToFile", "exportToFile", org.exolab.castor.xml.NodeType.Element);
        // Besides get and set, hasExportToFile and deleteExportToFile track whether a value was
        // given, so an absent element leaves the flag unset rather than read as false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportArchiveTaskComplexType::getExportToFile, ExportArchiveTaskComplexType::hasExportToFile, ExportArchiveTaskComplexType::setExportToFile, ExportArchiveTaskComplexType::deleteExportToFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for this class descriptor.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ExportArchiveTaskComplexType.class;
    }
}

/*
 * Describes to Castor how an ImportActivitiesComplexType is written to and read from XML in the
 * fews namespace. The constructor registers nine field descriptors, one per activity list, and
 * each one is a repeatable child element in a fixed sequence. Each descriptor carries a handler
 * built from the bean's list getter, its add method and a constructor for the item type. The two
 * overrides then name the described Java class and report no access mode.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportActivitiesComplexTypeDescriptor: the XML form of ImportActivitiesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ImportActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Namespace and XML name are stored through the base class setters. Descriptors that keep
     * their own _nsURI and _xmlName fields need getter overrides for these, but this class needs
     * none.
     */
    public ImportActivitiesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ImportActivitiesComplexType");
        // With a sequence compositor the field descriptors are taken in the order they are added.
        // The order of the nine blocks below is therefore the expected order of the child
        // elements, and moving a block changes that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _importStateActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportStateActivityComplexType.class, "_importStateActivityList", "importStateActivity", org.exolab.castor.xml.NodeType.Element);
        // The handler gets three references. The getter supplies the current list when writing.
        // When reading, the constructor makes a new item for each importStateActivity element and
        // the add method appends it. So a document with three such elements yields a list of three
        // items in document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ImportActivitiesComplexType, nl.ixvodex.fews.castor.ImportStateActivityComplexType>(ImportActivitiesComplexType::getImportStateActivity, ImportActivitiesComplexType::addImportStateActivity, nl.ixvodex.fews.castor.ImportStateActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks the field as a collection, so repeated elements are collected into one list
        // instead of replacing a single value. Every later block sets the same.
        desc.setMultivalued(true);
        // A plain FieldValidator with no occurrence bounds set here. Each block attaches its own
        // new instance rather than sharing one.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importTimeSeriesActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType.class, "_importTimeSeriesActivityList", "importTimeSeriesActivity", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ImportActivitiesComplexType, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType>(ImportActivitiesComplexType::getImportTimeSeriesActivity, ImportActivitiesComplexType::addImportTimeSeriesActivity, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importMapStacksActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType.class, "_importMapStacksActivityList", "importMapStacksActivity", org.exolab.castor.xml.NodeType.Element);
        // importMapStacksActivity items use the same ImportTimeSeriesActivityComplexType as
        // importTimeSeriesActivity, but go through getImportMapStacksActivity and
        // addImportMapStacksActivity into their own list. Only the element name decides which list
        // an item joins.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ImportActivitiesComplexType, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType>(ImportActivitiesComplexType::getImportMapStacksActivity, ImportActivitiesComplexType::addImportMapStacksActivity, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importNetcdfActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportNetcdfActivityComplexType.class, "_importNetcdfActivityList", "importNetcdfActivity", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ImportActivitiesComplexType, nl.ixvodex.fews.castor.ImportNetcdfActivityComplexType>(ImportActivitiesComplexType::getImportNetcdfActivity, ImportActivitiesComplexType::addImportNetcdfActivity, nl.ixvodex.fews.castor.ImportNetcdfActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importPiNetcdfActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportNetcdfActivityComplexType.class, "_importPiNetcdfActivityList", "importPiNetcdfActivity", org.exolab.castor.xml.NodeType.Element);
        // Likewise, importPiNetcdfActivity reuses ImportNetcdfActivityComplexType, with list
        // accessors of its own.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ImportActivitiesComplexType, nl.ixvodex.fews.castor.ImportNetcdfActivityComplexType>(ImportActivitiesComplexType::getImportPiNetcdfActivity, ImportActivitiesComplexType::addImportPiNetcdfActivity, nl.ixvodex.fews.castor.ImportNetcdfActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importProfilesActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType.class, "_importProfilesActivityList", "importProfilesActivity", org.exolab.castor.xml.NodeType.Element);
        // importProfilesActivity is a third element backed by ImportTimeSeriesActivityComplexType,
        // kept in a separate list.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ImportActivitiesComplexType, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType>(ImportActivitiesComplexType::getImportProfilesActivity, ImportActivitiesComplexType::addImportProfilesActivity, nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importShapeFileActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportShapeFileActivityComplexType.class, "_importShapeFileActivityList", "importShapeFileActivity", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ImportActivitiesComplexType, nl.ixvodex.fews.castor.ImportShapeFileActivityComplexType>(ImportActivitiesComplexType::getImportShapeFileActivity, ImportActivitiesComplexType::addImportShapeFileActivity, nl.ixvodex.fews.castor.ImportShapeFileActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importCustomFormatTimeSeriesActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportCustomFormatTimeSeriesActivityComplexType.class, "_importCustomFormatTimeSeriesActivityList", "importCustomFormatTimeSeriesActivity", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ImportActivitiesComplexType, nl.ixvodex.fews.castor.ImportCustomFormatTimeSeriesActivityComplexType>(ImportActivitiesComplexType::getImportCustomFormatTimeSeriesActivity, ImportActivitiesComplexType::addImportCustomFormatTimeSeriesActivity, nl.ixvodex.fews.castor.ImportCustomFormatTimeSeriesActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importCsvModuleRunTablesActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportCsvModuleRunTablesActivityComplexType.class, "_importCsvModuleRunTablesActivityList", "importCsvModuleRunTablesActivity", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ImportActivitiesComplexType, nl.ixvodex.fews.castor.ImportCsvModuleRunTablesActivityComplexType>(ImportActivitiesComplexType::getImportCsvModuleRunTablesActivity, ImportActivitiesComplexType::addImportCsvModuleRunTablesActivity, nl.ixvodex.fews.castor.ImportCsvModuleRunTablesActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, so no access mode is given for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Ties this descriptor to the ImportActivitiesComplexType bean whose list getters and add
     * methods the handlers above call.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ImportActivitiesComplexType.class;
    }
}

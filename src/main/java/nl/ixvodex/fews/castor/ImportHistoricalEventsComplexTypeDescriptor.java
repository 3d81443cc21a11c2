/*
 * Maps ImportHistoricalEventsComplexType to the importHistoricalEventsComplexType element, which
 * has five string children in the order they are registered: idMapId, dataFeedId, importFolder,
 * backupFolder and failedFolder. Each field is bound to the bean through a getter and setter pair,
 * qualified with the same namespace, and treated as an immutable single value. No field is marked
 * required, so any child may be missing, and its property then keeps the null it starts with.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor's class descriptor base holds the field descriptors that the constructor adds and serves
 * them to the marshaller and the unmarshaller.
 */
public class ImportHistoricalEventsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ImportHistoricalEventsComplexTypeDescriptor() {
        super();
        setXMLName("importHistoricalEventsComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _idMapId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idMapId", "idMapId", org.exolab.castor.xml.NodeType.Element);
        // The getter is used when writing and the setter when reading. Fields follow registration
        // order, so idMapId comes before dataFeedId and the three folders.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportHistoricalEventsComplexType::getIdMapId, ImportHistoricalEventsComplexType::setIdMapId));
        // Immutable: the setter replaces the string whole; it is never changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: there is one slot per property, and repeated elements are not collected
        // into a list.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _dataFeedId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dataFeedId", "dataFeedId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportHistoricalEventsComplexType::getDataFeedId, ImportHistoricalEventsComplexType::setDataFeedId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importFolder", "importFolder", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportHistoricalEventsComplexType::getImportFolder, ImportHistoricalEventsComplexType::setImportFolder));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _backupFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_backupFolder", "backupFolder", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportHistoricalEventsComplexType::getBackupFolder, ImportHistoricalEventsComplexType::setBackupFolder));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _failedFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_failedFolder", "failedFolder", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportHistoricalEventsComplexType::getFailedFolder, ImportHistoricalEventsComplexType::setFailedFolder));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null declares no access mode, which leaves Castor's default in effect.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor uses this class to create the bean when reading and to match the bean to this
        // descriptor.
        return nl.ixvodex.fews.castor.ImportHistoricalEventsComplexType.class;
    }
}

package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice2Sequence3Descriptor: the XML form of TimeSeriesImportGeneralComplexTypeChoice2Sequence3 (id, name, value, version, label, unit, start,
 * end, multiplier and divider as attributes, the other fields as elements, as in the other descriptors of
 * this package).
 */
public class TimeSeriesImportGeneralComplexTypeChoice2Sequence3Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeSeriesImportGeneralComplexTypeChoice2Sequence3Descriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeSeriesImportGeneralComplexTypeChoice2Sequence3");
        // Sequence compositor: the order of the addFieldDescriptor calls below is the element
        // order, so a new field must go in at its schema position rather than simply at the end.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _serverUrl
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_serverUrl", "serverUrl", org.exolab.castor.xml.NodeType.Element);
        // Single strings use a getter and setter pair and are flagged immutable;
        // fileNamePatternFilter and fileNameObservationDateTimePattern below repeat this pattern.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence3::getServerUrl, TimeSeriesImportGeneralComplexTypeChoice2Sequence3::setServerUrl));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // The local desc is reused for the next field once it is registered here, so every
        // property of a descriptor must be set before this call.
        addFieldDescriptor(desc);
        //-- _backupServerUrlList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_backupServerUrlList", "backupServerUrl", org.exolab.castor.xml.NodeType.Element);
        // Repeated element: the handler gets a list getter and an add method instead of a setter,
        // so each backupServerUrl element read adds one string to the bean.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<TimeSeriesImportGeneralComplexTypeChoice2Sequence3, java.lang.String>(TimeSeriesImportGeneralComplexTypeChoice2Sequence3::getBackupServerUrl, TimeSeriesImportGeneralComplexTypeChoice2Sequence3::addBackupServerUrl));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued true lets backupServerUrl occur more than once. Unlike the single string
        // fields, this list field is not flagged immutable.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _fileNamePatternFilter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileNamePatternFilter", "fileNamePatternFilter", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence3::getFileNamePatternFilter, TimeSeriesImportGeneralComplexTypeChoice2Sequence3::setFileNamePatternFilter));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _fileNameObservationDateTimePattern
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileNameObservationDateTimePattern", "fileNameObservationDateTimePattern", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence3::getFileNameObservationDateTimePattern, TimeSeriesImportGeneralComplexTypeChoice2Sequence3::setFileNameObservationDateTimePattern));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _connectionTimeOutMillis
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_connectionTimeOutMillis", "connectionTimeOutMillis", org.exolab.castor.xml.NodeType.Element);
        // Because an int cannot be null, presence is carried by the has and delete methods handed
        // to this handler next to the getter and setter, not by the value itself.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence3::getConnectionTimeOutMillis, TimeSeriesImportGeneralComplexTypeChoice2Sequence3::hasConnectionTimeOutMillis, TimeSeriesImportGeneralComplexTypeChoice2Sequence3::setConnectionTimeOutMillis, TimeSeriesImportGeneralComplexTypeChoice2Sequence3::deleteConnectionTimeOutMillis));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Each field gets its own new FieldValidator; no occurrence bounds are configured on it in
        // this class.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Names the bean class whose getters, setters and list methods the handlers above call.
        return nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence3.class;
    }
}

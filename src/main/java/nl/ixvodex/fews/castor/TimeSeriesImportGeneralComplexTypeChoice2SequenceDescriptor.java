package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice2SequenceDescriptor: the XML form of TimeSeriesImportGeneralComplexTypeChoice2Sequence (id, name, value, version, label, unit, start,
 * end, multiplier and divider as attributes, the other fields as elements, as in the other descriptors of
 * this package).
 */
public class TimeSeriesImportGeneralComplexTypeChoice2SequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeSeriesImportGeneralComplexTypeChoice2SequenceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeSeriesImportGeneralComplexTypeChoice2Sequence");
        // Sequence compositor: the order of the addFieldDescriptor calls below is the element
        // order. A new field must be inserted at its schema position, not appended.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _folder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_folder", "folder", org.exolab.castor.xml.NodeType.Element);
        // Single string fields use a getter and setter pair and are flagged immutable. The same
        // pattern recurs for every single string element below.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getFolder, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setFolder));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Each field gets a new FieldValidator with no occurrence bounds set in this class.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // The local desc is reassigned right after this call for the next field, so every property
        // of a descriptor must be set before it is registered.
        addFieldDescriptor(desc);
        //-- _fileNameDateTimeFilterList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FileNameDateTimeFilterComplexType.class, "_fileNameDateTimeFilterList", "fileNameDateTimeFilter", org.exolab.castor.xml.NodeType.Element);
        // Each fileNameDateTimeFilter element gets a new FileNameDateTimeFilterComplexType from
        // the constructor reference, which is then passed to the add method. The list grows by one
        // per element read.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesImportGeneralComplexTypeChoice2Sequence, nl.ixvodex.fews.castor.FileNameDateTimeFilterComplexType>(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getFileNameDateTimeFilter, TimeSeriesImportGeneralComplexTypeChoice2Sequence::addFileNameDateTimeFilter, nl.ixvodex.fews.castor.FileNameDateTimeFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets fileNameDateTimeFilter repeat. Like the other list field,
        // importTriggeringFile, it is not flagged immutable.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _fileNamePatternFilter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileNamePatternFilter", "fileNamePatternFilter", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getFileNamePatternFilter, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setFileNamePatternFilter));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _fileNameEnsembleMemberIndexPattern
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileNameEnsembleMemberIndexPattern", "fileNameEnsembleMemberIndexPattern", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getFileNameEnsembleMemberIndexPattern, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setFileNameEnsembleMemberIndexPattern));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _fileNameObservationDateTimePattern
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileNameObservationDateTimePattern", "fileNameObservationDateTimePattern", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getFileNameObservationDateTimePattern, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setFileNameObservationDateTimePattern));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _timeSeriesImportGeneralComplexTypeChoice2SequenceChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice.class, "_timeSeriesImportGeneralComplexTypeChoice2SequenceChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create the nested choice object before that
        // object's own fields are filled.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice, nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice::new));
        // As a container, the choice object's elements have no wrapper element. They are described
        // by TimeSeriesImportGeneralComplexTypeChoice2SequenceChoiceDescriptor and sit directly
        // inside this element, between fileNameObservationDateTimePattern and
        // fileNameLocationIdPattern.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2SequenceChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _fileNameLocationIdPattern
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileNameLocationIdPattern", "fileNameLocationIdPattern", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getFileNameLocationIdPattern, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setFileNameLocationIdPattern));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _fileNameParameterIdPattern
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileNameParameterIdPattern", "fileNameParameterIdPattern", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getFileNameParameterIdPattern, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setFileNameParameterIdPattern));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _maxAllowedFolderSizeMB
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_maxAllowedFolderSizeMB", "maxAllowedFolderSizeMB", org.exolab.castor.xml.NodeType.Element);
        // The has and delete references passed beside the getter and setter tell the handler
        // whether the size was given and let it clear the value.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getMaxAllowedFolderSizeMB, TimeSeriesImportGeneralComplexTypeChoice2Sequence::hasMaxAllowedFolderSizeMB, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setMaxAllowedFolderSizeMB, TimeSeriesImportGeneralComplexTypeChoice2Sequence::deleteMaxAllowedFolderSizeMB));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _failedFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_failedFolder", "failedFolder", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getFailedFolder, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setFailedFolder));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _backupFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_backupFolder", "backupFolder", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getBackupFolder, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setBackupFolder));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _suspendedFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_suspendedFolder", "suspendedFolder", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getSuspendedFolder, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setSuspendedFolder));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _importTriggeringFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importTriggeringFileList", "importTriggeringFile", org.exolab.castor.xml.NodeType.Element);
        // Repeated plain strings use the primitive list handler. It takes only a list getter and
        // an add method, because a string element needs no constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<TimeSeriesImportGeneralComplexTypeChoice2Sequence, java.lang.String>(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getImportTriggeringFile, TimeSeriesImportGeneralComplexTypeChoice2Sequence::addImportTriggeringFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _groupImportPattern
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GroupImportPatternComplexType.class, "_groupImportPattern", "groupImportPattern", org.exolab.castor.xml.NodeType.Element);
        // groupImportPattern is a single nested object. Unlike the choice field it is not a
        // container, so it keeps its own groupImportPattern element, and the constructor reference
        // supplies the new instance.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getGroupImportPattern, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setGroupImportPattern, nl.ixvodex.fews.castor.GroupImportPatternComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _deleteImportedFiles
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_deleteImportedFiles", "deleteImportedFiles", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getDeleteImportedFiles, TimeSeriesImportGeneralComplexTypeChoice2Sequence::hasDeleteImportedFiles, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setDeleteImportedFiles, TimeSeriesImportGeneralComplexTypeChoice2Sequence::deleteDeleteImportedFiles));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _ftpPassiveMode
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_ftpPassiveMode", "ftpPassiveMode", org.exolab.castor.xml.NodeType.Element);
        // ftpPassiveMode gets the same optional-boolean handling as deleteImportedFiles. It is the
        // last element of the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence::getFtpPassiveMode, TimeSeriesImportGeneralComplexTypeChoice2Sequence::hasFtpPassiveMode, TimeSeriesImportGeneralComplexTypeChoice2Sequence::setFtpPassiveMode, TimeSeriesImportGeneralComplexTypeChoice2Sequence::deleteFtpPassiveMode));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor declares no access mode of its own.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Names the bean class that all handlers registered in the constructor read from and write
        // to.
        return nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence.class;
    }
}

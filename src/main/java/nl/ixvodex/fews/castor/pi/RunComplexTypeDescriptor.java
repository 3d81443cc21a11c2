/*
 * Maps RunComplexType as a sequence in the PI namespace. It starts with a version attribute, then
 * elements for log level, the time zone choice, four date-times and the work directory. Repeated
 * input file names follow, then one diagnostic file, repeated output file names and finally
 * properties. Enum fields use EnumFieldHandler around a getter/setter, complex fields a
 * getter/setter handler with a constructor reference, and string lists a list handler over the
 * array getter and adder. Each descriptor is built, configured and registered in turn, and that
 * registration order is the sequence's element order.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class RunComplexTypeDescriptor: the XML form of RunComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RunComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RunComplexTypeDescriptor() {
        super();
        // The namespace is set on the type itself; each element field below repeats it, while the
        // version attribute does not.
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        setXMLName("RunComplexType");
        // The sequence compositor makes the order of the addFieldDescriptor calls significant:
        // moving a block moves where that element is expected.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.types.VersionString.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        // Version is an attribute with no namespace set. EnumFieldHandler converts between its
        // text and a VersionString value, leaving the actual field access to getVersion and
        // setVersion.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.pi.types.VersionString.class, new org.exolab.castor.xml.XmlFieldGetterSetter(RunComplexType::getVersion, RunComplexType::setVersion)));
        // Immutable: the value is replaced whole on each set rather than changed in place, as for
        // the other enum and String fields here.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _logLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.types.LogLevelString.class, "_logLevel", "logLevel", org.exolab.castor.xml.NodeType.Element);
        // logLevel is an element, unlike version, so it carries the PI namespace; it uses the same
        // enum wrapping with LogLevelString.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.pi.types.LogLevelString.class, new org.exolab.castor.xml.XmlFieldGetterSetter(RunComplexType::getLogLevel, RunComplexType::setLogLevel)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeZoneChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.TimeZoneChoice.class, "_timeZoneChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The handler stores a single TimeZoneChoice, created with its constructor when its
        // content is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RunComplexType::getTimeZoneChoice, RunComplexType::setTimeZoneChoice, nl.ixvodex.fews.castor.pi.TimeZoneChoice::new));
        // Being a container, this field's own XML name stands unused, and the elements described
        // by TimeZoneChoiceDescriptor appear directly between logLevel and startDateTime.
        desc.setContainer(true);
        // TimeZoneChoiceDescriptor supplies the elements this container stands for.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.pi.TimeZoneChoiceDescriptor());
        // Single-valued, unlike the properties choice list in PropertiesComplexTypeDescriptor,
        // which holds many choices.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _startDateTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class, "_startDateTime", "startDateTime", org.exolab.castor.xml.NodeType.Element);
        // startDateTime, endDateTime, time0 and lastObservationDateTime all bind
        // DateTimeComplexType with this pattern. A new instance from the constructor is handed to
        // the matching setter. Only the element name and accessors differ, so a mismatched pair in
        // a copy would put one date into another's field.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RunComplexType::getStartDateTime, RunComplexType::setStartDateTime, nl.ixvodex.fews.castor.pi.DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _endDateTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class, "_endDateTime", "endDateTime", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RunComplexType::getEndDateTime, RunComplexType::setEndDateTime, nl.ixvodex.fews.castor.pi.DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _time0
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class, "_time0", "time0", org.exolab.castor.xml.NodeType.Element);
        // time0 sits between endDateTime and lastObservationDateTime in the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RunComplexType::getTime0, RunComplexType::setTime0, nl.ixvodex.fews.castor.pi.DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lastObservationDateTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class, "_lastObservationDateTime", "lastObservationDateTime", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RunComplexType::getLastObservationDateTime, RunComplexType::setLastObservationDateTime, nl.ixvodex.fews.castor.pi.DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _workDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workDir", "workDir", org.exolab.castor.xml.NodeType.Element);
        // workDir is a single String element set through setWorkDir; no constructor reference is
        // needed because the text itself is the value.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RunComplexType::getWorkDir, RunComplexType::setWorkDir));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputParameterFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputParameterFileList", "inputParameterFile", org.exolab.castor.xml.NodeType.Element);
        // The Java field name ends in List, but the element is singular: one inputParameterFile
        // element per file. The list handler takes only a getter and an adder. Reading two
        // inputParameterFile elements calls addInputParameterFile twice, in document order.
        // Writing emits one element per entry of getInputParameterFile's array.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getInputParameterFile, RunComplexType::addInputParameterFile));
        // Each entry is an immutable String taken as read, not an object filled in afterwards.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // Multivalued: each occurrence becomes one more list entry rather than replacing the last.
        desc.setMultivalued(true);
        // No minOccurs is set on this validator or on the validators of the other list fields, so
        // none of them is marked as required.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputLocationAttributeCsvFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputLocationAttributeCsvFileList", "inputLocationAttributeCsvFile", org.exolab.castor.xml.NodeType.Element);
        // inputLocationAttributeCsvFile and the input lists after it repeat the inputParameterFile
        // pattern with their own getter and adder. Each pair has to stay matched to its element
        // name.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getInputLocationAttributeCsvFile, RunComplexType::addInputLocationAttributeCsvFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputStateDescriptionFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputStateDescriptionFileList", "inputStateDescriptionFile", org.exolab.castor.xml.NodeType.Element);
        // Input state description files use addInputStateDescriptionFile, kept apart from the
        // output state description list further down even though both hold Strings.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getInputStateDescriptionFile, RunComplexType::addInputStateDescriptionFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputTimeSeriesFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputTimeSeriesFileList", "inputTimeSeriesFile", org.exolab.castor.xml.NodeType.Element);
        // In the sequence, all inputTimeSeriesFile elements come after the
        // inputStateDescriptionFile ones and before inputMapStackFile.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getInputTimeSeriesFile, RunComplexType::addInputTimeSeriesFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputMapStackFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputMapStackFileList", "inputMapStackFile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getInputMapStackFile, RunComplexType::addInputMapStackFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputNetcdfFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputNetcdfFileList", "inputNetcdfFile", org.exolab.castor.xml.NodeType.Element);
        // For example, a run listing two inputNetcdfFile elements yields a two-element array from
        // getInputNetcdfFile after reading.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getInputNetcdfFile, RunComplexType::addInputNetcdfFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputLongitudinalProfilesFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputLongitudinalProfilesFileList", "inputLongitudinalProfilesFile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getInputLongitudinalProfilesFile, RunComplexType::addInputLongitudinalProfilesFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputPiTablesFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputPiTablesFileList", "inputPiTablesFile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getInputPiTablesFile, RunComplexType::addInputPiTablesFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputRatingCurveFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputRatingCurveFileList", "inputRatingCurveFile", org.exolab.castor.xml.NodeType.Element);
        // The rating curve list closes the input lists; the output group starts with the single
        // outputDiagnosticFile.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getInputRatingCurveFile, RunComplexType::addInputRatingCurveFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputDiagnosticFile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputDiagnosticFile", "outputDiagnosticFile", org.exolab.castor.xml.NodeType.Element);
        // The only file name here that is not a list, so it uses a getter/setter handler and is
        // marked single-valued.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RunComplexType::getOutputDiagnosticFile, RunComplexType::setOutputDiagnosticFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputStateDescriptionFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputStateDescriptionFileList", "outputStateDescriptionFile", org.exolab.castor.xml.NodeType.Element);
        // Output lists mirror the input ones, each with its own array getter and adder on
        // RunComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getOutputStateDescriptionFile, RunComplexType::addOutputStateDescriptionFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputTimeSeriesFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputTimeSeriesFileList", "outputTimeSeriesFile", org.exolab.castor.xml.NodeType.Element);
        // For example, writing a run whose getOutputTimeSeriesFile returns three names produces
        // three outputTimeSeriesFile elements in that order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getOutputTimeSeriesFile, RunComplexType::addOutputTimeSeriesFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputMapStackFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputMapStackFileList", "outputMapStackFile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getOutputMapStackFile, RunComplexType::addOutputMapStackFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputNetcdfFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputNetcdfFileList", "outputNetcdfFile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getOutputNetcdfFile, RunComplexType::addOutputNetcdfFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputLongitudinalProfilesFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputLongitudinalProfilesFileList", "outputLongitudinalProfilesFile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getOutputLongitudinalProfilesFile, RunComplexType::addOutputLongitudinalProfilesFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputCsvModuleRunTableFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputCsvModuleRunTableFileList", "outputCsvModuleRunTableFile", org.exolab.castor.xml.NodeType.Element);
        // Last output list; its entries come just before properties.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RunComplexType, java.lang.String>(RunComplexType::getOutputCsvModuleRunTableFile, RunComplexType::addOutputCsvModuleRunTableFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _properties
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.PropertiesComplexType.class, "_properties", "properties", org.exolab.castor.xml.NodeType.Element);
        // properties is the final element, bound to PropertiesComplexType. A new instance from its
        // constructor receives the element's content and is stored with setProperties.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RunComplexType::getProperties, RunComplexType::setProperties, nl.ixvodex.fews.castor.pi.PropertiesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties the descriptor to RunComplexType, the class whose accessors every handler above
        // uses.
        return nl.ixvodex.fews.castor.pi.RunComplexType.class;
    }
}

/*
 * Describes to Castor how a ReportComplexType object maps to and from the XML element named
 * ReportComplexType in the fews namespace, and how that object is validated. The constructor
 * builds one field descriptor per attribute or child element. It wires each descriptor to accessor
 * references on ReportComplexType through a handler, registers it and attaches a FieldValidator,
 * and the getters then report the fixed class, name and namespace. Because the compositor is a
 * sequence, the order in which element descriptors are added is the order in which elements are
 * written and expected. Four optional boolean attributes come first, then repeatable element
 * lists, three single nested elements, the template and output settings, and finally the
 * defineLocal list.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LineSeparatorEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ReportComplexTypeDescriptor.
 */
@SuppressWarnings({"ArraysAsListWithZeroOrOneArgument", "RedundantCast", "rawtypes"}) public class ReportComplexTypeDescriptor extends XMLClassDescriptorImpl {
    // Namespace prefix returned by getNameSpacePrefix. Nothing in this class assigns it, so it
    // stays null and this descriptor supplies no prefix.
    private String nsPrefix;

    // Namespace URI returned by getNameSpaceURI. It equals the URI set on each namespaced child
    // element below, so a namespace change has to be made in both places to stay consistent.
    private String nsURI = "http://www.ixvodex.nl/fews";

    // Local name of the XML element this descriptor maps, returned by getXMLName.
    private String xmlName = "ReportComplexType";

    // Identity field returned by getIdentity. It is never assigned in this class, so it remains
    // null.
    private XMLFieldDescriptor identity;

    // Builds every field descriptor when the descriptor is created. Each block follows the same
    // steps: create the descriptor, set its handler, set namespace and multiplicity, register it,
    // then attach a validator.
    public ReportComplexTypeDescriptor() {
        // Makes the child elements an ordered sequence. The position of each element's
        // addFieldDescriptor call therefore fixes where that element appears in marshalled output
        // and where it is expected on input, so inserting a new element block elsewhere moves it
        // in the XML order.
        setCompositorAsSequence();

        Object containerOfReportComplexTypeElements = null;
        Object containerOfAttributes = null;
        Object containerOfProperties = null;

        // scrubFolder uses the primitive boolean type and is an attribute of the report element
        // rather than a child element, so it takes no namespace and is not part of the element
        // sequence.
        XMLFieldDescriptorImpl scrubFolder = new XMLFieldDescriptorImpl(Boolean.TYPE, "_scrubFolder", "scrubFolder",NodeType.Attribute);
        // The handler receives four references: the getter, the has test, the setter and the
        // delete method. A primitive boolean alone cannot show absence, so the has and delete
        // methods let the handler tell an unset attribute from one set to false, and clear it.
        scrubFolder.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ReportComplexType::getScrubFolder,ReportComplexType::hasScrubFolder
                ,ReportComplexType::setScrubFolder ,ReportComplexType::deleteScrubFolder  ));
        // Registering with NodeType.Attribute places this among the attribute descriptors, so its
        // position relative to the element blocks does not affect element order.
        addFieldDescriptor(scrubFolder);
        final FieldValidator scrubFolderValidator = new FieldValidator();
        // BooleanValidator checks the value as a boolean. No required flag or minimum occurrence
        // is set, so leaving the attribute out passes validation.
        scrubFolderValidator.setValidator(new BooleanValidator());
        scrubFolder.setValidator(scrubFolderValidator);

        // sameAxesScale repeats the scrubFolder pattern: an optional boolean attribute with its
        // own has and delete methods and a BooleanValidator.
        XMLFieldDescriptorImpl sameAxesScale = new XMLFieldDescriptorImpl(Boolean.TYPE, "_sameAxesScale", "sameAxesScale",NodeType.Attribute);
        sameAxesScale.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ReportComplexType::getSameAxesScale,ReportComplexType::hasSameAxesScale ,ReportComplexType::setSameAxesScale ,ReportComplexType::deleteSameAxesScale  ));
        addFieldDescriptor(sameAxesScale);
        final FieldValidator sameAxesScaleValidator = new FieldValidator();
        sameAxesScaleValidator.setValidator(new BooleanValidator());
        sameAxesScale.setValidator(sameAxesScaleValidator);

        // singleLocation is another optional boolean attribute built the same way, with its own
        // presence test and delete method.
        XMLFieldDescriptorImpl singleLocation = new XMLFieldDescriptorImpl(Boolean.TYPE, "_singleLocation", "singleLocation",NodeType.Attribute);
        singleLocation.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ReportComplexType::getSingleLocation,ReportComplexType::hasSingleLocation   ,ReportComplexType::setSingleLocation ,ReportComplexType::deleteSingleLocation  ));
        addFieldDescriptor(singleLocation);
        final FieldValidator singleLocationValidator = new FieldValidator();
        singleLocationValidator.setValidator(new BooleanValidator());
        singleLocation.setValidator(singleLocationValidator);


        // The XML attribute name must match the spelling omitLocationIdInOutputFileName exactly.
        // The underscore-prefixed string is the field name Castor records for the Java side.
        XMLFieldDescriptorImpl omitLocationIdInOutputFileName = new XMLFieldDescriptorImpl(Boolean.TYPE, "_omitLocationIdInOutputFileName", "omitLocationIdInOutputFileName",NodeType.Attribute);
        omitLocationIdInOutputFileName.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ReportComplexType::getOmitLocationIdInOutputFileName,ReportComplexType::hasOmitLocationIdInOutputFileName ,ReportComplexType::setOmitLocationIdInOutputFileName ,ReportComplexType::deleteOmitLocationIdInOutputFileName  ));
        addFieldDescriptor(omitLocationIdInOutputFileName);
        final FieldValidator omitLocationIdInOutputFileNameValidator = new FieldValidator();
        omitLocationIdInOutputFileNameValidator.setValidator(new BooleanValidator());
        omitLocationIdInOutputFileName.setValidator(omitLocationIdInOutputFileNameValidator);

        // First of three container fields. setContainer(true) means the ReportComplexTypeChoice
        // holder has no element of its own, and the elements described by
        // ReportComplexTypeChoiceDescriptor appear directly inside the report element. The XML
        // name passed here therefore does not name any child element.
        XMLFieldDescriptorImpl reportComplexTypeChoice = new XMLFieldDescriptorImpl(ReportComplexTypeChoice.class,"_reportComplexTypeChoiceList", "-error-if-this-is-used-"     , NodeType.Element);
        // XmlListFieldHandler receives three references: the list getter, the add method that
        // appends one item, and the ReportComplexTypeChoice constructor that supplies a fresh item
        // for each group read.
        reportComplexTypeChoice.setHandler(new XmlListFieldHandler<ReportComplexType, ReportComplexTypeChoice>(ReportComplexType::getReportComplexTypeChoice  ,ReportComplexType::addReportComplexTypeChoice ,ReportComplexTypeChoice::new ));
        reportComplexTypeChoice.setContainer(true);
        // The nested class descriptor, not this one, lists the actual elements inside the choice
        // group, so changes to those elements belong in ReportComplexTypeChoiceDescriptor.
        reportComplexTypeChoice.setClassDescriptor(new ReportComplexTypeChoiceDescriptor());
        // Multivalued lets the choice group occur repeatedly. Each occurrence becomes one more
        // ReportComplexTypeChoice in the list.
        reportComplexTypeChoice.setMultivalued(true);
        addFieldDescriptor(reportComplexTypeChoice);
        final FieldValidator reportComplexTypeChoiceValidator = new FieldValidator();
        // minOccurs 0, with no maximum set, lets the group be absent or repeat. Every list field
        // in this constructor uses these same bounds.
        reportComplexTypeChoiceValidator.setMinOccurs(0);
        reportComplexTypeChoice.setValidator(reportComplexTypeChoiceValidator);

        // The variable reportComplexTypeChoice is reused for the second and third choice groups.
        // This works because each descriptor is registered and given its validator before the
        // variable is reassigned; moving a setValidator call below the next assignment would
        // attach it to the wrong descriptor.
        reportComplexTypeChoice = new XMLFieldDescriptorImpl(ReportComplexTypeChoice2.class,"_reportComplexTypeChoice2List", "-error-if-this-is-used-"     , NodeType.Element);
        reportComplexTypeChoice.setHandler(new XmlListFieldHandler<ReportComplexType, ReportComplexTypeChoice2>(ReportComplexType::getReportComplexTypeChoice2  ,ReportComplexType::addReportComplexTypeChoice2  ,ReportComplexTypeChoice2::new   ));
        reportComplexTypeChoice.setContainer(true);
        reportComplexTypeChoice.setClassDescriptor(new ReportComplexTypeChoice2Descriptor());
        reportComplexTypeChoice.setMultivalued(true);
        addFieldDescriptor(reportComplexTypeChoice);
        final FieldValidator reportComplexTypeChoice2Validator = new FieldValidator();
        reportComplexTypeChoice2Validator.setMinOccurs(0);
        reportComplexTypeChoice.setValidator(reportComplexTypeChoice2Validator);

        // The third choice group follows the same container pattern with ReportComplexTypeChoice3
        // and its descriptor, and sits after the second group in the sequence.
        reportComplexTypeChoice = new XMLFieldDescriptorImpl(ReportComplexTypeChoice3.class,"_reportComplexTypeChoice3List", "-error-if-this-is-used-"     , NodeType.Element);
        reportComplexTypeChoice.setHandler(new XmlListFieldHandler<ReportComplexType, ReportComplexTypeChoice3>(ReportComplexType::getReportComplexTypeChoice3  ,ReportComplexType::addReportComplexTypeChoice3  ,ReportComplexTypeChoice3::new   ));
        reportComplexTypeChoice.setContainer(true);
        reportComplexTypeChoice.setClassDescriptor(new ReportComplexTypeChoice3Descriptor());
        reportComplexTypeChoice.setMultivalued(true);
        addFieldDescriptor(reportComplexTypeChoice);
        final FieldValidator reportComplexTypeChoice3Validator = new FieldValidator();
        reportComplexTypeChoice3Validator.setMinOccurs(0);
        reportComplexTypeChoice.setValidator(reportComplexTypeChoice3Validator);

        // From here on, most lists are plain element fields. The element name, such as
        // inputVariable, appears in the XML, and each occurrence becomes one VariableComplexType
        // added through addInputVariable.
        XMLFieldDescriptorImpl inputVariable = new XMLFieldDescriptorImpl(VariableComplexType.class,"_inputVariableList", "inputVariable", NodeType.Element);
        inputVariable.setHandler(new XmlListFieldHandler<ReportComplexType, VariableComplexType>(ReportComplexType::getInputVariable  ,ReportComplexType::addInputVariable  ,VariableComplexType::new   ));
        // Named child elements carry the same URI as nsURI. The container fields above set no
        // namespace because they have no element of their own.
        inputVariable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        inputVariable.setMultivalued(true);
        addFieldDescriptor(inputVariable);
        final FieldValidator inputVariableValidator = new FieldValidator();
        inputVariableValidator.setMinOccurs(0);
        inputVariable.setValidator(inputVariableValidator);

        // fileResource and the later defineLocal both hold ReportValueComplexType items, so only
        // the element name decides which list an item lands in.
        XMLFieldDescriptorImpl fileResource = new XMLFieldDescriptorImpl(ReportValueComplexType.class,"_fileResourceList", "fileResource", NodeType.Element);
        fileResource.setHandler(new XmlListFieldHandler<ReportComplexType, ReportValueComplexType>(ReportComplexType::getFileResource  ,ReportComplexType::addFileResource  ,ReportValueComplexType::new   ));
        fileResource.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fileResource.setMultivalued(true);
        addFieldDescriptor(fileResource);
        final FieldValidator fileResourceValidator = new FieldValidator();
        fileResourceValidator.setMinOccurs(0);
        fileResource.setValidator(fileResourceValidator);

        // chart items are ChartReportChartComplexType, a different type from those used by the
        // displayChart and ratingCurveChart lists that follow.
        XMLFieldDescriptorImpl chart = new XMLFieldDescriptorImpl(ChartReportChartComplexType.class,"_chartList", "chart", NodeType.Element);
        chart.setHandler(new XmlListFieldHandler<ReportComplexType, ChartReportChartComplexType>(ReportComplexType::getChart  ,ReportComplexType::addChart  ,ChartReportChartComplexType::new   ));
        chart.setNameSpaceURI("http://www.ixvodex.nl/fews");
        chart.setMultivalued(true);
        addFieldDescriptor(chart);
        final FieldValidator chartValidator = new FieldValidator();
        chartValidator.setMinOccurs(0);
        chart.setValidator(chartValidator);

        XMLFieldDescriptorImpl displayChart = new XMLFieldDescriptorImpl(ReportDisplayChartComplexType.class,"_displayChartList", "displayChart", NodeType.Element);
        displayChart.setHandler(new XmlListFieldHandler<ReportComplexType, ReportDisplayChartComplexType>(ReportComplexType::getDisplayChart  ,ReportComplexType::addDisplayChart  ,ReportDisplayChartComplexType::new   ));
        displayChart.setNameSpaceURI("http://www.ixvodex.nl/fews");
        displayChart.setMultivalued(true);
        addFieldDescriptor(displayChart);
        final FieldValidator displayChartValidator = new FieldValidator();
        displayChartValidator.setMinOccurs(0);
        displayChart.setValidator(displayChartValidator);

        // ratingCurveChart items use RatingCurveChartComplexType. The separate ratingCurveTable
        // further down uses ReportRatingCurveTableInstanceComplexType.
        XMLFieldDescriptorImpl ratingCurveChart = new XMLFieldDescriptorImpl(RatingCurveChartComplexType.class,"_ratingCurveChartList","ratingCurveChart", NodeType.Element);
        ratingCurveChart.setHandler(new XmlListFieldHandler<ReportComplexType, RatingCurveChartComplexType>(ReportComplexType::getRatingCurveChart  ,ReportComplexType::addRatingCurveChart  ,RatingCurveChartComplexType::new   ));
        ratingCurveChart.setNameSpaceURI("http://www.ixvodex.nl/fews");
        ratingCurveChart.setMultivalued(true);
        addFieldDescriptor(ratingCurveChart);
        final FieldValidator ratingCurveChartValidator = new FieldValidator();
        ratingCurveChartValidator.setMinOccurs(0);
        ratingCurveChart.setValidator(ratingCurveChartValidator);

        // summary elements map to ReportSummaryInstanceComplexType, and, like every list here, the
        // summary list may be empty.
        XMLFieldDescriptorImpl summary = new XMLFieldDescriptorImpl(ReportSummaryInstanceComplexType.class,"_summaryList", "summary", NodeType.Element);
        summary.setHandler(new XmlListFieldHandler<ReportComplexType, ReportSummaryInstanceComplexType>(ReportComplexType::getSummary  ,ReportComplexType::addSummary  ,ReportSummaryInstanceComplexType::new   ));
        summary.setNameSpaceURI("http://www.ixvodex.nl/fews");
        summary.setMultivalued(true);
        addFieldDescriptor(summary);
        final FieldValidator summaryValidator = new FieldValidator();
        summaryValidator.setMinOccurs(0);
        summary.setValidator(summaryValidator);

        // ReportTableInstanceComplexType serves six element names: table, htmlTable,
        // thresholdsCrossingsTable, thresholdCrossingCountsTable, maximumStatusTable and
        // mergedPrecipitationTable. For example, a thresholdsCrossingsTable element is read into a
        // ReportTableInstanceComplexType and appended through addThresholdsCrossingsTable, not
        // addTable. Items of that one type are told apart only by the list they sit in.
        XMLFieldDescriptorImpl table = new XMLFieldDescriptorImpl(ReportTableInstanceComplexType.class,"_tableList", "table", NodeType.Element);
        table.setHandler(new XmlListFieldHandler<ReportComplexType, ReportTableInstanceComplexType>(ReportComplexType::getTable  ,ReportComplexType::addTable  ,ReportTableInstanceComplexType::new   ));
        table.setNameSpaceURI("http://www.ixvodex.nl/fews");
        table.setMultivalued(true);
        addFieldDescriptor(table);
        final FieldValidator tableValidator = new FieldValidator();
        tableValidator.setMinOccurs(0);
        table.setValidator(tableValidator);

        XMLFieldDescriptorImpl htmlTable = new XMLFieldDescriptorImpl(ReportTableInstanceComplexType.class,"_htmlTableList", "htmlTable", NodeType.Element);
        htmlTable.setHandler(new XmlListFieldHandler<ReportComplexType, ReportTableInstanceComplexType>(ReportComplexType::getHtmlTable  ,ReportComplexType::addHtmlTable  ,ReportTableInstanceComplexType::new   ));
        htmlTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        htmlTable.setMultivalued(true);
        addFieldDescriptor(htmlTable);
        final FieldValidator htmlTableValidator = new FieldValidator();
        htmlTableValidator.setMinOccurs(0);
        htmlTable.setValidator(htmlTableValidator);

        XMLFieldDescriptorImpl thresholdLabelTable = new XMLFieldDescriptorImpl(ThresholdLabelTableComplexType.class,"_thresholdLabelTableList","thresholdLabelTable", NodeType.Element);
        thresholdLabelTable.setHandler(new XmlListFieldHandler<ReportComplexType, ThresholdLabelTableComplexType>(ReportComplexType::getThresholdLabelTable  ,ReportComplexType::addThresholdLabelTable  ,ThresholdLabelTableComplexType::new   ));
        thresholdLabelTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        thresholdLabelTable.setMultivalued(true);
        addFieldDescriptor(thresholdLabelTable);
        final FieldValidator thresholdLabelTableValidator = new FieldValidator();
        thresholdLabelTableValidator.setMinOccurs(0);
        thresholdLabelTable.setValidator(thresholdLabelTableValidator);

        // hwLwHtmlTable has its own instance type, ReportHwLwTableInstanceComplexType, rather than
        // the shared table type used by htmlTable.
        XMLFieldDescriptorImpl hwLwHtmlTable = new XMLFieldDescriptorImpl(ReportHwLwTableInstanceComplexType.class,"_hwLwHtmlTableList", "hwLwHtmlTable", NodeType.Element);
        hwLwHtmlTable.setHandler(new XmlListFieldHandler<ReportComplexType, ReportHwLwTableInstanceComplexType>(ReportComplexType::getHwLwHtmlTable  ,ReportComplexType::addHwLwHtmlTable  ,ReportHwLwTableInstanceComplexType::new   ));
        hwLwHtmlTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        hwLwHtmlTable.setMultivalued(true);
        addFieldDescriptor(hwLwHtmlTable);
        final FieldValidator hwLwHtmlTableValidator = new FieldValidator();
        hwLwHtmlTableValidator.setMinOccurs(0);
        hwLwHtmlTable.setValidator(hwLwHtmlTableValidator);

        XMLFieldDescriptorImpl ratingCurveTable = new XMLFieldDescriptorImpl(ReportRatingCurveTableInstanceComplexType.class,"_ratingCurveTableList", "ratingCurveTable", NodeType.Element);
        ratingCurveTable.setHandler(new XmlListFieldHandler<ReportComplexType, ReportRatingCurveTableInstanceComplexType>(ReportComplexType::getRatingCurveTable  ,ReportComplexType::addRatingCurveTable  ,ReportRatingCurveTableInstanceComplexType::new   ));
        ratingCurveTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        ratingCurveTable.setMultivalued(true);
        addFieldDescriptor(ratingCurveTable);
        final FieldValidator ratingCurveTableValidator = new FieldValidator();
        ratingCurveTableValidator.setMinOccurs(0);
        ratingCurveTable.setValidator(ratingCurveTableValidator);

        // The two row-per-location groups are containers like the choice groups. Their inner
        // elements, described by RowPerLocationHtmlTableGroupDescriptor and
        // RowPerLocationCsvTableGroupDescriptor, appear directly under the report element, and no
        // namespace is set on the container itself.
        XMLFieldDescriptorImpl rowPerLocationHtmlTableGroup = new XMLFieldDescriptorImpl(RowPerLocationHtmlTableGroup.class,"_rowPerLocationHtmlTableGroupList", "-error-if-this-is-used-", NodeType.Element);
        rowPerLocationHtmlTableGroup.setHandler(new XmlListFieldHandler<ReportComplexType, RowPerLocationHtmlTableGroup>(ReportComplexType::getRowPerLocationHtmlTableGroup  ,ReportComplexType::addRowPerLocationHtmlTableGroup  ,RowPerLocationHtmlTableGroup::new   ));
        rowPerLocationHtmlTableGroup.setContainer(true);
        rowPerLocationHtmlTableGroup.setClassDescriptor(new RowPerLocationHtmlTableGroupDescriptor());
        rowPerLocationHtmlTableGroup.setMultivalued(true);
        addFieldDescriptor(rowPerLocationHtmlTableGroup);
        final FieldValidator rowPerLocationHtmlTableGroupValidator = new FieldValidator();
        rowPerLocationHtmlTableGroupValidator.setMinOccurs(0);
        rowPerLocationHtmlTableGroup.setValidator(rowPerLocationHtmlTableGroupValidator);

        // The CSV group follows the HTML group in the sequence, with its own group class and
        // descriptor.
        XMLFieldDescriptorImpl rowPerLocationCsvTableGroup = new XMLFieldDescriptorImpl(RowPerLocationCsvTableGroup.class,"_rowPerLocationCsvTableGroupList", "-error-if-this-is-used-", NodeType.Element);
        rowPerLocationCsvTableGroup.setHandler(new XmlListFieldHandler<ReportComplexType, RowPerLocationCsvTableGroup>(ReportComplexType::getRowPerLocationCsvTableGroup ,ReportComplexType::addRowPerLocationCsvTableGroup  ,RowPerLocationCsvTableGroup::new   ));
        rowPerLocationCsvTableGroup.setContainer(true);
        rowPerLocationCsvTableGroup.setClassDescriptor(new RowPerLocationCsvTableGroupDescriptor());
        rowPerLocationCsvTableGroup.setMultivalued(true);
        addFieldDescriptor(rowPerLocationCsvTableGroup);
        final FieldValidator rowPerLocationCsvTableGroupValidator = new FieldValidator();
        rowPerLocationCsvTableGroupValidator.setMinOccurs(0);
        rowPerLocationCsvTableGroup.setValidator(rowPerLocationCsvTableGroupValidator);

        // rowPerEventTimeHtmlTable is an ordinary named element again and comes after both
        // row-per-location groups in the sequence.
        XMLFieldDescriptorImpl rowPerEventTimeHtmlTable = new XMLFieldDescriptorImpl(RowPerEventTimeHtmlTableInstanceComplexType.class,"_rowPerEventTimeHtmlTableList","rowPerEventTimeHtmlTable",NodeType.Element);
        rowPerEventTimeHtmlTable.setHandler(new XmlListFieldHandler<ReportComplexType, RowPerEventTimeHtmlTableInstanceComplexType>(ReportComplexType::getRowPerEventTimeHtmlTable  ,ReportComplexType::addRowPerEventTimeHtmlTable  ,RowPerEventTimeHtmlTableInstanceComplexType::new   ));
        rowPerEventTimeHtmlTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rowPerEventTimeHtmlTable.setMultivalued(true);
        addFieldDescriptor(rowPerEventTimeHtmlTable);
        final FieldValidator rowPerEventTimeHtmlTableValidator = new FieldValidator();
        rowPerEventTimeHtmlTableValidator.setMinOccurs(0);
        rowPerEventTimeHtmlTable.setValidator(rowPerEventTimeHtmlTableValidator);

        // avi, mp4 and animatedGif all map to AnimationComplexType, each with its own getter and
        // add method, so an mp4 element fills only the mp4 list.
        XMLFieldDescriptorImpl avi = new XMLFieldDescriptorImpl(AnimationComplexType.class,"_aviList", "avi", NodeType.Element);
        avi.setHandler(new XmlListFieldHandler<ReportComplexType, AnimationComplexType>(ReportComplexType::getAvi  ,ReportComplexType::addAvi  ,AnimationComplexType::new   ));
        avi.setNameSpaceURI("http://www.ixvodex.nl/fews");
        avi.setMultivalued(true);
        addFieldDescriptor(avi);
        final FieldValidator aviValidator = new FieldValidator();
        aviValidator.setMinOccurs(0);
        avi.setValidator(aviValidator);

        XMLFieldDescriptorImpl mp4 = new XMLFieldDescriptorImpl(AnimationComplexType.class,"_mp4List", "mp4", NodeType.Element);
        mp4.setHandler(new XmlListFieldHandler<ReportComplexType, AnimationComplexType>(ReportComplexType::getMp4  ,ReportComplexType::addMp4  ,AnimationComplexType::new   ));
        mp4.setNameSpaceURI("http://www.ixvodex.nl/fews");
        mp4.setMultivalued(true);
        addFieldDescriptor(mp4);
        final FieldValidator mp4Validator = new FieldValidator();
        mp4Validator.setMinOccurs(0);
        mp4.setValidator(mp4Validator);

        XMLFieldDescriptorImpl animatedGif = new XMLFieldDescriptorImpl(AnimationComplexType.class,"_animatedGifList", "animatedGif", NodeType.Element);
        animatedGif.setHandler(new XmlListFieldHandler<ReportComplexType, AnimationComplexType>(ReportComplexType::getAnimatedGif  ,ReportComplexType::addAnimatedGif  ,AnimationComplexType::new   ));
        animatedGif.setNameSpaceURI("http://www.ixvodex.nl/fews");
        animatedGif.setMultivalued(true);
        addFieldDescriptor(animatedGif);
        final FieldValidator animatedGifValidator = new FieldValidator();
        animatedGifValidator.setMinOccurs(0);
        animatedGif.setValidator(animatedGifValidator);

        // spatialPlotSnapshots items use SpatialPlotSnapshotsComplexType, separate from the
        // schematic panel snapshot type below.
        XMLFieldDescriptorImpl spatialPlotSnapshots = new XMLFieldDescriptorImpl(SpatialPlotSnapshotsComplexType.class,"_spatialPlotSnapshotsList", "spatialPlotSnapshots", NodeType.Element);
        spatialPlotSnapshots.setHandler(new XmlListFieldHandler<ReportComplexType, SpatialPlotSnapshotsComplexType>(ReportComplexType::getSpatialPlotSnapshots  ,ReportComplexType::addSpatialPlotSnapshots  ,SpatialPlotSnapshotsComplexType::new   ));
        spatialPlotSnapshots.setNameSpaceURI("http://www.ixvodex.nl/fews");
        spatialPlotSnapshots.setMultivalued(true);
        addFieldDescriptor(spatialPlotSnapshots);
        final FieldValidator spatialPlotSnapshotsValidator = new FieldValidator();
        spatialPlotSnapshotsValidator.setMinOccurs(0);
        spatialPlotSnapshots.setValidator(spatialPlotSnapshotsValidator);

        // The schematic status display panel elements come in pairs that share a type. The Avi and
        // AnimatedGif elements both use SchematicStatusDisplayPanelAnimationComplexType, and the
        // Png and Svg snapshot elements both use SchematicStatusDisplayPanelSnapshotsComplexType.
        XMLFieldDescriptorImpl schematicStatusDisplayPanelAvi= new XMLFieldDescriptorImpl(SchematicStatusDisplayPanelAnimationComplexType.class,"_schematicStatusDisplayPanelAviList", "schematicStatusDisplayPanelAvi", NodeType.Element);
        schematicStatusDisplayPanelAvi.setHandler(new XmlListFieldHandler<ReportComplexType, SchematicStatusDisplayPanelAnimationComplexType>(ReportComplexType::getSchematicStatusDisplayPanelAvi  ,ReportComplexType::addSchematicStatusDisplayPanelAvi  ,SchematicStatusDisplayPanelAnimationComplexType::new   ));
        schematicStatusDisplayPanelAvi.setNameSpaceURI("http://www.ixvodex.nl/fews");
        schematicStatusDisplayPanelAvi.setMultivalued(true);
        addFieldDescriptor(schematicStatusDisplayPanelAvi);
        final FieldValidator schematicStatusDisplayPanelAviValidator = new FieldValidator();
        schematicStatusDisplayPanelAviValidator.setMinOccurs(0);
        schematicStatusDisplayPanelAvi.setValidator(schematicStatusDisplayPanelAviValidator);

        XMLFieldDescriptorImpl schematicStatusDisplayPanelAnimatedGif= new XMLFieldDescriptorImpl(SchematicStatusDisplayPanelAnimationComplexType.class,"_schematicStatusDisplayPanelAnimatedGifList", "schematicStatusDisplayPanelAnimatedGif", NodeType.Element);
        schematicStatusDisplayPanelAnimatedGif.setHandler(new XmlListFieldHandler<ReportComplexType, SchematicStatusDisplayPanelAnimationComplexType>(ReportComplexType::getSchematicStatusDisplayPanelAnimatedGif  ,ReportComplexType::addSchematicStatusDisplayPanelAnimatedGif  ,SchematicStatusDisplayPanelAnimationComplexType::new   ));
        schematicStatusDisplayPanelAnimatedGif.setNameSpaceURI("http://www.ixvodex.nl/fews");
        schematicStatusDisplayPanelAnimatedGif.setMultivalued(true);
        addFieldDescriptor(schematicStatusDisplayPanelAnimatedGif);
        final FieldValidator schematicStatusDisplayPanelAnimatedGifValidator = new FieldValidator();
        schematicStatusDisplayPanelAnimatedGifValidator.setMinOccurs(0);
        schematicStatusDisplayPanelAnimatedGif.setValidator(schematicStatusDisplayPanelAnimatedGifValidator);

        XMLFieldDescriptorImpl schematicStatusDisplayPanelSnapshotsPng= new XMLFieldDescriptorImpl(SchematicStatusDisplayPanelSnapshotsComplexType.class,"_schematicStatusDisplayPanelSnapshotsPngList", "schematicStatusDisplayPanelSnapshotsPng", NodeType.Element);
        schematicStatusDisplayPanelSnapshotsPng.setHandler(new XmlListFieldHandler<ReportComplexType, SchematicStatusDisplayPanelSnapshotsComplexType>(ReportComplexType::getSchematicStatusDisplayPanelSnapshotsPng  ,ReportComplexType::addSchematicStatusDisplayPanelSnapshotsPng  ,SchematicStatusDisplayPanelSnapshotsComplexType::new   ));
        schematicStatusDisplayPanelSnapshotsPng.setNameSpaceURI("http://www.ixvodex.nl/fews");
        schematicStatusDisplayPanelSnapshotsPng.setMultivalued(true);
        addFieldDescriptor(schematicStatusDisplayPanelSnapshotsPng);
        final FieldValidator schematicStatusDisplayPanelSnapshotsPngValidator = new FieldValidator();
        schematicStatusDisplayPanelSnapshotsPngValidator.setMinOccurs(0);
        schematicStatusDisplayPanelSnapshotsPng.setValidator(schematicStatusDisplayPanelSnapshotsPngValidator);

        XMLFieldDescriptorImpl schematicStatusDisplayPanelSnapshotsSvg= new XMLFieldDescriptorImpl(SchematicStatusDisplayPanelSnapshotsComplexType.class,"_schematicStatusDisplayPanelSnapshotsSvgList", "schematicStatusDisplayPanelSnapshotsSvg", NodeType.Element);
        schematicStatusDisplayPanelSnapshotsSvg.setHandler(new XmlListFieldHandler<ReportComplexType, SchematicStatusDisplayPanelSnapshotsComplexType>(ReportComplexType::getSchematicStatusDisplayPanelSnapshotsSvg  ,ReportComplexType::addSchematicStatusDisplayPanelSnapshotsSvg  ,SchematicStatusDisplayPanelSnapshotsComplexType::new   ));
        schematicStatusDisplayPanelSnapshotsSvg.setNameSpaceURI("http://www.ixvodex.nl/fews");
        schematicStatusDisplayPanelSnapshotsSvg.setMultivalued(true);
        addFieldDescriptor(schematicStatusDisplayPanelSnapshotsSvg);
        final FieldValidator schematicStatusDisplayPanelSnapshotsSvgValidator = new FieldValidator();
        schematicStatusDisplayPanelSnapshotsSvgValidator.setMinOccurs(0);
        schematicStatusDisplayPanelSnapshotsSvg.setValidator(schematicStatusDisplayPanelSnapshotsSvgValidator);

        // thresholdsCrossingsTable and thresholdCrossingCountsTable reuse the shared report table
        // type and are kept apart by their own add methods.
        XMLFieldDescriptorImpl thresholdsCrossingsTable = new XMLFieldDescriptorImpl(ReportTableInstanceComplexType.class,"_thresholdsCrossingsTableList", "thresholdsCrossingsTable", NodeType.Element);
        thresholdsCrossingsTable.setHandler(new XmlListFieldHandler<ReportComplexType, ReportTableInstanceComplexType>(ReportComplexType::getThresholdsCrossingsTable  ,ReportComplexType::addThresholdsCrossingsTable  ,ReportTableInstanceComplexType::new   ));
        thresholdsCrossingsTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        thresholdsCrossingsTable.setMultivalued(true);
        addFieldDescriptor(thresholdsCrossingsTable);
        final FieldValidator thresholdsCrossingsTableValidator = new FieldValidator();
        thresholdsCrossingsTableValidator.setMinOccurs(0);
        thresholdsCrossingsTable.setValidator(thresholdsCrossingsTableValidator);

        XMLFieldDescriptorImpl thresholdCrossingCountsTable = new XMLFieldDescriptorImpl(ReportTableInstanceComplexType.class,"_thresholdCrossingCountsTableList", "thresholdCrossingCountsTable", NodeType.Element);
        thresholdCrossingCountsTable.setHandler(new XmlListFieldHandler<ReportComplexType, ReportTableInstanceComplexType>(ReportComplexType::getThresholdCrossingCountsTable  ,ReportComplexType::addThresholdCrossingCountsTable  ,ReportTableInstanceComplexType::new   ));
        thresholdCrossingCountsTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        thresholdCrossingCountsTable.setMultivalued(true);
        addFieldDescriptor(thresholdCrossingCountsTable);
        final FieldValidator thresholdCrossingCountsTableValidator = new FieldValidator();
        thresholdCrossingCountsTableValidator.setMinOccurs(0);
        thresholdCrossingCountsTable.setValidator(thresholdCrossingCountsTableValidator);

        // flagCountsTable and flagSourceCountsTable each use their own table instance type, not
        // the shared report table type.
        XMLFieldDescriptorImpl flagCountsTable = new XMLFieldDescriptorImpl(ReportFlagCountsTableInstanceComplexType.class,"_flagCountsTableList", "flagCountsTable", NodeType.Element);
        flagCountsTable.setHandler(new XmlListFieldHandler<ReportComplexType, ReportFlagCountsTableInstanceComplexType>(ReportComplexType::getFlagCountsTable  ,ReportComplexType::addFlagCountsTable  ,ReportFlagCountsTableInstanceComplexType::new   ));
        flagCountsTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        flagCountsTable.setMultivalued(true);
        addFieldDescriptor(flagCountsTable);
        final FieldValidator flagCountsTableValidator = new FieldValidator();
        flagCountsTableValidator.setMinOccurs(0);
        flagCountsTable.setValidator(flagCountsTableValidator);

        XMLFieldDescriptorImpl flagSourceCountsTable = new XMLFieldDescriptorImpl(ReportFlagSourceCountsTableInstanceComplexType.class,"_flagSourceCountsTableList", "flagSourceCountsTable", NodeType.Element);
        flagSourceCountsTable.setHandler(new XmlListFieldHandler<ReportComplexType, ReportFlagSourceCountsTableInstanceComplexType>(ReportComplexType::getFlagSourceCountsTable  ,ReportComplexType::addFlagSourceCountsTable  ,ReportFlagSourceCountsTableInstanceComplexType::new   ));
        flagSourceCountsTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        flagSourceCountsTable.setMultivalued(true);
        addFieldDescriptor(flagSourceCountsTable);
        final FieldValidator flagSourceCountsTableValidator = new FieldValidator();
        flagSourceCountsTableValidator.setMinOccurs(0);
        flagSourceCountsTable.setValidator(flagSourceCountsTableValidator);

        // ensembleThresholdsTable items are ReportEnsembleThresholdsTableInstanceComplexType.
        XMLFieldDescriptorImpl ensembleThresholdsTable = new XMLFieldDescriptorImpl(ReportEnsembleThresholdsTableInstanceComplexType.class,"_ensembleThresholdsTableList", "ensembleThresholdsTable", NodeType.Element);
        ensembleThresholdsTable.setHandler(new XmlListFieldHandler<ReportComplexType, ReportEnsembleThresholdsTableInstanceComplexType>(ReportComplexType::getEnsembleThresholdsTable  ,ReportComplexType::addEnsembleThresholdsTable  ,ReportEnsembleThresholdsTableInstanceComplexType::new   ));
        ensembleThresholdsTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        ensembleThresholdsTable.setMultivalued(true);
        addFieldDescriptor(ensembleThresholdsTable);
        final FieldValidator ensembleThresholdsTableValidator = new FieldValidator();
        ensembleThresholdsTableValidator.setMinOccurs(0);
        ensembleThresholdsTable.setValidator(ensembleThresholdsTableValidator);

        XMLFieldDescriptorImpl maximumStatusTable = new XMLFieldDescriptorImpl(ReportTableInstanceComplexType.class,"_maximumStatusTableList", "maximumStatusTable", NodeType.Element);
        maximumStatusTable.setHandler(new XmlListFieldHandler<ReportComplexType, ReportTableInstanceComplexType>(ReportComplexType::getMaximumStatusTable  ,ReportComplexType::addMaximumStatusTable  ,ReportTableInstanceComplexType::new   ));
        maximumStatusTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        maximumStatusTable.setMultivalued(true);
        addFieldDescriptor(maximumStatusTable);
        final FieldValidator maximumStatusTableValidator = new FieldValidator();
        maximumStatusTableValidator.setMinOccurs(0);
        maximumStatusTable.setValidator(maximumStatusTableValidator);

        XMLFieldDescriptorImpl mergedPrecipitationTable = new XMLFieldDescriptorImpl(ReportTableInstanceComplexType.class,"_mergedPrecipitationTableList", "mergedPrecipitationTable", NodeType.Element);
        mergedPrecipitationTable.setHandler(new XmlListFieldHandler<ReportComplexType, ReportTableInstanceComplexType>(ReportComplexType::getMergedPrecipitationTable  ,ReportComplexType::addMergedPrecipitationTable  ,ReportTableInstanceComplexType::new   ));
        mergedPrecipitationTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        mergedPrecipitationTable.setMultivalued(true);
        addFieldDescriptor(mergedPrecipitationTable);
        final FieldValidator mergedPrecipitationTableValidator = new FieldValidator();
        mergedPrecipitationTableValidator.setMinOccurs(0);
        mergedPrecipitationTable.setValidator(mergedPrecipitationTableValidator);

        // modifierSummariesTable, forecastPerformanceTable and forecastStatisticsTable each have a
        // dedicated complex type and appear in that order within the sequence.
        XMLFieldDescriptorImpl modifierSummariesTable = new XMLFieldDescriptorImpl(ReportModifierSummariesTableComplexType.class,"_modifierSummariesTableList", "modifierSummariesTable", NodeType.Element);
        modifierSummariesTable.setHandler(new XmlListFieldHandler<ReportComplexType, ReportModifierSummariesTableComplexType>(ReportComplexType::getModifierSummariesTable  ,ReportComplexType::addModifierSummariesTable  ,ReportModifierSummariesTableComplexType::new   ));
        modifierSummariesTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        modifierSummariesTable.setMultivalued(true);
        addFieldDescriptor(modifierSummariesTable);
        final FieldValidator modifierSummariesTableValidator = new FieldValidator();
        modifierSummariesTableValidator.setMinOccurs(0);
        modifierSummariesTable.setValidator(modifierSummariesTableValidator);

        XMLFieldDescriptorImpl forecastPerformanceTable = new XMLFieldDescriptorImpl(ReportForecastPerformanceTableComplexType.class,"_forecastPerformanceTableList","forecastPerformanceTable", NodeType.Element);
        forecastPerformanceTable.setHandler(new XmlListFieldHandler<ReportComplexType, ReportForecastPerformanceTableComplexType>(ReportComplexType::getForecastPerformanceTable  ,ReportComplexType::addForecastPerformanceTable  ,ReportForecastPerformanceTableComplexType::new   ));
        forecastPerformanceTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        forecastPerformanceTable.setMultivalued(true);
        addFieldDescriptor(forecastPerformanceTable);
        final FieldValidator forecastPerformanceTableValidator = new FieldValidator();
        forecastPerformanceTableValidator.setMinOccurs(0);
        forecastPerformanceTable.setValidator(forecastPerformanceTableValidator);

        XMLFieldDescriptorImpl forecastStatisticsTable = new XMLFieldDescriptorImpl(ReportForecastStatisticsTableComplexType.class,"_forecastStatisticsTableList", "forecastStatisticsTable", NodeType.Element);
        forecastStatisticsTable.setHandler(new XmlListFieldHandler<ReportComplexType, ReportForecastStatisticsTableComplexType>(ReportComplexType::getForecastStatisticsTable  ,ReportComplexType::addForecastStatisticsTable  ,ReportForecastStatisticsTableComplexType::new   ));
        forecastStatisticsTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        forecastStatisticsTable.setMultivalued(true);
        addFieldDescriptor(forecastStatisticsTable);
        final FieldValidator forecastStatisticsTableValidator = new FieldValidator();
        forecastStatisticsTableValidator.setMinOccurs(0);
        forecastStatisticsTable.setValidator(forecastStatisticsTableValidator);

        // status elements become ReportQueryListInstanceComplexType items in the status list.
        XMLFieldDescriptorImpl status = new XMLFieldDescriptorImpl(ReportQueryListInstanceComplexType.class,"_statusList",     "status", NodeType.Element);
        status.setHandler(new XmlListFieldHandler<ReportComplexType, ReportQueryListInstanceComplexType>(ReportComplexType::getStatus ,ReportComplexType::addStatus ,ReportQueryListInstanceComplexType::new  ));
        status.setNameSpaceURI("http://www.ixvodex.nl/fews");
        status.setMultivalued(true);
        addFieldDescriptor(status);
        final FieldValidator statusValidator = new FieldValidator();
        statusValidator.setMinOccurs(0);
        status.setValidator(statusValidator);

        // systemStatusTable uses SystemTableQueryInstanceComplexType rather than the shared report
        // table type.
        XMLFieldDescriptorImpl systemStatusTable = new XMLFieldDescriptorImpl(SystemTableQueryInstanceComplexType.class,"_systemStatusTableList", "systemStatusTable", NodeType.Element);
        systemStatusTable.setHandler(new XmlListFieldHandler<ReportComplexType, SystemTableQueryInstanceComplexType>(ReportComplexType::getSystemStatusTable  ,ReportComplexType::addSystemStatusTable  ,SystemTableQueryInstanceComplexType::new   ));
        systemStatusTable.setNameSpaceURI("http://www.ixvodex.nl/fews");
        systemStatusTable.setMultivalued(true);
        addFieldDescriptor(systemStatusTable);
        final FieldValidator systemStatusTableValidator = new FieldValidator();
        systemStatusTableValidator.setMinOccurs(0);
        systemStatusTable.setValidator(systemStatusTableValidator);



        // statusShapeFile is the last list before the single-valued elements. Its handler
        // arguments are annotated inline, but they follow the same getter, adder and constructor
        // order as the lists above.
        XMLFieldDescriptorImpl statusShapeFile = new XMLFieldDescriptorImpl(StatusShapeFileComplexType.class,"_statusShapeFileList", "statusShapeFile", NodeType.Element);
        statusShapeFile.setHandler(new XmlListFieldHandler<ReportComplexType, StatusShapeFileComplexType>(ReportComplexType::getStatusShapeFile  //Field-getter
                ,ReportComplexType::addStatusShapeFile                                        //Field-setter
                ,StatusShapeFileComplexType::new                                             //new instance of Java object
        ));
        statusShapeFile.setNameSpaceURI("http://www.ixvodex.nl/fews");
        statusShapeFile.setMultivalued(true);
        addFieldDescriptor(statusShapeFile);
        final FieldValidator statusShapeFileValidator = new FieldValidator();
        statusShapeFileValidator.setMinOccurs(0);
        statusShapeFile.setValidator(statusShapeFileValidator);

        // floodScenarioXml is a single nested element. XmlFieldGetterSetterNewInstance receives
        // the getter, the setter and the FloodScenarioXmlComplexType constructor, which supplies
        // the object to fill when the element is read.
        XMLFieldDescriptorImpl floodScenarioXml = new XMLFieldDescriptorImpl(FloodScenarioXmlComplexType.class,"_floodScenarioXml", "floodScenarioXml", NodeType.Element);
        floodScenarioXml.setHandler(new XmlFieldGetterSetterNewInstance(ReportComplexType::getFloodScenarioXml, ReportComplexType::setFloodScenarioXml, FloodScenarioXmlComplexType::new));
        floodScenarioXml.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Not multivalued, so the value goes through the setter into one field instead of being
        // appended to a list.
        floodScenarioXml.setMultivalued(false);
        addFieldDescriptor(floodScenarioXml);
        // A bare FieldValidator adds no occurrence bounds of its own, so this element is not
        // required.
        floodScenarioXml.setValidator(new FieldValidator());

        // forecastModelResultsXml is read into a HyFSModelReportComplexType. Because the type name
        // differs from the element name, look up this class when tracing that element.
        XMLFieldDescriptorImpl forecastModelResultsXml = new XMLFieldDescriptorImpl(HyFSModelReportComplexType.class,"_forecastModelResultsXml", "forecastModelResultsXml", NodeType.Element);
        forecastModelResultsXml.setHandler(new XmlFieldGetterSetterNewInstance(ReportComplexType::getForecastModelResultsXml, ReportComplexType::setForecastModelResultsXml, HyFSModelReportComplexType::new));
        forecastModelResultsXml.setNameSpaceURI("http://www.ixvodex.nl/fews");
        forecastModelResultsXml.setMultivalued(false);
        addFieldDescriptor(forecastModelResultsXml);
        forecastModelResultsXml.setValidator(new FieldValidator());

        // forecastThresholdCrossingXml is the third single nested element, built the same way with
        // its own constructor reference.
        XMLFieldDescriptorImpl forecastThresholdCrossingXml = new XMLFieldDescriptorImpl(ForecastThresholdCrossingXmlComplexType.class,"_forecastThresholdCrossingXml", "forecastThresholdCrossingXml", NodeType.Element);
        forecastThresholdCrossingXml.setHandler(new XmlFieldGetterSetterNewInstance(ReportComplexType::getForecastThresholdCrossingXml, ReportComplexType::setForecastThresholdCrossingXml, ForecastThresholdCrossingXmlComplexType::new));
        forecastThresholdCrossingXml.setNameSpaceURI("http://www.ixvodex.nl/fews");
        forecastThresholdCrossingXml.setMultivalued(false);
        addFieldDescriptor(forecastThresholdCrossingXml);
        forecastThresholdCrossingXml.setValidator(new FieldValidator());

        // template is a single string element in the fews namespace.
        XMLFieldDescriptorImpl template = new XMLFieldDescriptorImpl(String.class, "_template", "template",NodeType.Element);
        // Immutable marks the String value as one that is replaced through setTemplate rather than
        // changed in place.
        template.setImmutable(true);
        template.setHandler(new XmlFieldGetterSetter(ReportComplexType::getTemplate,ReportComplexType::setTemplate));
        template.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // setRequired together with minOccurs 1 makes validation fail when the template element is
        // missing.
        template.setRequired(true);
        template.setMultivalued(false);
        addFieldDescriptor(template);
        final FieldValidator templateValidator = new FieldValidator();
        templateValidator.setMinOccurs(1);
        {//-- local scope
            final StringValidator validator = new StringValidator();
            // At most 255 characters, so a 256-character template fails validation.
            validator.setMaxLength(255);
            // preserve keeps the text exactly as written. Leading or trailing spaces therefore
            // reach the pattern check instead of being trimmed away.
            validator.setWhiteSpace("preserve");
            // The pattern accepts either one non-whitespace character or a value that begins and
            // ends with non-whitespace. Traced: "a" matches the first branch and "report.html"
            // matches the second, while " report.html" and an empty value match neither and are
            // rejected.
            validator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            // The StringValidator is wrapped by the FieldValidator, which adds the occurrence
            // check. The braces only limit the scope of the validator variable.
            templateValidator.setValidator(validator);
        }
        template.setValidator(templateValidator);



        // outputSubDir is optional: it sets neither setRequired nor a minimum occurrence. Its
        // StringValidator only preserves whitespace, with no length limit or pattern, so a
        // space-padded value passes.
        XMLFieldDescriptorImpl outputSubDir = new XMLFieldDescriptorImpl(String.class, "_outputSubDir", "outputSubDir",NodeType.Element);
        outputSubDir.setImmutable(true);
        outputSubDir.setHandler(new XmlFieldGetterSetter(ReportComplexType::getOutputSubDir, ReportComplexType::setOutputSubDir));
        outputSubDir.setNameSpaceURI("http://www.ixvodex.nl/fews" );
        outputSubDir.setMultivalued(false);
        addFieldDescriptor(outputSubDir);
        final FieldValidator outputSubDirValidator = new FieldValidator();
        {//-- local scope
            final StringValidator validator = new StringValidator();
            validator.setWhiteSpace("preserve");
            outputSubDirValidator.setValidator(validator);
        }
        outputSubDir.setValidator(outputSubDirValidator);

        // outputFileName applies the same rules as template: it is required, must occur at least
        // once, holds at most 255 characters, keeps whitespace as written and may not start or end
        // with whitespace.
        XMLFieldDescriptorImpl outputFileName = new XMLFieldDescriptorImpl(String.class, "_outputFileName", "outputFileName",NodeType.Element);
        outputFileName.setImmutable(true);
        outputFileName.setHandler(new XmlFieldGetterSetter(ReportComplexType::getOutputFileName,ReportComplexType::setOutputFileName));
        outputFileName.setNameSpaceURI("http://www.ixvodex.nl/fews");
        outputFileName.setRequired(true);
        outputFileName.setMultivalued(false);
        addFieldDescriptor(outputFileName);
        final FieldValidator outputFileNameValidator = new FieldValidator();
        outputFileNameValidator.setMinOccurs(1);
        {//-- local scope
            final StringValidator validator = new StringValidator();
            validator.setMaxLength(255);
            validator.setWhiteSpace("preserve");
            validator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            outputFileNameValidator.setValidator(validator);
        }
        outputFileName.setValidator(outputFileNameValidator);

        // outputLineSeparator is typed as the LineSeparatorEnumStringType enum rather than String.
        XMLFieldDescriptorImpl outputLineSeparator = new XMLFieldDescriptorImpl(LineSeparatorEnumStringType.class, "_outputLineSeparator", "outputLineSeparator",NodeType.Element);
        // The plain getter/setter handler is built first because the enum handler below wraps it
        // to reach the field.
        XmlFieldGetterSetter outputLineSeparatorGetterSetter = new XmlFieldGetterSetter(ReportComplexType::getOutputLineSeparator,ReportComplexType::setOutputLineSeparator);
        // EnumFieldHandler converts between the element text and LineSeparatorEnumStringType
        // values around the wrapped getter and setter, so ReportComplexType only receives and
        // returns the enum.
        outputLineSeparator.setHandler(new EnumFieldHandler(LineSeparatorEnumStringType.class, outputLineSeparatorGetterSetter));
        outputLineSeparator.setImmutable(true);
        outputLineSeparator.setNameSpaceURI("http://www.ixvodex.nl/fews");
        outputLineSeparator.setMultivalued(false);
        addFieldDescriptor(outputLineSeparator);
        // No inner validator is set, so only default occurrence checks run here, and the element
        // is not marked required.
        outputLineSeparator.setValidator(new FieldValidator());

        // defineLocal is the last element in the sequence, so it is written after
        // outputLineSeparator. Its items share the ReportValueComplexType type with fileResource.
        XMLFieldDescriptorImpl defineLocal = new XMLFieldDescriptorImpl(ReportValueComplexType.class,"_defineLocalList", "defineLocal", NodeType.Element);
        defineLocal.setHandler(new XmlListFieldHandler<ReportComplexType, ReportValueComplexType>(ReportComplexType::getDefineLocal  ,ReportComplexType::addDefineLocal  ,ReportValueComplexType::new   ));
        defineLocal.setNameSpaceURI("http://www.ixvodex.nl/fews");
        defineLocal.setMultivalued(true);
        addFieldDescriptor(defineLocal);
        final FieldValidator defineLocalValidator = new FieldValidator();
        defineLocalValidator.setMinOccurs(0);
        defineLocal.setValidator(defineLocalValidator);
    }

    // Returns null, so this descriptor specifies no access mode.
    public AccessMode getAccessMode() {
        return null;
    }

    // Returns null: no parent class descriptor is chained, so every field Castor sees for
    // ReportComplexType comes from the constructor above.
    public ClassDescriptor getExtends() {
        return null;
    }

    // Returns the identity field, which is null because nothing assigns it.
    public FieldDescriptor getIdentity() {
        return identity;
    }

    // Ties this descriptor to ReportComplexType, the class whose methods every handler above
    // references.
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ReportComplexType.class;
    }

    // Returns nsPrefix, which this class never assigns.
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    // Returns the fews namespace URI held in nsURI.
    public String getNameSpaceURI() {
        return nsURI;
    }

    // The descriptor is its own TypeValidator. Validating a ReportComplexType goes through the
    // FieldValidators attached to the fields above, such as the required template and
    // outputFileName checks.
    public TypeValidator getValidator() {
        return this;
    }

    // Returns ReportComplexType, the element name Castor uses when writing or matching this
    // object.
    public String getXMLName() {
        return xmlName;
    }

}

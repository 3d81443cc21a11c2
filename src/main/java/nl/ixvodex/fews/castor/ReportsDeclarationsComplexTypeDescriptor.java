/*
 * Tells Castor's XML binding how a ReportsDeclarationsComplexType object maps to and from XML
 * elements in the fews namespace. The constructor registers one field descriptor per child
 * element, in the order that a sequence compositor expects. That order is a long run of repeatable
 * format and table lists, then single-valued settings and directory strings, then two choice
 * containers with timeZone, locale and the inputVariable list between them. Each descriptor pairs
 * an element name and a Java field name with a handler built from method references on
 * ReportsDeclarationsComplexType, and with a FieldValidator that holds occurrence and string
 * rules. After construction the marshaller and unmarshaller read the class, namespace, XML name
 * and validator through the overridden getters at the end, and no further state changes.
 */
package nl.ixvodex.fews.castor;

/**
 * Builds on Castor's generic class descriptor, whose field list the constructor fills; the only
 * other state is the three strings and the identity field read by the getters below.
 */
public class ReportsDeclarationsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Never assigned in this class, so getNameSpacePrefix returns null and this descriptor fixes
     * no prefix of its own.
     */
    private java.lang.String nsPrefix;
    /**
     * Namespace reported by getNameSpaceURI for the element itself; each child descriptor repeats
     * the same literal in its own setNameSpaceURI call, so changing the namespace means changing
     * every one of those calls as well as this value.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Element name returned by getXMLName, used when an object of the mapped class is written or
     * matched as an element.
     */
    private java.lang.String xmlName = "ReportsDeclarationsComplexType";
    
    //--------------------------------/
    //- Class/Member Variables        -/
    //--------------------------------/

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    //----------------/
    //- Constructors -/
    //----------------/

    public ReportsDeclarationsComplexTypeDescriptor() {
        super();
        // With a sequence compositor, child elements are expected in the order their descriptors
        // are added below, so moving a block changes the element order this type accepts and
        // writes, not just the layout of the code.
        setCompositorAsSequence();
        // desc is reused for every field after the first; each block must reach its own
        // setValidator call before the next block reassigns desc, or that validator would attach
        // to the following field instead.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler              handler        = null;
        // A fresh FieldValidator is created for every field, so occurrence limits set for one
        // element never leak into another through a shared object.
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;

        //-- defineGlobal
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportValueComplexType.class, "_defineGlobalList", "defineGlobal", org.exolab.castor.xml.NodeType.Element);
        // The handler is built from three references: getDefineGlobal to read the list,
        // addDefineGlobal to append one item, and the ReportValueComplexType no-argument
        // constructor to create an item for each element read.
        descriptor.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportValueComplexType>(ReportsDeclarationsComplexType::getDefineGlobal, ReportsDeclarationsComplexType::addDefineGlobal, ReportValueComplexType::new));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued means each defineGlobal element becomes one more list entry instead of
        // replacing a single value.
        descriptor.setMultivalued(true);
        addFieldDescriptor(descriptor);

        //-- validation code for: defineGlobal
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Min occurs 0 makes the whole list optional, so a document with no defineGlobal element
        // is valid; no setMaxOccurs call is made here or in any later list block.
        fieldValidator.setMinOccurs(0);
        descriptor.setValidator(fieldValidator);

        //-- chartFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ChartFormatComplexType.class, "_chartFormatList", "chartFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ChartFormatComplexType>(ReportsDeclarationsComplexType::getChartFormat, ReportsDeclarationsComplexType::addChartFormat, ChartFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: chartFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- summaryFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportSummaryFormatComplexType.class, "_summaryFormatList", "summaryFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportSummaryFormatComplexType>(ReportsDeclarationsComplexType::getSummaryFormat, ReportsDeclarationsComplexType::addSummaryFormat, ReportSummaryFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: summaryFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- tableFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportTableFormatComplexType.class, "_tableFormatList", "tableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportTableFormatComplexType>(ReportsDeclarationsComplexType::getTableFormat, ReportsDeclarationsComplexType::addTableFormat, ReportTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: tableFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- htmlTableFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportHtmlTableFormatComplexType.class, "_htmlTableFormatList", "htmlTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportHtmlTableFormatComplexType>(ReportsDeclarationsComplexType::getHtmlTableFormat, ReportsDeclarationsComplexType::addHtmlTableFormat, ReportHtmlTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: htmlTableFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- rowPerLocationHtmlTableFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(RowPerLocationHtmlTableComplexType.class, "_rowPerLocationHtmlTableFormatList", "rowPerLocationHtmlTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, RowPerLocationHtmlTableComplexType>(ReportsDeclarationsComplexType::getRowPerLocationHtmlTableFormat, ReportsDeclarationsComplexType::addRowPerLocationHtmlTableFormat, RowPerLocationHtmlTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: rowPerLocationHtmlTableFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- rowPerLocationCsvTableFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(RowPerLocationCsvTableComplexType.class, "_rowPerLocationCsvTableFormatList", "rowPerLocationCsvTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, RowPerLocationCsvTableComplexType>(ReportsDeclarationsComplexType::getRowPerLocationCsvTableFormat, ReportsDeclarationsComplexType::addRowPerLocationCsvTableFormat, RowPerLocationCsvTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: rowPerLocationCsvTableFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- rowPerEventTimeHtmlTableFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(RowPerEventTimeHtmlTableComplexType.class, "_rowPerEventTimeHtmlTableFormatList", "rowPerEventTimeHtmlTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, RowPerEventTimeHtmlTableComplexType>(ReportsDeclarationsComplexType::getRowPerEventTimeHtmlTableFormat, ReportsDeclarationsComplexType::addRowPerEventTimeHtmlTableFormat, RowPerEventTimeHtmlTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: rowPerEventTimeHtmlTableFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- thresholdsCrossingsTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportThresholdsCrossingsTableComplexType.class, "_thresholdsCrossingsTableList", "thresholdsCrossingsTable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportThresholdsCrossingsTableComplexType>(ReportsDeclarationsComplexType::getThresholdsCrossingsTable, ReportsDeclarationsComplexType::addThresholdsCrossingsTable, ReportThresholdsCrossingsTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: thresholdsCrossingsTable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- thresholdCrossingCountsTableFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportThresholdCrossingCountsTableFormatComplexType.class, "_thresholdCrossingCountsTableFormatList", "thresholdCrossingCountsTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportThresholdCrossingCountsTableFormatComplexType>(ReportsDeclarationsComplexType::getThresholdCrossingCountsTableFormat, ReportsDeclarationsComplexType::addThresholdCrossingCountsTableFormat, ReportThresholdCrossingCountsTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: thresholdCrossingCountsTableFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- flagCountsTableFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportFlagCountsTableFormatComplexType.class, "_flagCountsTableFormatList", "flagCountsTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportFlagCountsTableFormatComplexType>(ReportsDeclarationsComplexType::getFlagCountsTableFormat, ReportsDeclarationsComplexType::addFlagCountsTableFormat, ReportFlagCountsTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: flagCountsTableFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- flagSourceCountsTableFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportFlagSourceCountsTableFormatComplexType.class, "_flagSourceCountsTableFormatList", "flagSourceCountsTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportFlagSourceCountsTableFormatComplexType>(ReportsDeclarationsComplexType::getFlagSourceCountsTableFormat, ReportsDeclarationsComplexType::addFlagSourceCountsTableFormat, ReportFlagSourceCountsTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: flagSourceCountsTableFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- ratingCurveTableFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportRatingCurveTableFormatComplexType.class, "_ratingCurveTableFormatList", "ratingCurveTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportRatingCurveTableFormatComplexType>(ReportsDeclarationsComplexType::getRatingCurveTableFormat, ReportsDeclarationsComplexType::addRatingCurveTableFormat, ReportRatingCurveTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: ratingCurveTableFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- ensembleThresholdsTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportEnsembleThresholdsTableComplexType.class, "_ensembleThresholdsTableList", "ensembleThresholdsTable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportEnsembleThresholdsTableComplexType>(ReportsDeclarationsComplexType::getEnsembleThresholdsTable, ReportsDeclarationsComplexType::addEnsembleThresholdsTable, ReportEnsembleThresholdsTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: ensembleThresholdsTable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- maximumStatusTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportMaximumStatusTableComplexType.class, "_maximumStatusTableList", "maximumStatusTable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportMaximumStatusTableComplexType>(ReportsDeclarationsComplexType::getMaximumStatusTable, ReportsDeclarationsComplexType::addMaximumStatusTable, ReportMaximumStatusTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: maximumStatusTable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- mergedPrecipitationTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportMergedPrecipitationTableComplexType.class, "_mergedPrecipitationTableList", "mergedPrecipitationTable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportMergedPrecipitationTableComplexType>(ReportsDeclarationsComplexType::getMergedPrecipitationTable, ReportsDeclarationsComplexType::addMergedPrecipitationTable, ReportMergedPrecipitationTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: mergedPrecipitationTable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- modifierSummariesTableFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportModifierSummariesTableFormatComplexType.class, "_modifierSummariesTableFormatList", "modifierSummariesTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportModifierSummariesTableFormatComplexType>(ReportsDeclarationsComplexType::getModifierSummariesTableFormat, ReportsDeclarationsComplexType::addModifierSummariesTableFormat, ReportModifierSummariesTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: modifierSummariesTableFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- forecastPerformanceTableFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ForecastPerformanceTableFormatComplexType.class, "_forecastPerformanceTableFormatList", "forecastPerformanceTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ForecastPerformanceTableFormatComplexType>(ReportsDeclarationsComplexType::getForecastPerformanceTableFormat, ReportsDeclarationsComplexType::addForecastPerformanceTableFormat, ForecastPerformanceTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: forecastPerformanceTableFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- forecastStatisticsTableFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ForecastStatisticsTableFormatComplexType.class, "_forecastStatisticsTableFormatList", "forecastStatisticsTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ForecastStatisticsTableFormatComplexType>(ReportsDeclarationsComplexType::getForecastStatisticsTableFormat, ReportsDeclarationsComplexType::addForecastStatisticsTableFormat, ForecastStatisticsTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: forecastStatisticsTableFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- statusFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportQueryListFormatComplexType.class, "_statusFormatList", "statusFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportQueryListFormatComplexType>(ReportsDeclarationsComplexType::getStatusFormat, ReportsDeclarationsComplexType::addStatusFormat, ReportQueryListFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: statusFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- systemStatusTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SystemStatusTableComplexType.class, "_systemStatusTableList", "systemStatusTable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, SystemStatusTableComplexType>(ReportsDeclarationsComplexType::getSystemStatusTable, ReportsDeclarationsComplexType::addSystemStatusTable, SystemStatusTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: systemStatusTable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- floodScenarioFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(FloodScenarioFormatComplexType.class, "_floodScenarioFormatList", "floodScenarioFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, FloodScenarioFormatComplexType>(ReportsDeclarationsComplexType::getFloodScenarioFormat, ReportsDeclarationsComplexType::addFloodScenarioFormat, FloodScenarioFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: floodScenarioFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- dateFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportDateFormatComplexType.class, "_dateFormatList", "dateFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportDateFormatComplexType>(ReportsDeclarationsComplexType::getDateFormat, ReportsDeclarationsComplexType::addDateFormat, ReportDateFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: dateFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- numberFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportValueComplexType.class, "_numberFormatList", "numberFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, ReportValueComplexType>(ReportsDeclarationsComplexType::getNumberFormat, ReportsDeclarationsComplexType::addNumberFormat, ReportValueComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: numberFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- units
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.UnitSystemEnumStringType.class, "_units", "units", org.exolab.castor.xml.NodeType.Element);
        // Wraps the getUnits and setUnits references into one accessor object that the enum
        // handler below reads and writes through.
        org.exolab.castor.xml.XmlFieldGetterSetter unitsAccessor = new org.exolab.castor.xml.XmlFieldGetterSetter(ReportsDeclarationsComplexType::getUnits, ReportsDeclarationsComplexType::setUnits);
        // The handler is given the enum class UnitSystemEnumStringType along with the accessor,
        // which it needs to turn element text into an enum value and back.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.UnitSystemEnumStringType.class, unitsAccessor));
        // Marked immutable, so the field value is set as a whole through setUnits rather than
        // changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews"); 
        desc.setMultivalued(false); 
        addFieldDescriptor(desc); 
        
        //-- validation code for: units
        fieldValidator = new org.exolab.castor.xml.FieldValidator();		
        // The validator has no occurrence settings, so units may be left out; being single-valued,
        // it allows no more than one element.
        desc.setValidator(fieldValidator);
        //-- generatePdf
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_generatePdf", "generatePdf", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportsDeclarationsComplexType::getGeneratePdf, ReportsDeclarationsComplexType::setGeneratePdf));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews"); 
        desc.setMultivalued(false); 
        addFieldDescriptor(desc); 
        
        //-- validation code for: generatePdf
        fieldValidator = new org.exolab.castor.xml.FieldValidator();		
        org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // The preserve whitespace rule keeps the text exactly as written: no trimming or
        // collapsing of spaces happens before validation or storage.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        //-- generatePdfCommandLineOptions
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_generatePdfCommandLineOptions", "generatePdfCommandLineOptions", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportsDeclarationsComplexType::getGeneratePdfCommandLineOptions, ReportsDeclarationsComplexType::setGeneratePdfCommandLineOptions));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews"); 
        desc.setMultivalued(false); 
        addFieldDescriptor(desc); 
        
        //-- validation code for: generatePdfCommandLineOptions
        fieldValidator = new org.exolab.castor.xml.FieldValidator();		
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        //-- generateImage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(GenerateImage.class, "_generateImage", "generateImage", org.exolab.castor.xml.NodeType.Element);
        // Single complex child: the NewInstance handler gets GenerateImage::new so that an object
        // can be created when a generateImage element is read and then stored through
        // setGenerateImage.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReportsDeclarationsComplexType::getGenerateImage, ReportsDeclarationsComplexType::setGenerateImage, GenerateImage::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: generateImage
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Empty validator: generateImage is optional and appears at most once.
        desc.setValidator(fieldValidator);

        //-- templateDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_templateDir", "templateDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportsDeclarationsComplexType::getTemplateDir, ReportsDeclarationsComplexType::setTemplateDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews"); 
        desc.setMultivalued(false); 
        addFieldDescriptor(desc); 
        
        //-- validation code for: templateDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();		
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // Values longer than 255 characters fail validation.
        typeValidator.setMaxLength( 255 );
        typeValidator.setWhiteSpace("preserve");
        // The pattern accepts either one non-whitespace character or a value that starts and ends
        // with non-whitespace: "a" and "my templates" pass, while "", " x" and "x " fail; since
        // whitespace is preserved, padding is checked, not stripped.
        typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        //-- reportsRootDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_reportsRootDir", "reportsRootDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportsDeclarationsComplexType::getReportsRootDir, ReportsDeclarationsComplexType::setReportsRootDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews"); 
        // setRequired(true), together with minOccurs 1 below, makes reportsRootDir the only child
        // this descriptor demands; a document without it fails validation.
        desc.setRequired(true); 
        desc.setMultivalued(false); 
        addFieldDescriptor(desc); 
        
        //-- validation code for: reportsRootDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();		
        fieldValidator.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMaxLength( 255 );
        typeValidator.setWhiteSpace("preserve");
        // Same anchored pattern as templateDir, so a value such as " /data" with a leading space
        // is rejected rather than trimmed.
        typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        //-- reportsRootSubDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_reportsRootSubDir", "reportsRootSubDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportsDeclarationsComplexType::getReportsRootSubDir, ReportsDeclarationsComplexType::setReportsRootSubDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews"); 
        desc.setMultivalued(false); 
        addFieldDescriptor(desc); 
        
        //-- validation code for: reportsRootSubDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();		
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        //-- reportsDeclarationsComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportsDeclarationsComplexTypeChoice.class, "_reportsDeclarationsComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The choice object is created with its constructor reference when one of its members is
        // met, and stored through setReportsDeclarationsComplexTypeChoice.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReportsDeclarationsComplexType::getReportsDeclarationsComplexTypeChoice, ReportsDeclarationsComplexType::setReportsDeclarationsComplexTypeChoice, ReportsDeclarationsComplexTypeChoice::new));
        // As a container the field has no element of its own: its members appear directly inside
        // this element, at this point in the sequence.
        desc.setContainer(true);
        // The members of the choice and their rules are described by
        // ReportsDeclarationsComplexTypeChoiceDescriptor, so changes to the choice content belong
        // there.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ReportsDeclarationsComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: reportsDeclarationsComplexTypeChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- timeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeZoneComplexType.class, "_timeZone", "timeZone", org.exolab.castor.xml.NodeType.Element);
        // timeZone and locale come next, each an optional single complex element created through
        // its constructor reference when the element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReportsDeclarationsComplexType::getTimeZone, ReportsDeclarationsComplexType::setTimeZone, TimeZoneComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: timeZone
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- locale
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(LocaleComplexType.class, "_locale", "locale", org.exolab.castor.xml.NodeType.Element);
        // The locale object is created with LocaleComplexType::new and stored through setLocale;
        // it sits between timeZone and the inputVariable list in the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReportsDeclarationsComplexType::getLocale, ReportsDeclarationsComplexType::setLocale, LocaleComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: locale
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(VariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // inputVariable is the only list placed after the choice group, so its elements must
        // follow timeZone and locale and come before any member of the second choice.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportsDeclarationsComplexType, VariableComplexType>(ReportsDeclarationsComplexType::getInputVariable, ReportsDeclarationsComplexType::addInputVariable, VariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: inputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Optional like the other lists: zero inputVariable elements is valid.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- reportsDeclarationsComplexTypeChoice2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportsDeclarationsComplexTypeChoice2.class, "_reportsDeclarationsComplexTypeChoice2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReportsDeclarationsComplexType::getReportsDeclarationsComplexTypeChoice2, ReportsDeclarationsComplexType::setReportsDeclarationsComplexTypeChoice2, ReportsDeclarationsComplexTypeChoice2::new));
        desc.setContainer(true);
        // Members of this choice are read and written through the nested descriptor; without it,
        // the container would have no child elements to match.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ReportsDeclarationsComplexTypeChoice2Descriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: reportsDeclarationsComplexTypeChoice2
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    /**
     * Returns null: the descriptor has no parent class descriptor, so every field comes from the
     * list built in the constructor.
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return null;
    }

    /**
     * Returns the identity field, which this class never assigns, so the result is null.
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    }

    /**
     * Names the Java class this descriptor maps; Castor creates and fills instances of this class
     * when reading the element.
     */
    @Override
	public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.ReportsDeclarationsComplexType.class;
    }

    /**
     * Returns nsPrefix, which is null because it is never set.
     */
    @Override
	public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    /**
     * Returns the namespace held in nsURI.
     */
    @Override
	public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * Returns the descriptor itself as its type validator, so validating an instance goes through
     * this descriptor and the field validators attached in the constructor.
     */
    @Override
	public org.exolab.castor.xml.TypeValidator getValidator()
    {
        return this;
    }

    /**
     * Returns xmlName as the element name of the mapped class.
     */
    @Override
	public java.lang.String getXMLName()
    {
        return xmlName;
    }

}

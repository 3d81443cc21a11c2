/*
 * Describes to the Castor XML framework how a ReportsDeclarationsComplexType object maps onto an
 * XML element in the fews namespace, so configuration can be unmarshalled into that object and
 * marshalled back. The constructor builds one field descriptor per child element and adds them in
 * sequence order. Each descriptor gets a handler made from method references on
 * ReportsDeclarationsComplexType and a FieldValidator that carries its occurrence and value rules.
 * Most children are optional, repeatable report-format lists; a few are single values, and
 * reportsRootDir is the only required one. A container descriptor pulls in the elements of a
 * choice group that is held in a separate object, and the getters at the end answer the
 * framework's class-level questions.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.UnitSystemEnumStringType;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * XML class descriptor for ReportsDeclarationsComplexType.
 */
public class ReportsDeclarationsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Namespace prefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Namespace URI.
     */
    private java.lang.String nsURI;

    /**
     * XML element name.
     */
    private java.lang.String xmlName;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public ReportsDeclarationsComplexTypeDescriptor() {
        // super() sets up the base descriptor with empty field tables. The rest of the constructor
        // fills them, so an instance is complete as soon as it is constructed and needs no further
        // setup call.
        super();
        // This is the namespace of the described element. Every child element descriptor below
        // repeats the same URI, so an element with a matching local name in another namespace does
        // not match any of these fields.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ReportsDeclarationsComplexType";
        // Declares the children as an XML sequence. The order in which descriptors are added below
        // is therefore the order in which their elements are expected, and moving a block changes
        // the document order that is accepted.
        setCompositorAsSequence();
        // desc and fieldValidator are reused for every field. Each block reassigns desc, registers
        // it, and then attaches a fresh validator to it. setValidator must stay after its own
        // reassignment and before the next one, otherwise a rule lands on the wrong field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl    desc           = null;
        org.exolab.castor.xml.FieldValidator                 fieldValidator = null;


        //-- _defineGlobalList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportValueComplexType.class, "_defineGlobalList", "defineGlobal", org.exolab.castor.xml.NodeType.Element);
        // The handler is built from three method references: the list getter, the add method for
        // each defineGlobal item read, and the ReportValueComplexType constructor, which supplies
        // a new item for each element. The class passed to the descriptor must match the type that
        // the constructor reference produces.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getDefineGlobal,
                ReportsDeclarationsComplexType::addDefineGlobal, ReportValueComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets the element repeat. Each further defineGlobal element becomes another
        // list entry instead of replacing the previous value.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _defineGlobalList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          // minOccurs 0 makes the list optional. No maximum is set, so any number of defineGlobal
          // elements passes validation, including none.
          fieldValidator.setMinOccurs(0);
        }
        // The validator can be attached after addFieldDescriptor because desc is the same object
        // that was just registered.
        desc.setValidator(fieldValidator);
        //-- _chartFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartFormatComplexType.class, "_chartFormatList", "chartFormat", org.exolab.castor.xml.NodeType.Element);
        // chartFormat uses the same list pattern as defineGlobal: its own getter/adder pair and a
        // ChartFormatComplexType factory. It is optional and repeatable.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getChartFormat,
                ReportsDeclarationsComplexType::addChartFormat, ChartFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _chartFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _summaryFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportSummaryFormatComplexType.class, "_summaryFormatList", "summaryFormat", org.exolab.castor.xml.NodeType.Element);
        // summaryFormat items are created as ReportSummaryFormatComplexType and passed one by one
        // to addSummaryFormat.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getSummaryFormat,
                ReportsDeclarationsComplexType::addSummaryFormat, ReportSummaryFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _summaryFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _tableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportTableFormatComplexType.class, "_tableFormatList", "tableFormat", org.exolab.castor.xml.NodeType.Element);
        // tableFormat and the htmlTableFormat list after it each have their own Java type and
        // getter/adder pair, so the two lists never mix entries.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getTableFormat,
                ReportsDeclarationsComplexType::addTableFormat, ReportTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _tableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _htmlTableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportHtmlTableFormatComplexType.class, "_htmlTableFormatList", "htmlTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getHtmlTableFormat,
                ReportsDeclarationsComplexType::addHtmlTableFormat, ReportHtmlTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _htmlTableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _rowPerLocationHtmlTableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType.class, "_rowPerLocationHtmlTableFormatList", "rowPerLocationHtmlTableFormat", org.exolab.castor.xml.NodeType.Element);
        // The rowPerLocationHtmlTableFormat element maps to RowPerLocationHtmlTableComplexType.
        // The descriptor class, the factory and the parameter of the adder must all name this same
        // type.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getRowPerLocationHtmlTableFormat,
                ReportsDeclarationsComplexType::addRowPerLocationHtmlTableFormat,
                RowPerLocationHtmlTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _rowPerLocationHtmlTableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _rowPerLocationCsvTableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexType.class, "_rowPerLocationCsvTableFormatList", "rowPerLocationCsvTableFormat", org.exolab.castor.xml.NodeType.Element);
        // The CSV variant is kept in a separate list from the HTML one above, each with its own
        // element name and handler.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getRowPerLocationCsvTableFormat,
                ReportsDeclarationsComplexType::addRowPerLocationCsvTableFormat, RowPerLocationCsvTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _rowPerLocationCsvTableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _rowPerEventTimeHtmlTableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RowPerEventTimeHtmlTableComplexType.class, "_rowPerEventTimeHtmlTableFormatList", "rowPerEventTimeHtmlTableFormat", org.exolab.castor.xml.NodeType.Element);
        // rowPerEventTimeHtmlTableFormat is an optional, repeatable list whose items are built by
        // the RowPerEventTimeHtmlTableComplexType constructor.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getRowPerEventTimeHtmlTableFormat,
                ReportsDeclarationsComplexType::addRowPerEventTimeHtmlTableFormat,
                RowPerEventTimeHtmlTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _rowPerEventTimeHtmlTableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _thresholdsCrossingsTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportThresholdsCrossingsTableComplexType.class, "_thresholdsCrossingsTableList", "thresholdsCrossingsTable", org.exolab.castor.xml.NodeType.Element);
        // The element name thresholdsCrossingsTable has no "Format" suffix, but it is mapped the
        // same way as the format lists: an optional, repeatable list.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getThresholdsCrossingsTable,
                ReportsDeclarationsComplexType::addThresholdsCrossingsTable,
                ReportThresholdsCrossingsTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _thresholdsCrossingsTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _thresholdCrossingCountsTableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportThresholdCrossingCountsTableFormatComplexType.class, "_thresholdCrossingCountsTableFormatList", "thresholdCrossingCountsTableFormat", org.exolab.castor.xml.NodeType.Element);
        // thresholdCrossingCountsTableFormat items go to addThresholdCrossingCountsTableFormat in
        // the order the elements appear in the document.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getThresholdCrossingCountsTableFormat,
                ReportsDeclarationsComplexType::addThresholdCrossingCountsTableFormat,
                ReportThresholdCrossingCountsTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _thresholdCrossingCountsTableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _flagCountsTableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportFlagCountsTableFormatComplexType.class, "_flagCountsTableFormatList", "flagCountsTableFormat", org.exolab.castor.xml.NodeType.Element);
        // flagCountsTableFormat and the flagSourceCountsTableFormat list after it are separate
        // lists with distinct item types.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getFlagCountsTableFormat,
                ReportsDeclarationsComplexType::addFlagCountsTableFormat, ReportFlagCountsTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _flagCountsTableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _flagSourceCountsTableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportFlagSourceCountsTableFormatComplexType.class, "_flagSourceCountsTableFormatList", "flagSourceCountsTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getFlagSourceCountsTableFormat,
                ReportsDeclarationsComplexType::addFlagSourceCountsTableFormat,
                ReportFlagSourceCountsTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _flagSourceCountsTableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _ratingCurveTableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportRatingCurveTableFormatComplexType.class, "_ratingCurveTableFormatList", "ratingCurveTableFormat", org.exolab.castor.xml.NodeType.Element);
        // ratingCurveTableFormat is an optional, repeatable list of
        // ReportRatingCurveTableFormatComplexType items.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getRatingCurveTableFormat,
                ReportsDeclarationsComplexType::addRatingCurveTableFormat, ReportRatingCurveTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _ratingCurveTableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _ensembleThresholdsTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableComplexType.class, "_ensembleThresholdsTableList", "ensembleThresholdsTable", org.exolab.castor.xml.NodeType.Element);
        // ensembleThresholdsTable, maximumStatusTable and mergedPrecipitationTable below all
        // follow the optional list pattern with their own item types.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getEnsembleThresholdsTable,
                ReportsDeclarationsComplexType::addEnsembleThresholdsTable,
                ReportEnsembleThresholdsTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _ensembleThresholdsTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _maximumStatusTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType.class, "_maximumStatusTableList", "maximumStatusTable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getMaximumStatusTable,
                ReportsDeclarationsComplexType::addMaximumStatusTable, ReportMaximumStatusTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _maximumStatusTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _mergedPrecipitationTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportMergedPrecipitationTableComplexType.class, "_mergedPrecipitationTableList", "mergedPrecipitationTable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getMergedPrecipitationTable,
                ReportsDeclarationsComplexType::addMergedPrecipitationTable,
                ReportMergedPrecipitationTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _mergedPrecipitationTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _modifierSummariesTableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportModifierSummariesTableFormatComplexType.class, "_modifierSummariesTableFormatList", "modifierSummariesTableFormat", org.exolab.castor.xml.NodeType.Element);
        // modifierSummariesTableFormat items are built by the
        // ReportModifierSummariesTableFormatComplexType constructor.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getModifierSummariesTableFormat,
                ReportsDeclarationsComplexType::addModifierSummariesTableFormat,
                ReportModifierSummariesTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _modifierSummariesTableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _forecastPerformanceTableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastPerformanceTableFormatComplexType.class, "_forecastPerformanceTableFormatList", "forecastPerformanceTableFormat", org.exolab.castor.xml.NodeType.Element);
        // The forecastPerformanceTableFormat and forecastStatisticsTableFormat lists use different
        // Java types and separate getter/adder pairs.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getForecastPerformanceTableFormat,
                ReportsDeclarationsComplexType::addForecastPerformanceTableFormat,
                ForecastPerformanceTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _forecastPerformanceTableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _forecastStatisticsTableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastStatisticsTableFormatComplexType.class, "_forecastStatisticsTableFormatList", "forecastStatisticsTableFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getForecastStatisticsTableFormat,
                ReportsDeclarationsComplexType::addForecastStatisticsTableFormat,
                ForecastStatisticsTableFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _forecastStatisticsTableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _statusFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportQueryListFormatComplexType.class, "_statusFormatList", "statusFormat", org.exolab.castor.xml.NodeType.Element);
        // The statusFormat element is read into ReportQueryListFormatComplexType. The element name
        // and the Java type differ, and this descriptor is the place that pairs them.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getStatusFormat,
                ReportsDeclarationsComplexType::addStatusFormat, ReportQueryListFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _statusFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _systemStatusTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SystemStatusTableComplexType.class, "_systemStatusTableList", "systemStatusTable", org.exolab.castor.xml.NodeType.Element);
        // systemStatusTable is an optional, repeatable list of SystemStatusTableComplexType items.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getSystemStatusTable,
                ReportsDeclarationsComplexType::addSystemStatusTable, SystemStatusTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _systemStatusTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _dateFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportDateFormatComplexType.class, "_dateFormatList", "dateFormat", org.exolab.castor.xml.NodeType.Element);
        // dateFormat items are ReportDateFormatComplexType objects added through addDateFormat.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getDateFormat,
                ReportsDeclarationsComplexType::addDateFormat, ReportDateFormatComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _dateFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _numberFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportValueComplexType.class, "_numberFormatList", "numberFormat", org.exolab.castor.xml.NodeType.Element);
        // numberFormat uses ReportValueComplexType, the same Java type as defineGlobal. The two
        // lists stay separate because each has its own element name and getter/adder pair. For
        // example, a numberFormat element is only passed to addNumberFormat and never to
        // addDefineGlobal.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getNumberFormat,
                ReportsDeclarationsComplexType::addNumberFormat, ReportValueComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _numberFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _units
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.UnitSystemEnumStringType.class, "_units", "units", org.exolab.castor.xml.NodeType.Element);
        // Plain getter/setter pair for the single units value. On its own it moves the
        // UnitSystemEnumStringType object and does no text conversion.
        XmlFieldGetterSetter unitsHandler = new XmlFieldGetterSetter(ReportsDeclarationsComplexType::getUnits,
                ReportsDeclarationsComplexType::setUnits);
        // EnumFieldHandler wraps that pair together with the UnitSystemEnumStringType class. The
        // element text is converted to that enum type before it reaches setUnits, and from it
        // after getUnits.
        desc.setHandler(new EnumFieldHandler(UnitSystemEnumStringType.class, unitsHandler));
        // Immutable means the value is built whole from the element text and then set, rather than
        // created empty and filled field by field.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one units element maps onto the one units value.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _units
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This validator adds no occurrence or type rule, so units may be absent. Its text is
        // checked only through the enum conversion.
        desc.setValidator(fieldValidator);
        //-- _generatePdf
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_generatePdf", "generatePdf", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so presence is tracked separately. The handler also
        // gets hasGeneratePdf and deleteGeneratePdf, which lets an absent generatePdf element be
        // told apart from an explicit false.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ReportsDeclarationsComplexType::getGeneratePdf,
                ReportsDeclarationsComplexType::hasGeneratePdf, ReportsDeclarationsComplexType::setGeneratePdf,
                ReportsDeclarationsComplexType::deleteGeneratePdf));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _generatePdf
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.BooleanValidator typeValidator;
          // The text of generatePdf is checked as an XML boolean value.
          typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _generateImage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GenerateImage.class, "_generateImage", "generateImage", org.exolab.castor.xml.NodeType.Element);
        // generateImage is a nested object. The handler gets the getter, the setter and the
        // GenerateImage constructor, which supplies a new instance to be filled from the element's
        // content.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ReportsDeclarationsComplexType::getGenerateImage,
                ReportsDeclarationsComplexType::setGenerateImage, GenerateImage::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _generateImage
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No rule is set for generateImage, so it is optional and single-valued.
        desc.setValidator(fieldValidator);
        //-- _templateDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_templateDir", "templateDir", org.exolab.castor.xml.NodeType.Element);
        // templateDir is an immutable string, set as one value through setTemplateDir.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportsDeclarationsComplexType::getTemplateDir,
                ReportsDeclarationsComplexType::setTemplateDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _templateDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // templateDir may be at most 255 characters long.
            typeValidator.setMaxLength(255);
            // "preserve" means whitespace is not normalised before the checks. Leading or trailing
            // spaces stay in the value and then fail the pattern below, instead of being trimmed
            // away.
            typeValidator.setWhiteSpace("preserve");
            // The value must be a single non-whitespace character, or must start and end with
            // non-whitespace. "a" and "reports/in" pass; " a", "a " and the empty string fail.
            // Inner spaces, as in "my dir", are allowed.
            typeValidator.setPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _reportsRootDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_reportsRootDir", "reportsRootDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportsDeclarationsComplexType::getReportsRootDir,
                ReportsDeclarationsComplexType::setReportsRootDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, together with minOccurs 1 below, makes a document without reportsRootDir fail
        // validation. It is the only child of this type with that rule.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _reportsRootDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          // Combined with single-valued, this means exactly one reportsRootDir element.
          fieldValidator.setMinOccurs(1);
            // Same rules as templateDir: at most 255 characters, whitespace preserved, and no
            // whitespace at either end.
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.setPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _reportsRootSubDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_reportsRootSubDir", "reportsRootSubDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportsDeclarationsComplexType::getReportsRootSubDir,
                ReportsDeclarationsComplexType::setReportsRootSubDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _reportsRootSubDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // reportsRootSubDir only preserves whitespace. With no length or pattern rule, an
            // empty string or a value with edge spaces is accepted, unlike templateDir and
            // reportsRootDir.
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _reportsDeclarationsComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportsDeclarationsComplexTypeChoice.class, "_reportsDeclarationsComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The handler holds the single choice object. The ReportsDeclarationsComplexTypeChoice
        // constructor supplies a new one when one of its elements is read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ReportsDeclarationsComplexType::getReportsDeclarationsComplexTypeChoice,
                ReportsDeclarationsComplexType::setReportsDeclarationsComplexTypeChoice,
                ReportsDeclarationsComplexTypeChoice::new));
        // Container means the choice object has no element of its own; the elements of its fields
        // appear directly inside this element. That is why the XML name given for this field is
        // never matched or written, and why no namespace is set on it.
        desc.setContainer(true);
        // The choice's own descriptor lists its alternative elements and their rules. The
        // container relies on it to map the content it holds.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ReportsDeclarationsComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _reportsDeclarationsComplexTypeChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No rule is set at this level; the alternatives are described by the choice descriptor
        // attached above.
        desc.setValidator(fieldValidator);
        //-- _timeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeZoneComplexType.class, "_timeZone", "timeZone", org.exolab.castor.xml.NodeType.Element);
        // timeZone is an optional nested object created through the TimeZoneComplexType
        // constructor and set with setTimeZone.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ReportsDeclarationsComplexType::getTimeZone,
                ReportsDeclarationsComplexType::setTimeZone, TimeZoneComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _timeZone
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _locale
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocaleComplexType.class, "_locale", "locale", org.exolab.castor.xml.NodeType.Element);
        // locale is an optional nested object created through the LocaleComplexType constructor
        // and set with setLocale.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ReportsDeclarationsComplexType::getLocale,
                ReportsDeclarationsComplexType::setLocale, LocaleComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _locale
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _inputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // inputVariable is the last element in the sequence, after timeZone and locale. It is an
        // optional, repeatable list of VariableComplexType items.
        desc.setHandler(new XmlListFieldHandler(ReportsDeclarationsComplexType::getInputVariable,
                ReportsDeclarationsComplexType::addInputVariable, VariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _inputVariableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ReportsDeclarationsComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returns no access mode; none is declared for this type.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No parent descriptor: all fields of the described type are listed in this descriptor,
        // and none are inherited through a base descriptor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // No step in this class assigns identity, so this returns null and the type has no
        // identity field.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to ReportsDeclarationsComplexType. All the method references in the
        // handlers above operate on that class, so it and this return value must agree.
        return nl.ixvodex.fews.castor.ReportsDeclarationsComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so this returns null and no particular prefix
        // is requested when marshalling.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the URI set in the constructor, the same one given to every child element
        // descriptor.
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own validator. The base XMLClassDescriptorImpl is a
        // TypeValidator that applies the field validators registered in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Returns the type name set in the constructor.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}

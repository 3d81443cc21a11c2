/*
 * Describes to the Castor XML framework how a ReportComplexType object maps to and from XML. The
 * constructor builds one field descriptor per attribute or child element, pairs it with method
 * references on ReportComplexType and with a FieldValidator, and registers it with
 * addFieldDescriptor. Four boolean attributes come first, then optional repeatable element lists,
 * three single child objects, the string and enum elements, and a final list. Since the compositor
 * is a sequence, the registration order of element descriptors is the order those elements are
 * expected in. The getters at the end report the fixed class, name and namespace, and getValidator
 * returns this descriptor so the registered field validators check whole objects.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LineSeparatorEnumStringType;

/**
 * Class ReportComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ReportComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Assigned once in the constructor and returned by getNameSpaceURI. The same literal is
     * repeated in every element's setNameSpaceURI call below, so changing the namespace means
     * changing each of those copies as well.
     */
    private java.lang.String nsURI;

    /**
     * The type name this descriptor reports through getXMLName. It is set in the constructor and
     * not changed afterwards.
     */
    private java.lang.String xmlName;

    /**
     * Nothing in this class assigns this field, so it stays null and getIdentity reports that no
     * field serves as the identity of a ReportComplexType.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportComplexTypeDescriptor() {
        // Initialises the base descriptor, whose field lists are filled by every
        // addFieldDescriptor call that follows, so it must run before any field is registered.
        super();
        // Element descriptors below reuse this same namespace, so child elements are expected in
        // the same namespace as the report type itself.
        nsURI = "http://www.ixvodex.nl/fews";
        // Name of the schema type being described, not of a concrete element that uses it.
        xmlName = "ReportComplexType";
        
        //-- set grouping compositor
        setCompositorAsSequence();
        // These three locals are reused for every field. Each block overwrites desc and
        // fieldValidator, so a field's validator must be attached with desc.setValidator before
        // desc is reassigned, or it would end up on the next field. handler is only used by the
        // three single child object fields further down.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;
        //-- initialize attribute descriptors
        
        //-- _scrubFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_scrubFolder", "scrubFolder", org.exolab.castor.xml.NodeType.Attribute);
        // A primitive boolean cannot be null, so the handler is given the has and delete accessors
        // next to the getter and setter; they are the only way to see or clear whether scrubFolder
        // was given at all.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ReportComplexType::getScrubFolder,
                ReportComplexType::hasScrubFolder,
                ReportComplexType::setScrubFolder,
                ReportComplexType::deleteScrubFolder
        ));
        // The attribute descriptors get no setNameSpaceURI call, unlike the element descriptors
        // further down.
        addFieldDescriptor(desc);
        
        //-- validation code for: _scrubFolder
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Each boolean attribute gets its own BooleanValidator. The names typeValidator,
        // typeValidator2 and so on differ because all four sit in the constructor's top-level
        // scope, where Java forbids declaring the same local twice.
        org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator);
        // Attaching the validator after addFieldDescriptor still works because desc is the same
        // object that was just registered, not a copy.
        desc.setValidator(fieldValidator);
        //-- _sameAxesScale
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_sameAxesScale", "sameAxesScale", org.exolab.castor.xml.NodeType.Attribute);
        // Same four-accessor pattern as scrubFolder, bound to the sameAxesScale accessors so the
        // unset state of this primitive can be told apart from false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ReportComplexType::getSameAxesScale,
                ReportComplexType::hasSameAxesScale,
                ReportComplexType::setSameAxesScale,
                ReportComplexType::deleteSameAxesScale
        ));
        // Registered second, right after scrubFolder.
        addFieldDescriptor(desc);
        
        //-- validation code for: _sameAxesScale
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A new validator instance, not a reuse of typeValidator, so each attribute's validation
        // can be changed on its own.
        org.exolab.castor.xml.validators.BooleanValidator typeValidator2 = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator2);
        desc.setValidator(fieldValidator);
        //-- _singleLocation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_singleLocation", "singleLocation", org.exolab.castor.xml.NodeType.Attribute);
        // Same pattern again for singleLocation: get, has, set and delete accessors of
        // ReportComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ReportComplexType::getSingleLocation,
                ReportComplexType::hasSingleLocation,
                ReportComplexType::setSingleLocation,
                ReportComplexType::deleteSingleLocation
        ));
        // Third boolean attribute registered.
        addFieldDescriptor(desc);
        
        //-- validation code for: _singleLocation
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // typeValidator3 follows the same numbering rule as the two before it.
        org.exolab.castor.xml.validators.BooleanValidator typeValidator3 = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator3);
        // Completes singleLocation before desc is reused for the next attribute.
        desc.setValidator(fieldValidator);
        //-- _omitLocationIdInOutputFileName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_omitLocationIdInOutputFileName", "omitLocationIdInOutputFileName", org.exolab.castor.xml.NodeType.Attribute);
        // Fourth and last boolean attribute, using the same four-accessor handler as the other
        // three.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ReportComplexType::getOmitLocationIdInOutputFileName,
                ReportComplexType::hasOmitLocationIdInOutputFileName,
                ReportComplexType::setOmitLocationIdInOutputFileName,
                ReportComplexType::deleteOmitLocationIdInOutputFileName
        ));
        // Element descriptors follow; from here on the registration order is the sequence order.
        addFieldDescriptor(desc);
        
        //-- validation code for: _omitLocationIdInOutputFileName
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.BooleanValidator typeValidator4 = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator4);
        // Completes the attribute part of the descriptor; every later field is an element.
        desc.setValidator(fieldValidator);
        //-- _reportComplexTypeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportComplexTypeChoice.class, "_reportComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Get returns the whole list for marshalling, add appends one item while unmarshalling,
        // and the constructor reference creates each empty ReportComplexTypeChoice before it is
        // filled.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getReportComplexTypeChoice,
                ReportComplexType::addReportComplexTypeChoice,
                ReportComplexTypeChoice::new
        ));
        // As a container, the members of each ReportComplexTypeChoice appear directly inside the
        // report element, with no wrapping element of their own.
        desc.setContainer(true);
        // The nested descriptor tells Castor which elements belong to the choice group. A
        // container has no element name of its own, so this descriptor is what maps its members.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ReportComplexTypeChoiceDescriptor());
        // Each time a member of the choice group is met, a new choice object is created and added,
        // so the list keeps one entry per occurrence.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _reportComplexTypeChoiceList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // With minOccurs 0 and no maximum set, a report may contain none or any number of
            // these choice groups.
            fieldValidator.setMinOccurs(0);
        }
        // The same desc that was registered above, so this validator applies to the choice list.
        desc.setValidator(fieldValidator);
        //-- _reportComplexTypeChoice2List
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportComplexTypeChoice2.class, "_reportComplexTypeChoice2List", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getReportComplexTypeChoice2,
                ReportComplexType::addReportComplexTypeChoice2,
                ReportComplexTypeChoice2::new
        ));
        // Container again, so the members of ReportComplexTypeChoice2 sit directly inside the
        // report element.
        desc.setContainer(true);
        // Supplies the member mapping of the second choice group.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ReportComplexTypeChoice2Descriptor());
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _reportComplexTypeChoice2List
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Optional and unbounded, like the first choice list.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _reportComplexTypeChoice3List
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportComplexTypeChoice3.class, "_reportComplexTypeChoice3List", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Third choice group; the getter, the add method and the constructor reference all refer
        // to ReportComplexTypeChoice3.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getReportComplexTypeChoice3,
                ReportComplexType::addReportComplexTypeChoice3,
                ReportComplexTypeChoice3::new
        ));
        desc.setContainer(true);
        // Supplies the member mapping of the third choice group.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ReportComplexTypeChoice3Descriptor());
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _reportComplexTypeChoice3List
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Zero occurrences are allowed here as well.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _inputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // First plain element list. Unmarshalling creates a VariableComplexType per inputVariable
        // element, fills it and passes it to addInputVariable; marshalling writes each entry of
        // getInputVariable in list order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getInputVariable,
                ReportComplexType::addInputVariable,
                VariableComplexType::new
        ));
        // Setting the namespace on the element makes inputVariable match only when it is in the
        // same namespace as the report, unlike the container lists above, which have no element of
        // their own.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so repeated inputVariable elements are collected in one list rather than
        // overwriting each other.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _inputVariableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // inputVariable may be absent; an empty list passes validation.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _fileResourceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportValueComplexType.class, "_fileResourceList", "fileResource", org.exolab.castor.xml.NodeType.Element);
        // ReportValueComplexType is also used by the defineLocal list at the end. The element
        // name, not the class, decides which list an item goes to, so each list is written back
        // under its own name.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getFileResource,
                ReportComplexType::addFileResource,
                ReportValueComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _fileResourceList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // fileResource is optional and has no upper bound here.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _chartList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartReportChartComplexType.class, "_chartList", "chart", org.exolab.castor.xml.NodeType.Element);
        // Each chart element becomes a new ChartReportChartComplexType that is appended through
        // addChart.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getChart,
                ReportComplexType::addChart,
                ChartReportChartComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _chartList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // A report without chart elements is valid.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _displayChartList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportDisplayChartComplexType.class, "_displayChartList", "displayChart", org.exolab.castor.xml.NodeType.Element);
        // displayChart items use their own type, ReportDisplayChartComplexType, and their own
        // list.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getDisplayChart,
                ReportComplexType::addDisplayChart,
                ReportDisplayChartComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _displayChartList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _ratingCurveChartList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RatingCurveChartComplexType.class, "_ratingCurveChartList", "ratingCurveChart", org.exolab.castor.xml.NodeType.Element);
        // ratingCurveChart uses the same get, add and constructor pattern as the other lists.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getRatingCurveChart,
                ReportComplexType::addRatingCurveChart,
                RatingCurveChartComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _ratingCurveChartList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _summaryList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportSummaryInstanceComplexType.class, "_summaryList", "summary", org.exolab.castor.xml.NodeType.Element);
        // Each summary element creates a ReportSummaryInstanceComplexType that is appended through
        // addSummary.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getSummary,
                ReportComplexType::addSummary,
                ReportSummaryInstanceComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _summaryList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _tableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportTableInstanceComplexType.class, "_tableList", "table", org.exolab.castor.xml.NodeType.Element);
        // ReportTableInstanceComplexType backs six lists: table, htmlTable,
        // thresholdsCrossingsTable, thresholdCrossingCountsTable, maximumStatusTable and
        // mergedPrecipitationTable. A table is routed to its list only by its element name, so
        // renaming an element here moves items between lists.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getTable,
                ReportComplexType::addTable,
                ReportTableInstanceComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _tableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _htmlTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportTableInstanceComplexType.class, "_htmlTableList", "htmlTable", org.exolab.castor.xml.NodeType.Element);
        // Same item type as table, but stored through getHtmlTable and addHtmlTable, so html
        // tables stay separate from plain ones.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getHtmlTable,
                ReportComplexType::addHtmlTable,
                ReportTableInstanceComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _htmlTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _hwLwHtmlTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportHwLwTableInstanceComplexType.class, "_hwLwHtmlTableList", "hwLwHtmlTable", org.exolab.castor.xml.NodeType.Element);
        // hwLwHtmlTable has its own item type, ReportHwLwTableInstanceComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getHwLwHtmlTable,
                ReportComplexType::addHwLwHtmlTable,
                ReportHwLwTableInstanceComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _hwLwHtmlTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _ratingCurveTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportRatingCurveTableInstanceComplexType.class, "_ratingCurveTableList", "ratingCurveTable", org.exolab.castor.xml.NodeType.Element);
        // Each ratingCurveTable element creates a ReportRatingCurveTableInstanceComplexType that
        // is appended through addRatingCurveTable.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getRatingCurveTable,
                ReportComplexType::addRatingCurveTable,
                ReportRatingCurveTableInstanceComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _ratingCurveTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _rowPerLocationHtmlTableGroupList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RowPerLocationHtmlTableGroup.class, "_rowPerLocationHtmlTableGroupList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getRowPerLocationHtmlTableGroup,
                ReportComplexType::addRowPerLocationHtmlTableGroup,
                RowPerLocationHtmlTableGroup::new
        ));
        // Container: the members of each RowPerLocationHtmlTableGroup appear inline in the report
        // element.
        desc.setContainer(true);
        // Supplies the member mapping, since the container has no element name of its own.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RowPerLocationHtmlTableGroupDescriptor());
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _rowPerLocationHtmlTableGroupList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _rowPerLocationCsvTableGroupList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RowPerLocationCsvTableGroup.class, "_rowPerLocationCsvTableGroupList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The CSV counterpart of the group above, built the same way with its own class and
        // descriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getRowPerLocationCsvTableGroup,
                ReportComplexType::addRowPerLocationCsvTableGroup,
                RowPerLocationCsvTableGroup::new
        ));
        desc.setContainer(true);
        // Supplies the member mapping of the CSV table group.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RowPerLocationCsvTableGroupDescriptor());
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _rowPerLocationCsvTableGroupList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _rowPerEventTimeHtmlTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RowPerEventTimeHtmlTableInstanceComplexType.class, "_rowPerEventTimeHtmlTableList", "rowPerEventTimeHtmlTable", org.exolab.castor.xml.NodeType.Element);
        // rowPerEventTimeHtmlTable is a plain element list again, with a namespace and no
        // container flag.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getRowPerEventTimeHtmlTable,
                ReportComplexType::addRowPerEventTimeHtmlTable,
                RowPerEventTimeHtmlTableInstanceComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _rowPerEventTimeHtmlTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _aviList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnimationComplexType.class, "_aviList", "avi", org.exolab.castor.xml.NodeType.Element);
        // AnimationComplexType is shared by avi and animatedGif; each element name feeds its own
        // list.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getAvi,
                ReportComplexType::addAvi,
                AnimationComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _aviList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _animatedGifList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnimationComplexType.class, "_animatedGifList", "animatedGif", org.exolab.castor.xml.NodeType.Element);
        // Same item type as avi, kept in a separate list through getAnimatedGif and
        // addAnimatedGif.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getAnimatedGif,
                ReportComplexType::addAnimatedGif,
                AnimationComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _animatedGifList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _spatialPlotSnapshotsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType.class, "_spatialPlotSnapshotsList", "spatialPlotSnapshots", org.exolab.castor.xml.NodeType.Element);
        // Each spatialPlotSnapshots element becomes a SpatialPlotSnapshotsComplexType appended
        // through addSpatialPlotSnapshots.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getSpatialPlotSnapshots,
                ReportComplexType::addSpatialPlotSnapshots,
                SpatialPlotSnapshotsComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _spatialPlotSnapshotsList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _schematicStatusDisplayPanelAviList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SchematicStatusDisplayPanelAnimationComplexType.class, "_schematicStatusDisplayPanelAviList", "schematicStatusDisplayPanelAvi", org.exolab.castor.xml.NodeType.Element);
        // SchematicStatusDisplayPanelAnimationComplexType serves both this list and the animated
        // gif list that follows, separated only by element name.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getSchematicStatusDisplayPanelAvi,
                ReportComplexType::addSchematicStatusDisplayPanelAvi,
                SchematicStatusDisplayPanelAnimationComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _schematicStatusDisplayPanelAviList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _schematicStatusDisplayPanelAnimatedGifList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SchematicStatusDisplayPanelAnimationComplexType.class, "_schematicStatusDisplayPanelAnimatedGifList", "schematicStatusDisplayPanelAnimatedGif", org.exolab.castor.xml.NodeType.Element);
        // Second use of the schematic panel animation type, kept apart by its own accessors.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getSchematicStatusDisplayPanelAnimatedGif,
                ReportComplexType::addSchematicStatusDisplayPanelAnimatedGif,
                SchematicStatusDisplayPanelAnimationComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _schematicStatusDisplayPanelAnimatedGifList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _schematicStatusDisplayPanelSnapshotsPngList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotsComplexType.class, "_schematicStatusDisplayPanelSnapshotsPngList", "schematicStatusDisplayPanelSnapshotsPng", org.exolab.castor.xml.NodeType.Element);
        // SchematicStatusDisplayPanelSnapshotsComplexType is shared by the Png list here and the
        // Svg list after it.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getSchematicStatusDisplayPanelSnapshotsPng,
                ReportComplexType::addSchematicStatusDisplayPanelSnapshotsPng,
                SchematicStatusDisplayPanelSnapshotsComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _schematicStatusDisplayPanelSnapshotsPngList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _schematicStatusDisplayPanelSnapshotsSvgList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotsComplexType.class, "_schematicStatusDisplayPanelSnapshotsSvgList", "schematicStatusDisplayPanelSnapshotsSvg", org.exolab.castor.xml.NodeType.Element);
        // Same type as the Png snapshots, stored through the Svg accessors.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getSchematicStatusDisplayPanelSnapshotsSvg,
                ReportComplexType::addSchematicStatusDisplayPanelSnapshotsSvg,
                SchematicStatusDisplayPanelSnapshotsComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _schematicStatusDisplayPanelSnapshotsSvgList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _thresholdsCrossingsTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportTableInstanceComplexType.class, "_thresholdsCrossingsTableList", "thresholdsCrossingsTable", org.exolab.castor.xml.NodeType.Element);
        // Another list backed by ReportTableInstanceComplexType, stored through the
        // thresholdsCrossingsTable accessors.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getThresholdsCrossingsTable,
                ReportComplexType::addThresholdsCrossingsTable,
                ReportTableInstanceComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _thresholdsCrossingsTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _thresholdCrossingCountsTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportTableInstanceComplexType.class, "_thresholdCrossingCountsTableList", "thresholdCrossingCountsTable", org.exolab.castor.xml.NodeType.Element);
        // Again ReportTableInstanceComplexType, routed to this list by the
        // thresholdCrossingCountsTable element name.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getThresholdCrossingCountsTable,
                ReportComplexType::addThresholdCrossingCountsTable,
                ReportTableInstanceComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _thresholdCrossingCountsTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _flagCountsTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportFlagCountsTableInstanceComplexType.class, "_flagCountsTableList", "flagCountsTable", org.exolab.castor.xml.NodeType.Element);
        // flagCountsTable has its own item type, ReportFlagCountsTableInstanceComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getFlagCountsTable,
                ReportComplexType::addFlagCountsTable,
                ReportFlagCountsTableInstanceComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _flagCountsTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _flagSourceCountsTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportFlagSourceCountsTableInstanceComplexType.class, "_flagSourceCountsTableList", "flagSourceCountsTable", org.exolab.castor.xml.NodeType.Element);
        // flagSourceCountsTable items are created with
        // ReportFlagSourceCountsTableInstanceComplexType::new.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getFlagSourceCountsTable,
                ReportComplexType::addFlagSourceCountsTable,
                ReportFlagSourceCountsTableInstanceComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _flagSourceCountsTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _ensembleThresholdsTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableInstanceComplexType.class, "_ensembleThresholdsTableList", "ensembleThresholdsTable", org.exolab.castor.xml.NodeType.Element);
        // Each ensembleThresholdsTable element becomes a
        // ReportEnsembleThresholdsTableInstanceComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getEnsembleThresholdsTable,
                ReportComplexType::addEnsembleThresholdsTable,
                ReportEnsembleThresholdsTableInstanceComplexType::new
        ));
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
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportTableInstanceComplexType.class, "_maximumStatusTableList", "maximumStatusTable", org.exolab.castor.xml.NodeType.Element);
        // A fifth list backed by ReportTableInstanceComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getMaximumStatusTable,
                ReportComplexType::addMaximumStatusTable,
                ReportTableInstanceComplexType::new
        ));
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
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportTableInstanceComplexType.class, "_mergedPrecipitationTableList", "mergedPrecipitationTable", org.exolab.castor.xml.NodeType.Element);
        // The sixth and last list that uses ReportTableInstanceComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getMergedPrecipitationTable,
                ReportComplexType::addMergedPrecipitationTable,
                ReportTableInstanceComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _mergedPrecipitationTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _modifierSummariesTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportModifierSummariesTableComplexType.class, "_modifierSummariesTableList", "modifierSummariesTable", org.exolab.castor.xml.NodeType.Element);
        // modifierSummariesTable items use ReportModifierSummariesTableComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getModifierSummariesTable,
                ReportComplexType::addModifierSummariesTable,
                ReportModifierSummariesTableComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _modifierSummariesTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _forecastPerformanceTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportForecastPerformanceTableComplexType.class, "_forecastPerformanceTableList", "forecastPerformanceTable", org.exolab.castor.xml.NodeType.Element);
        // Each forecastPerformanceTable element becomes a
        // ReportForecastPerformanceTableComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getForecastPerformanceTable,
                ReportComplexType::addForecastPerformanceTable,
                ReportForecastPerformanceTableComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _forecastPerformanceTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _forecastStatisticsTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportForecastStatisticsTableComplexType.class, "_forecastStatisticsTableList", "forecastStatisticsTable", org.exolab.castor.xml.NodeType.Element);
        // forecastStatisticsTable items are created with
        // ReportForecastStatisticsTableComplexType::new.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getForecastStatisticsTable,
                ReportComplexType::addForecastStatisticsTable,
                ReportForecastStatisticsTableComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _forecastStatisticsTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _statusList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportQueryListInstanceComplexType.class, "_statusList", "status", org.exolab.castor.xml.NodeType.Element);
        // The element is named status, but each item is a ReportQueryListInstanceComplexType
        // stored through getStatus and addStatus.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getStatus,
                ReportComplexType::addStatus,
                ReportQueryListInstanceComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _statusList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _systemStatusTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexType.class, "_systemStatusTableList", "systemStatusTable", org.exolab.castor.xml.NodeType.Element);
        // Each systemStatusTable element becomes a SystemTableQueryInstanceComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getSystemStatusTable,
                ReportComplexType::addSystemStatusTable,
                SystemTableQueryInstanceComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _systemStatusTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _statusShapeFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatusShapeFileComplexType.class, "_statusShapeFileList", "statusShapeFile", org.exolab.castor.xml.NodeType.Element);
        // statusShapeFile is the last of the repeatable lists before the single child objects.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getStatusShapeFile,
                ReportComplexType::addStatusShapeFile,
                StatusShapeFileComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _statusShapeFileList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Every list from the choice groups down to here uses minOccurs 0, so none of them is
            // needed for a valid report.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _floodScenarioXml
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FloodScenarioXmlComplexType.class, "_floodScenarioXml", "floodScenarioXml", org.exolab.castor.xml.NodeType.Element);
        // Single child object: the handler takes a getter, a setter and a constructor reference,
        // so unmarshalling can create a FloodScenarioXmlComplexType, fill it and store it with
        // setFloodScenarioXml.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ReportComplexType::getFloodScenarioXml,
                ReportComplexType::setFloodScenarioXml,
                FloodScenarioXmlComplexType::new
        ));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Held through one setter rather than a list, so the report carries at most one such
        // object.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _floodScenarioXml
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Only a bare FieldValidator is attached, with no minOccurs call and no type validator, so
        // its default settings apply.
        desc.setValidator(fieldValidator);
        //-- _forecastModelResultsXml
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.HyFSModelReportComplexType.class, "_forecastModelResultsXml", "forecastModelResultsXml", org.exolab.castor.xml.NodeType.Element);
        // Same single-object pattern; the element forecastModelResultsXml maps to
        // HyFSModelReportComplexType.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ReportComplexType::getForecastModelResultsXml,
                ReportComplexType::setForecastModelResultsXml,
                HyFSModelReportComplexType::new
        ));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _forecastModelResultsXml
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Same bare validator as floodScenarioXml.
        desc.setValidator(fieldValidator);
        //-- _forecastThresholdCrossingXml
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastThresholdCrossingXmlComplexType.class, "_forecastThresholdCrossingXml", "forecastThresholdCrossingXml", org.exolab.castor.xml.NodeType.Element);
        // Third single child object, created with ForecastThresholdCrossingXmlComplexType::new and
        // stored through setForecastThresholdCrossingXml.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ReportComplexType::getForecastThresholdCrossingXml,
                ReportComplexType::setForecastThresholdCrossingXml,
                ForecastThresholdCrossingXmlComplexType::new
        ));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _forecastThresholdCrossingXml
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No bounds beyond the defaults are set for this object either.
        desc.setValidator(fieldValidator);
        //-- _template
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_template", "template", org.exolab.castor.xml.NodeType.Element);
        // A String cannot be changed in place, so marking it immutable makes the value always be
        // set as a whole through setTemplate.
        desc.setImmutable(true);
        // Only a getter and a setter: the value comes straight from the element text, so no
        // factory is needed.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                ReportComplexType::getTemplate,
                ReportComplexType::setTemplate
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // template is one of two required elements; the other is outputFileName.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _template
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // minOccurs 1 matches setRequired, so a report without a template element fails
            // validation.
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator5 = new org.exolab.castor.xml.validators.StringValidator();
            // A template of 255 characters passes and one of 256 is rejected.
            typeValidator5.setMaxLength(255);
            // Whitespace is kept as is, so leading or trailing blanks stay in the value and are
            // then rejected by the pattern.
            typeValidator5.setWhiteSpace("preserve");
            // The pattern accepts either one non-whitespace character or text that begins and ends
            // with non-whitespace. For example "x" and "a b" pass, while " a", "a " and the empty
            // string fail both alternatives.
            typeValidator5.setPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator5);
        }
        // Attaches the bounds and the string rules to the template descriptor.
        desc.setValidator(fieldValidator);
        //-- _outputSubDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputSubDir", "outputSubDir", org.exolab.castor.xml.NodeType.Element);
        // Immutable like template; the value is replaced as a whole through setOutputSubDir.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                ReportComplexType::getOutputSubDir,
                ReportComplexType::setOutputSubDir
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // No setRequired call here, so outputSubDir may be left out.
        addFieldDescriptor(desc);
        
        //-- validation code for: _outputSubDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Only the whitespace rule applies: no length limit and no pattern, so padded, long or
            // empty text all pass.
            org.exolab.castor.xml.validators.StringValidator typeValidator6 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator6.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator6);
        }
        // Completes outputSubDir, the one string element without a pattern.
        desc.setValidator(fieldValidator);
        //-- _outputFileName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputFileName", "outputFileName", org.exolab.castor.xml.NodeType.Element);
        // Immutable like template, so the value is always replaced through setOutputFileName.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                ReportComplexType::getOutputFileName,
                ReportComplexType::setOutputFileName
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // outputFileName is required, the same as template.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _outputFileName
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // minOccurs 1: a report without outputFileName fails validation.
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator7 = new org.exolab.castor.xml.validators.StringValidator();
            // Same 255-character limit as template.
            typeValidator7.setMaxLength(255);
            typeValidator7.setWhiteSpace("preserve");
            // Same pattern as template: a name such as " out.csv" with a leading blank is
            // rejected.
            typeValidator7.setPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator7);
        }
        // Completes outputFileName with the same rules as template.
        desc.setValidator(fieldValidator);
        //-- _outputLineSeparator
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(LineSeparatorEnumStringType.class, "_outputLineSeparator", "outputLineSeparator", org.exolab.castor.xml.NodeType.Element);
        // A plain accessor pair typed with LineSeparatorEnumStringType. It is not set on desc
        // directly but wrapped by the enum handler on the next line.
        org.exolab.castor.xml.XmlFieldGetterSetter setter8 = new org.exolab.castor.xml.XmlFieldGetterSetter(
                ReportComplexType::getOutputLineSeparator,
                ReportComplexType::setOutputLineSeparator
        );
        // EnumFieldHandler converts between the element text and LineSeparatorEnumStringType and
        // passes the converted value to setter8.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(LineSeparatorEnumStringType.class, setter8));
        // Immutable, so the enum value is set as a whole and never modified in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // A single optional element, since no setRequired or minOccurs call is made for it.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _outputLineSeparator
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No type validator is attached, so which texts are accepted depends only on the enum
        // conversion.
        desc.setValidator(fieldValidator);
        //-- _defineLocalList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportValueComplexType.class, "_defineLocalList", "defineLocal", org.exolab.castor.xml.NodeType.Element);
        // defineLocal reuses ReportValueComplexType, the same item type as fileResource, and is
        // the last element in the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler(
                ReportComplexType::getDefineLocal,
                ReportComplexType::addDefineLocal,
                ReportValueComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        // Registered last, so defineLocal elements are expected after all the other elements.
        addFieldDescriptor(desc);
        
        //-- validation code for: _defineLocalList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Optional and unbounded, like the other lists.
            fieldValidator.setMinOccurs(0);
        }
        // Final attachment; after this the descriptor holds every attribute and element of the
        // type.
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ReportComplexTypeDescriptor()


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
        // Returns null, so this descriptor reports no access mode of its own.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No parent descriptor is reported, so every field of the type has to be registered in
        // this class's constructor.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Always null, because identity is never assigned in this class.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        // A fixed class: this descriptor only maps ReportComplexType and creates no other type.
        return nl.ixvodex.fews.castor.ReportComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned here, so this returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the namespace set in the constructor, the same one the element descriptors use.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own TypeValidator, so validating a ReportComplexType runs the
        // field validators registered above, such as minOccurs 1 on template and outputFileName.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Returns the fixed type name set in the constructor.
        return xmlName;
    }

}

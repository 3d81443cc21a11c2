/*
 * Describes to the Castor XML framework how a ReportsDeclarationsComplexType object maps to and
 * from XML, so the marshaller and unmarshaller can read and write it without reflection. The
 * constructor builds one field descriptor per child element, each with a handler and a validator,
 * and registers them in the order they must appear in the document. Each handler reads a value
 * from the target object through its getter and writes one back through an add method for repeated
 * elements or a set method for single ones. Castor calls the getters below to learn the class,
 * element name, namespace and validator for this type.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * Class ReportsDeclarationsComplexTypeDescriptor.
 */
@SuppressWarnings({"JavaDoc", "CastToConcreteClass", "ParameterHidesMemberVariable", "FeatureEnvy", "NestedAssignment", "RawUseOfParameterizedType", "RefusedBequest", "ClassWithoutLogger"})
public class ReportsDeclarationsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    private java.lang.String nsPrefix;
    // Namespace reported by getNameSpaceURI for the type itself; every field descriptor in the
    // constructor repeats the same URI literally, so changing the namespace means editing this
    // field and each setNameSpaceURI call together.
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    // Element name Castor uses for this type when getXMLName is asked.
    private java.lang.String xmlName = "ReportsDeclarationsComplexType";
    // No statement in this class assigns this field, so getIdentity hands back its default null
    // and the type is treated as having no identity field.
    private XMLFieldDescriptor identity;

    //----------------/
    //- Constructors -/
    //----------------/

    public ReportsDeclarationsComplexTypeDescriptor() {
        // The superclass must be initialised first, because the calls below store the compositor
        // and the field descriptors in its state.
        super();
        // Marks the children as an XML sequence, so the order in which addFieldDescriptor is
        // called below is the order the elements are expected in; moving a block changes the
        // element order the document must follow.
        setCompositorAsSequence();
        // These three locals are reused for every field: each block overwrites them, so a handler
        // or validator line must stay inside its own block or it would attach to the next field's
        // descriptor.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
        org.exolab.castor.xml.XMLFieldHandler handler;
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- initialize element descriptors

        //-- _defineGlobalList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportValueComplexType.class, "_defineGlobalList", "defineGlobal", org.exolab.castor.xml.NodeType.Element);
        // Anonymous handler bridges Castor and the target object, so no reflection on the private
        // list field is needed.
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                // No try block surrounds this cast, so passing an object of another class throws
                // ClassCastException straight to Castor, unlike setValue below.
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getDefineGlobal();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    // Called once for each defineGlobal element read, so the items build up in
                    // document order through the add method rather than being replaced.
                    target.addDefineGlobal((ReportValueComplexType) value);
                }
                catch (final Exception ex) {
                    // Any failure, including a wrong-type cast of value, is rethrown as
                    // IllegalStateException whose message is the original exception's toString
                    // text.
                    throw new IllegalStateException(ex.toString());
                }
            }

            // During unmarshalling Castor asks for an empty child object here, fills it from the
            // nested element, then passes it to setValue.
            public Object newInstance(final Object parent) {
                return new ReportValueComplexType();
            }
        };
        // Attaches the handler before registration, so the registered descriptor can already read
        // and write the field.
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued tells Castor to call setValue once per occurrence and to expect a collection
        // of values when marshalling.
        desc.setMultivalued(true);
        // Registration order fixes this element's position in the sequence set up at the start of
        // the constructor.
        addFieldDescriptor(desc);

        //-- validation code for: _defineGlobalList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero lets the element be absent; no maximum is set, so any number of
        // occurrences passes this validator.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _chartFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ChartFormatComplexType.class, "_chartFormatList", "chartFormat", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getChartFormat();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    // A value of another type makes the cast fail, and the catch below turns that
                    // into an IllegalStateException.
                    target.addChartFormat((ChartFormatComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new ChartFormatComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _chartFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _summaryFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportSummaryFormatComplexType.class, "_summaryFormatList", "summaryFormat", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getSummaryFormat();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.addSummaryFormat((ReportSummaryFormatComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new ReportSummaryFormatComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _summaryFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _tableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportTableFormatComplexType.class, "_tableFormatList", "tableFormat", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getTableFormat();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.addTableFormat((ReportTableFormatComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new ReportTableFormatComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _tableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _htmlTableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportHtmlTableFormatComplexType.class, "_htmlTableFormatList", "htmlTableFormat", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getHtmlTableFormat();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.addHtmlTableFormat((ReportHtmlTableFormatComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new ReportHtmlTableFormatComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _htmlTableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _thresholdsCrossingsTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportThresholdsCrossingsTableComplexType.class, "_thresholdsCrossingsTableList", "thresholdsCrossingsTable", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getThresholdsCrossingsTable();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.addThresholdsCrossingsTable((ReportThresholdsCrossingsTableComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new ReportThresholdsCrossingsTableComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _thresholdsCrossingsTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _thresholdCrossingCountsTableFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportThresholdCrossingCountsTableFormatComplexType.class, "_thresholdCrossingCountsTableFormatList", "thresholdCrossingCountsTableFormat", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getThresholdCrossingCountsTableFormat();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.addThresholdCrossingCountsTableFormat((ReportThresholdCrossingCountsTableFormatComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new ReportThresholdCrossingCountsTableFormatComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _thresholdCrossingCountsTableFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _ensembleThresholdsTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportEnsembleThresholdsTableComplexType.class, "_ensembleThresholdsTableList", "ensembleThresholdsTable", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getEnsembleThresholdsTable();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.addEnsembleThresholdsTable((ReportEnsembleThresholdsTableComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new ReportEnsembleThresholdsTableComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _ensembleThresholdsTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _maximumStatusTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportMaximumStatusTableComplexType.class, "_maximumStatusTableList", "maximumStatusTable", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getMaximumStatusTable();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.addMaximumStatusTable((ReportMaximumStatusTableComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new ReportMaximumStatusTableComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _maximumStatusTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _mergedPrecipitationTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportMergedPrecipitationTableComplexType.class, "_mergedPrecipitationTableList", "mergedPrecipitationTable", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getMergedPrecipitationTable();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.addMergedPrecipitationTable((ReportMergedPrecipitationTableComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new ReportMergedPrecipitationTableComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _mergedPrecipitationTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _statusFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportQueryListFormatComplexType.class, "_statusFormatList", "statusFormat", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getStatusFormat();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.addStatusFormat((ReportQueryListFormatComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new ReportQueryListFormatComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _statusFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _systemStatusTableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SystemStatusTableComplexType.class, "_systemStatusTableList", "systemStatusTable", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getSystemStatusTable();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.addSystemStatusTable((SystemStatusTableComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new SystemStatusTableComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _systemStatusTableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _dateFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportDateFormatComplexType.class, "_dateFormatList", "dateFormat", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getDateFormat();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.addDateFormat((ReportDateFormatComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new ReportDateFormatComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _dateFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _numberFormatList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ReportValueComplexType.class, "_numberFormatList", "numberFormat", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getNumberFormat();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.addNumberFormat((ReportValueComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new ReportValueComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _numberFormatList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _generatePdf
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_generatePdf", "generatePdf", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                // The has flag separates unset from false: returning null when it is unset lets
                // Castor leave the element out, while a stored false is still written.
                if (!target.hasGeneratePdf()) {
                    return null;
                }
                return target.getGeneratePdf();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    // if null, use delete method for optional primitives
                    if (value == null) {
                        // A null value clears the stored boolean and its has flag through the
                        // delete method, since a primitive field cannot hold null.
                        target.deleteGeneratePdf();
                        return;
                    }
                    // The cast to Boolean is unboxed for the setter; any other value type fails
                    // the cast and ends in the catch below.
                    target.setGeneratePdf((Boolean) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                // No child object is needed for a simple value, so newInstance returns null here
                // and in the other simple-typed handlers.
                return null;
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Not multivalued, so a second generatePdf element would replace the value rather than add
        // to it.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _generatePdf
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // BooleanValidator checks the converted value; no minimum count is set, so the element may
        // be missing.
        final org.exolab.castor.xml.validators.BooleanValidator generatePdfValidator = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(generatePdfValidator);
        desc.setValidator(fieldValidator);
        //-- _templateDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_templateDir", "templateDir", org.exolab.castor.xml.NodeType.Element);
        // Strings cannot be changed in place, so Castor is told to set a whole new value through
        // setValue instead of mutating the current one.
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getTemplateDir();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.setTemplateDir((String) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required makes validation fail when the templateDir element is missing.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _templateDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of one repeats the required rule at validator level, so an absent element is
        // rejected there too.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            final org.exolab.castor.xml.validators.StringValidator templateDirValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Values longer than 255 characters fail validation.
            templateDirValidator.setMaxLength(255);
            // Preserve keeps whitespace as written, so the pattern below sees leading and trailing
            // spaces instead of having them stripped first.
            templateDirValidator.setWhiteSpace("preserve");
            // Pattern accepts one non-whitespace character, or text that starts and ends with
            // non-whitespace: for example "a" and "a b" pass, while " a", "a " and the empty
            // string fail.
            templateDirValidator.setPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(templateDirValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _reportsRootDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_reportsRootDir", "reportsRootDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getReportsRootDir();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.setReportsRootDir((String) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _reportsRootDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Missing reportsRootDir fails here as well as through setRequired above.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            final org.exolab.castor.xml.validators.StringValidator reportsRootDirValidator = new org.exolab.castor.xml.validators.StringValidator();
            reportsRootDirValidator.setMaxLength(255);
            reportsRootDirValidator.setWhiteSpace("preserve");
            // Same pattern as templateDir, so " root" with a leading space is rejected while "root
            // dir" is accepted.
            reportsRootDirValidator.setPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(reportsRootDirValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _reportsRootSubDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_reportsRootSubDir", "reportsRootSubDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getReportsRootSubDir();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.setReportsRootSubDir((String) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _reportsRootSubDir
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            final org.exolab.castor.xml.validators.StringValidator reportsRootSubDirValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Only whitespace handling is set: no length limit or pattern applies, so an empty or
            // space-padded value passes.
            reportsRootSubDirValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(reportsRootSubDirValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _sendToLocalFileSystem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_sendToLocalFileSystem", "sendToLocalFileSystem", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                // Returning null when unset omits the element on output; a stored false is still
                // written.
                if (!target.hasSendToLocalFileSystem()) {
                    return null;
                }
                return target.getSendToLocalFileSystem();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    // if null, use delete method for optional primitives
                    if (value == null) {
                        // Null from Castor clears the value and its has flag instead of storing
                        // false.
                        target.deleteSendToLocalFileSystem();
                        return;
                    }
                    target.setSendToLocalFileSystem((Boolean) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _sendToLocalFileSystem
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Checks the converted boolean; with no minimum count the element stays optional.
        final org.exolab.castor.xml.validators.BooleanValidator sendToLocalFileSystemValidator = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(sendToLocalFileSystemValidator);
        desc.setValidator(fieldValidator);
        //-- _timeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeZoneComplexType.class, "_timeZone", "timeZone", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getTimeZone();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.setTimeZone((TimeZoneComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                // Castor fills this fresh object from the nested element's content before passing
                // it to setValue.
                return new TimeZoneComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _timeZone
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This validator gets no count or value rules, so timeZone may be absent and its content
        // is checked only by its own type's descriptor.
        desc.setValidator(fieldValidator);
        //-- _locale
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(LocaleComplexType.class, "_locale", "locale", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getLocale();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    target.setLocale((LocaleComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new LocaleComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _locale
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No constraints are set, so locale may be absent.
        desc.setValidator(fieldValidator);
        //-- _inputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(VariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() //NOPMD
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                return target.getInputVariable();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final ReportsDeclarationsComplexType target = (ReportsDeclarationsComplexType) object;
                    // Each inputVariable element read is appended, keeping the order they appear
                    // in.
                    target.addInputVariable((VariableComplexType) value);
                }
                catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new VariableComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _inputVariableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero inputVariable elements is allowed, and no upper limit is set.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is given for this type.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns null, meaning no parent descriptor is consulted; every field Castor knows for
        // this type is the one registered in the constructor.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Hands back the identity field, which stays null because nothing in this class sets it.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Class corresponding to this ClassDescriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to ReportsDeclarationsComplexType; the handlers above cast to the
        // same class, so the two must stay in step.
        return nl.ixvodex.fews.castor.ReportsDeclarationsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // Returns nsPrefix, which nothing in this class assigns, so it is null and no fixed prefix
        // is requested for marshalling.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        // Same namespace the field descriptors were given in the constructor.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own validator, so validation of this type uses the field
        // validators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        // Element name taken from xmlName, used when this type is written or matched in XML.
        return xmlName;
    }

}

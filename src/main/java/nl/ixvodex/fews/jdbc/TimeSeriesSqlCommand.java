/*
 * Answers SQL queries on a virtual time series table by turning the WHERE clause into a time
 * series selection and reading it from the data store. getRowData calls createTimeSeriesArrays.
 * That method parses the conjuncts with buildFieldMap against the selection columns in SETFIELDS
 * and fills a SetParameters through setParams. It then builds either a single TimeSeriesSet or
 * subsets of a configured filter, reads them through queryTimeSeries, and the first returned
 * series becomes one row per reliable value. startTime, setParams and useFilter are shared
 * instance state: setParams must run before the set is built, and a TIME clause moves startTime to
 * the start of the queried period.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.ComplexEquidistantTimeStep;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Missing mandatory clauses or a set that cannot be built give an empty result rather than an
 * error, while unsupported operators, unknown columns and a bad unit or time zone raise
 * SQLException.
 */
public class TimeSeriesSqlCommand extends SqlCommand {
    private static final Logger log = Logger.getLogger(TimeSeriesSqlCommand.class);
    /**
     * Reference time in milliseconds for the view and for the edge check on rows: getRowData sets
     * it to the current time, and a TIME clause overwrites it with the start of the requested
     * period.
     */
    protected long startTime = 0;
    /**
     * Sets built by the last createTimeSeriesArrays call; reset to null at the start of each call.
     */
    private TimeSeriesSets sets;
    private final static TableDescriptor tableDescriptor = new TimeSeriesTableDescriptor();
    /**
     * Columns that pick which series is read rather than filter its values; the LinkedHashMap
     * keeps insertion order, and each Field's third argument is its position, from 0 for
     * DESCRIPTION to 8 for FILTERID.
     */
    private final static HashMap<String, Field> SETFIELDS;
    /**
     * Number of selection columns, 9, read from the counter after the last put.
     */
    private final static int SETFIELDS_COUNT;

    static {
        int columnCount = 0;
        SETFIELDS = new LinkedHashMap<String, Field>();
        SETFIELDS.put("DESCRIPTION", new Field("DESCRIPTION", Types.VARCHAR, columnCount++));
        SETFIELDS.put("MODULEINSTANCEID", new Field("MODULEINSTANCEID", Types.VARCHAR, columnCount++));
        SETFIELDS.put("VALUETYPE", new Field("VALUETYPE", Types.VARCHAR, columnCount++));
        SETFIELDS.put("PARAMETERID", new Field("PARAMETERID", Types.VARCHAR, columnCount++));
        SETFIELDS.put("LOCATIONID", new Field("LOCATIONID", Types.VARCHAR, columnCount++));
        SETFIELDS.put("TIMESERIESTYPE", new Field("TIMESERIESTYPE", Types.VARCHAR, columnCount++));
        SETFIELDS.put("TIMESTEP", new Field("TIMESTEP", Types.VARCHAR, columnCount++));
        SETFIELDS.put("RELATIVEPERIOD", new Field("RELATIVEPERIOD", Types.VARCHAR, columnCount++));
        SETFIELDS.put("FILTERID", new Field("FILTERID", Types.VARCHAR, columnCount++));
        SETFIELDS_COUNT = columnCount;
    }

    private RowData rowData = null;

    protected DataStore dataStore = null;
    protected SystemActivityDescriptor systemActivityDescriptor;
    /**
     * True once a FILTERID clause is seen; it makes the module instance, time series type, value
     * type, time step and time clauses optional.
     */
    protected boolean useFilter = false;
    /**
     * Rebuilt on every setParams call and read afterwards by createTimeSeriesArrays and
     * getRowData.
     */
    protected SetParameters setParams = null;

    /**
     * The data store and system activity descriptor are taken once from the statement's
     * connection, and every read of this command goes through them.
     */
    public TimeSeriesSqlCommand(final FewsStatement statement, final String sql) {
        super(statement, sql);
        dataStore = statement.connection.getDataStore();
        systemActivityDescriptor = statement.connection.getSystemActivityDescriptor();
    }

    /**
     * Collects the WHERE conditions that restrict column values, leaving out selection columns and
     * TIME, which shape the query instead. Each conjunct must be a single comparison using =,
     * BETWEEN, <>, < or >, and OR or parentheses anywhere throw.
     */
    protected ArrayList<Clause> getFieldClauses() throws SQLException {
        ArrayList<String> wheres = getWhereClauses();
        ArrayList<Clause> fieldClauses = new ArrayList<Clause>();

        for (String clause : wheres) {
            if ((clause.equals("OR") || clause.equals("(") || clause.equals(")"))) {
                throw new SQLException("OR or nested clauses not supported");
            }
            if (clause.equals("AND")) {
                continue;
            }
            // Delimiters come back as tokens, so a clause 'F > 3' yields F, space, >, space, 3.
            StringTokenizer st = new StringTokenizer(clause, " =", true);
            while (st.hasMoreTokens()) {
                String fieldName = st.nextToken().trim();
                Field decField;
                // Selection columns are looked up before table columns; a name in neither throws
                // UnknownColumnException.
                if ((decField = SETFIELDS.get(fieldName)) == null && (decField = tableDescriptor.getFields().get(fieldName)) == null) {
                    throw new UnknownColumnException(fieldName);
                }
                // The discarded token must be the space after the field name: for 'F=3' the
                // skipped token is '=', and '3' is then rejected as the operator.
                st.nextToken();  // skip
                String test = st.nextToken().trim();
                if (test.equals("=") || test.equals("BETWEEN") || test.equals("<>") || test.equals("<") || test.equals(">")) {
                    StringBuffer operandBuf = new StringBuffer();
                    // All remaining tokens, delimiters included, are joined again, so a BETWEEN
                    // operand keeps its inner spaces and the word AND.
                    while (st.hasMoreTokens()) {
                        operandBuf.append(st.nextToken());
                    }
                    String operand = ripQuotes(operandBuf.toString());
                    //In case of a timeseriesquery capture all clauses except those for the Setfields and the TIME field
                    if (!(SETFIELDS.get(fieldName) != null || fieldName.compareToIgnoreCase(tableDescriptor.getFields().get("TIME").getName()) == 0)) {
                        WhereClause whc = new WhereClause(decField, test, operand);
                        fieldClauses.add(whc);
                    }
                } else {
                    throw new SQLException("Where clause: '" + test + "' not supported");
                }
            }
        }
        return fieldClauses;
    }

    /**
     * Builds rows from the first series returned by createTimeSeriesArrays only; a null or empty
     * result gives a row set with columns but no rows.
     */
    protected RowData getRowData() throws SQLException {
        // Set before createTimeSeriesArrays so that queries without a TIME clause are anchored at
        // the current time.
        startTime = System.currentTimeMillis();
        rowData = new RowData(new ArrayList<Field>(tableDescriptor.getFields().values()));

        // if setParams are complete then dataservices give us the timeseries
        TimeSeriesArrays arrays = createTimeSeriesArrays();

        if (arrays == null || arrays.size() <= 0) return rowData;

        TimeSeriesArray array = arrays.get(0);
        for (int i = 0; i < array.size(); i++) {
            // Unreliable values produce no row at all.
            if (!array.isValueUnreliable(i)) {
                float value = array.getValue(i);
                byte flag = array.getFlag(i);
                byte detection = array.getOutOfDetectionRangeFlag(i);
                long time = array.getTime(i);
                String comment = array.getComment(i);

                // Only the first and last points are checked against a period from startTime
                // lasting the relative view period's duration; with startTime 1000 and a duration
                // of 500, a last point at 1600 is skipped. With no TIME clause the period is NEVER
                // and nothing is dropped.
                if (i == 0 || i == array.size() - 1) {
                    if (!setParams.relativeViewPeriod.equals(RelativePeriod.NEVER)) {
                        Period period = new Period(startTime, startTime + setParams.relativeViewPeriod.getDuration());
                        if (!period.contains(time)) continue;
                    }
                }

                // Columns are filled by position: timestamp, value, flag, detection marker,
                // comment.
                ArrayList values = new ArrayList(tableDescriptor.getFieldCount());
                values.add(new Timestamp(time));
                values.add(value);
                values.add(flag);
                // 1: below detection range, 2: above detection range
                if (detection == 1) {
                    values.add("<");
                } else if (detection == 2) {
                    values.add(">");
                } else {
                    // Any other detection value, including 0, leaves the marker empty.
                    values.add("");
                }
                values.add(comment);
                rowData.addRow(values);
            }
        }

        return rowData;
    }

    protected TableDescriptor getTableDescriptor() throws SQLException {
        return tableDescriptor;
    }

    private String getMandatoryParameterMsg(String field) {
        return "Where clause of TimeSeries query is missing mandatory parameter: " + field;
    }

    private String getConfigMemberNotFound(String field, String value) {
        return field + ": " + value + " is not found in configuration";
    }

    /**
     * Parses the WHERE conjuncts into a map from field name to clause, looking names up first in
     * the given fields and then in the table columns; a later clause on the same field replaces
     * the earlier one. A numeric left-hand side, as in 1 = 1, is parsed and then dropped.
     */
    protected HashMap<String, WhereClause> buildFieldMap(ArrayList<String> wheres, HashMap<String, Field> fields) throws SQLException {
        HashMap<String, WhereClause> fieldClauses = new HashMap<String, WhereClause>();

        for (String clause : wheres) {
            if (clause.equals("OR") || clause.equals("(") || clause.equals(")")) {
                throw new SQLException("OR or nested clauses not supported by TimeSeries table");
            }
            if (clause.equals("AND")) {
                continue;
            }

            StringTokenizer st = new StringTokenizer(clause, " =", true);

            while (st.hasMoreTokens()) {
                boolean isNumClause = false;
                String fieldName = st.nextToken().trim();
                Field decField = null;
                if (isNumeric(fieldName)) {
                    isNumClause = true;
                } else if ((decField = fields.get(fieldName)) == null && (decField = tableDescriptor.getFields().get(fieldName)) == null) {
                    throw new UnknownColumnException(fieldName);
                }
                st.nextToken();  // skip
                String test = st.nextToken().trim();

                // = and BETWEEN are accepted on any field; other operators pass only when the
                // field is also found among the table columns.
                if (test.equals("=") || test.equals("BETWEEN") || tableDescriptor.getFields().get(fieldName) != null) {
                    StringBuffer operandBuf = new StringBuffer();
                    while (st.hasMoreTokens()) {
                        operandBuf.append(st.nextToken());
                    }
                    String operand = ripQuotes(operandBuf.toString());
                    if (!isNumClause) {
                        WhereClause whc = new WhereClause(decField, test, operand);
                        fieldClauses.put(fieldName, whc);
                    }
                } else {
                    throw new SQLException("Test: '" + test + "' not supported by TimeSeries table");
                }
            }
        }
        return fieldClauses;
    }

    /**
     * Fills setParams from the parsed clauses. After a warning it returns false when a mandatory
     * clause is absent: LOCATIONID and PARAMETERID always, the others only without FILTERID. Ids
     * that do not resolve in the configuration are logged and left null here, not rejected.
     */
    protected boolean setParams(HashMap<String, WhereClause> fieldClauses) throws SQLException {
        setParams = new SetParameters();

        // Reset on each call so a FILTERID from an earlier query does not relax this one.
        this.useFilter = false;

        WhereClause clause;

        if ((clause = fieldClauses.get("FILTERID")) != null) {
            Filter filter = dataStore.getConfig().getDefaultRegionConfig().getFilters().get(clause.getOperand().toString());
            if (filter == null) {
                log.warn(getConfigMemberNotFound("Filter", clause.getOperand().toString()));
            }
            // The filter route is taken even for an unknown filter id; createTimeSeriesArrays then
            // sees a null filter and returns no data.
            setParams.filter = filter;
            this.useFilter = true;
        }

        if ((clause = fieldClauses.get("MODULEINSTANCEID")) != null) {
            ModuleInstanceDescriptor descriptor = dataStore.getConfig().getDefaultRegionConfig().getModuleInstanceDescriptors().get(clause.getOperand().toString());
            if (descriptor == null) {
                log.warn(getConfigMemberNotFound("ModuleInstanceDescriptor", clause.getOperand().toString()));
            }
            setParams.moduleInstanceDescriptor = descriptor;
        } else if (!this.useFilter) {
            log.warn(getMandatoryParameterMsg("ModuleInstanceId"));
            return false;
        }

        if ((clause = fieldClauses.get("LOCATIONID")) != null) {
            Locations locs = getLocations(clause.getOperand().toString());
            if (locs == null) {
                log.warn(getConfigMemberNotFound("Location", clause.getOperand().toString()));
            } else {
                setParams.locations = locs;
            }
        } else {
            log.warn(getMandatoryParameterMsg("LocationId"));
            return false;
        }

        if ((clause = fieldClauses.get("TIMESERIESTYPE")) != null) {
            setParams.timeseriesType = TimeSeriesType.get(clause.getOperand().toString());
            if (setParams.timeseriesType == null) {
                log.warn(getConfigMemberNotFound("TimeSeriesType", clause.getOperand().toString()));
            }
        } else if (!this.useFilter) {
            log.warn(getMandatoryParameterMsg("TimeSeriesType"));
            return false;
        }

        if ((clause = fieldClauses.get("PARAMETERID")) != null) {
            setParams.parameters = getParameters(clause.getOperand().toString());
            if (setParams.parameters == null) {
                log.warn(getConfigMemberNotFound("Parameter", clause.getOperand().toString()));
            }
        } else {
            log.warn(getMandatoryParameterMsg("ParameterId"));
            return false;
        }

        if ((clause = fieldClauses.get("VALUETYPE")) != null) {
            setParams.valueType = TimeSeriesValueType.get(clause.getOperand().toString());
            if (setParams.valueType == null) {
                log.warn(getConfigMemberNotFound("ValueType", clause.getOperand().toString()));
            }
        } else if (!this.useFilter) {
            log.warn(getMandatoryParameterMsg("ValueType"));
            return false;
        }

        if ((clause = fieldClauses.get("TIMESTEP")) != null) {
            setParams.timeStep = createTimeStep(clause);
        } else if (!this.useFilter) {
            log.warn(getMandatoryParameterMsg("TimeStep"));
            return false;
        }

        if ((clause = fieldClauses.get("TIME")) != null) {
            // Also moves startTime to the start of the requested period.
            setParams.relativeViewPeriod = createRelativeViewPeriodFromTimeClause(clause);
        } else if (!this.useFilter) {
            log.warn(getMandatoryParameterMsg("Time"));
            return false;
        }

        // A time zone that cannot be parsed raises SQLException instead of only logging a warning.
        if ((clause = fieldClauses.get("TIMEZONE")) != null) {
            setParams.timeZone = null;
            try {
                setParams.timeZone = TimeZoneUtils.parseTimeZone(clause.getOperand().toString());
            } catch (ParseException e) {
                throw new SQLException(e.getMessage());
            }
        }

        return true;
    }

    /**
     * Turns a TIME clause into a period relative to its own start: '=' gives a zero-length period
     * at that instant, BETWEEN splits the operand at AND into start and end, and any other
     * operator leaves start at Long.MIN_VALUE and end at Long.MAX_VALUE.
     */
    private RelativePeriod createRelativeViewPeriodFromTimeClause(WhereClause clause) throws SQLException {
        String test = clause.getTest();
        String operand = clause.getOperand().toString();
        long start = Long.MIN_VALUE;
        long end = Long.MAX_VALUE;
        if (test.equals("=")) {
            start = JdbcUtils.parseDate(operand);
            end = start;
        } else if (test.equals("BETWEEN")) {
            // indexOf finds the first AND, so for "'a' AND 'b'" the start text is "'a' " and the
            // end text "'b'", each passed through ripQuotes.
            String startStr = ripQuotes(operand.substring(0, operand.indexOf("AND")));
            String endStr = ripQuotes(operand.substring(operand.indexOf("AND") + 3).trim());
            start = JdbcUtils.parseDate(startStr);
            end = JdbcUtils.parseDate(endStr);
        }
        if (end < start) throw new SQLException("Start time < end time for relativeperiod");
        // Side effect: startTime becomes the period start, which queryTimeSeries and getRowData
        // then use as reference.
        startTime = start;
        return new Period(start, end).toRelativePeriod(start);
    }

    /**
     * Builds a time step from an operand of key=value settings: unit is required, and timezone,
     * multiplier and divider are optional. Each is found by indexOf and read by
     * getNestedOperandFromString from the text after its key.
     */
    private TimeStep createTimeStep(WhereClause clause) throws SQLException {
        String operand = clause.getOperand().toString();

        int unitIdx = operand.indexOf("unit=");
        int timeZoneIdx = operand.indexOf("timezone=");
        int dividerIdx = operand.indexOf("divider=");
        int multiplierIdx = operand.indexOf("multiplier=");

        TimeStepUnitEnumStringType unitType;

        if (unitIdx < 0) {
            throw new SQLException("No unit specified in timestep: " + operand);
        }

        // 5 is the length of 'unit='; the offsets 9, 11 and 8 below skip 'timezone=',
        // 'multiplier=' and 'divider=' the same way.
        String subStr = operand.substring(unitIdx + 5);
        String unitText = getNestedOperandFromString(subStr);
        try {
            // The unit text must match a TimeStepUnitEnumStringType constant name exactly,
            // otherwise SQLException.
            unitType = TimeStepUnitEnumStringType.valueOf(unitText);
        } catch (IllegalArgumentException e) {
            log.warn(e.getMessage());
            throw new SQLException(e);
        }

        if (unitType == TimeStepUnitEnumStringType.NONEQUIDISTANT) {
            return IrregularTimeStep.INSTANCE;
        }

        TimeUnit timeUnit = TimeUnit.get(unitText);
        if (timeUnit == null) {
            throw new SQLException("None existing time unit specified " + unitText);
        }

        // Without a timezone setting the id 'unknown' is used, which TimeZone.getTimeZone resolves
        // to GMT, as it does for any unrecognized id.
        String timeZoneId = "unknown";
        if (timeZoneIdx >= 0) {
            subStr = operand.substring(timeZoneIdx + 9);
            timeZoneId = getNestedOperandFromString(subStr);
        }

        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);

        //default parameters
        int divider = 1;
        int multiplier = 1;

        if (multiplierIdx >= 0) {
            subStr = operand.substring(multiplierIdx + 11);
            String multiplierStr = getNestedOperandFromString(subStr);
            // A non-numeric multiplier or divider throws NumberFormatException, not SQLException.
            multiplier = Integer.parseInt(multiplierStr);
        }
        if (dividerIdx >= 0) {
            subStr = operand.substring(dividerIdx + 8);
            String dividerStr = getNestedOperandFromString(subStr);
            divider = Integer.parseInt(dividerStr);
        }

        // A unit of fixed length in a zone without daylight saving gives a simple step of length
        // times multiplier divided by divider, with integer division: 3600000 ms, multiplier 3 and
        // divider 2 give 5400000 ms. A divider of 0 throws ArithmeticException.
        if (timeUnit.getMillis() != Long.MIN_VALUE && !timeZone.useDaylightTime()) {
            long stepMillis = timeUnit.getMillis();
            stepMillis *= multiplier;
            stepMillis /= divider;
            return SimpleEquidistantTimeStep.getInstance(stepMillis, timeZone.getRawOffset());
        } else {
            // Other units or zones use a TimeSpan of multiplier units in the zone, which has no
            // divider, so an explicit divider is rejected.
            if (dividerIdx > -1) {
                throw new SQLException("Time step divider not supported for " + unitText + " and time zone " + timeZoneId);
            }
            TimeSpan timeSpan = TimeSpan.getInstance(timeUnit, multiplier);
            return ComplexEquidistantTimeStep.getInstance(timeSpan, timeZone);
        }
    }

    /**
     * Returns null when a mandatory clause is missing, when the filter, parameters or locations of
     * a filter query are null, or when the single set cannot be constructed.
     */
    protected TimeSeriesArrays createTimeSeriesArrays() throws SQLException {
        ArrayList<String> wheres = getWhereClauses();

        if (!setParams(buildFieldMap(wheres, SETFIELDS))) return null;
        sets = null;
        if (this.useFilter) {
            if (setParams.filter != null && setParams.parameters != null && setParams.locations != null) {
                Parameters parameters = setParams.parameters;
                // The filter's configured sets are narrowed to the requested parameters and
                // locations.
                sets = setParams.filter.getTimeSeriesSets().createSubSets(parameters, setParams.locations);
            }
        } else {
            try {
                // Only the first requested parameter is used; a null parameter list or any other
                // construction failure is caught below, logged, and leads to a null result.
                TimeSeriesSet set = new TimeSeriesSet(setParams.description, setParams.moduleInstanceDescriptor,
                        setParams.valueType, setParams.parameters.get(0), setParams.qualifierSet, setParams.locations, setParams.timeseriesType,
                        setParams.timeStep, RelativePeriod.NEVER, TimeSpan.NONE, setParams.relativeViewPeriod, setParams.readWriteMode);
                sets = new TimeSeriesSets(set);
            } catch (Exception e) {
                log.warn("Cannot get TimeSeriesSets: " + ExceptionUtils.getMessage(e), e);
            }
        }
        if (sets != null) {
            return queryTimeSeries(sets, startTime, setParams.relativeViewPeriod);
        } else {
            return null;
        }
    }

    /**
     * Reads the sets through a view anchored at startTime, with the view period set from the
     * relative period and a limit of 10000 time steps; any failure is wrapped in SQLException
     * naming the sets.
     */
    private TimeSeriesArrays queryTimeSeries(TimeSeriesSets sets, long startTime,
                                             RelativePeriod relativePeriod) throws SQLException {
        try {
            // Compared by reference with the NEVER constant; only a real period forces the view
            // period onto every set.
            boolean overrule = relativePeriod != RelativePeriod.NEVER;

            final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, startTime);
            timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(startTime));
            timeSeriesView.setOverruleViewPeriodAlways(overrule);
            timeSeriesView.setMaxNrOfTimeSteps(10000);

            return timeSeriesView.read(sets);

        } catch (Exception e) {

            throw new SQLException("Cannot query TimeSeriesSets" + sets + ". Message:" + ExceptionUtils.getMessage(e), e);

        }
    }

    /**
     * Resolves a whitespace-separated list of parameter ids, skipping the word OR, against the
     * default region configuration; ids not found are dropped silently, so 'A OR B' with only A
     * configured yields just A.
     */
    private Parameters getParameters(String sqlOperand) {
        Parameters parameters = dataStore.getConfig().getDefaultRegionConfig().getParameters();

        ArrayList<Parameter> pl = new ArrayList<Parameter>();

        StringTokenizer st = new StringTokenizer(sqlOperand);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.compareTo("OR") != 0) {
                Parameter p = parameters.get(token);
                if (p != null) {
                    pl.add(p);
                }
            }
        }
        Parameter[] pa = new Parameter[pl.size()];
        pa = pl.toArray(pa);
        return ParameterUtils.asList(pa);
    }

    /**
     * Works like getParameters, for location ids.
     */
    private Locations getLocations(String sqlOperand) {
        Locations locs = dataStore.getConfig().getDefaultRegionConfig().getLocations();

        ArrayList<Location> ll = new ArrayList<Location>();

        StringTokenizer st = new StringTokenizer(sqlOperand);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.compareTo("OR") != 0) {
                Location l = locs.get(token);
                if (l != null) {
                    ll.add(l);
                }
            }
        }
        return LocationUtils.asList(ll);
    }

    /**
     * Holder for the values of one query, read when the TimeSeriesSet is built; description,
     * qualifier set and read-only mode keep these defaults because no clause sets them.
     */
    class SetParameters {
        String description = "query for jdbc driver";
        ModuleInstanceDescriptor moduleInstanceDescriptor = null;
        TimeSeriesValueType valueType = null;
        Parameters parameters = null;
        QualifierSet qualifierSet = QualifierSet.NONE;
        Locations locations = null;
        TimeSeriesType timeseriesType = null;
        TimeStep timeStep = null;
        RelativePeriod aggregationPeriod = RelativePeriod.NEVER;
        RelativePeriod relativeViewPeriod = RelativePeriod.NEVER;
        TimeSeriesReadWriteMode readWriteMode = TimeSeriesReadWriteMode.READ_ONLY;
        Filter filter = null;
        Filters filters = null;
        TimeZone timeZone = TimeZone.getDefault();
    }
}

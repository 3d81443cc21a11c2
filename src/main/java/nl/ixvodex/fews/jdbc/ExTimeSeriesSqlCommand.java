/*
 * Answers a read-only query on the EXTIMESERIES table by turning its WHERE clauses into a time
 * series selection, reading the series from the data store and returning each value as a row.
 * getRowData drives the flow: it stamps startTime, then createTimeSeriesArrays parses the clauses
 * with buildFieldMap, resolves them against the default region configuration in setParams, and
 * builds or derives TimeSeriesSets that queryTimeSeries reads. The parsed query is kept in the
 * setParams, useFilter, sets and startTime fields, so the per-column getters are only valid after
 * that parse and read have run in the same call. A FILTERID clause switches to filter mode, where
 * most clauses become optional and missing values come from the filter's sets or the series
 * header.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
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
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.ComplexEquidistantTimeStep;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Creates time series
 */
public class ExTimeSeriesSqlCommand extends SqlCommand {
    private static final Logger log = Logger.getLogger(ExTimeSeriesSqlCommand.class);
    /**
     * One descriptor instance is shared by all commands, and its field order dictates the order in
     * which getRowData adds column values.
     */
    private static final TableDescriptor tableDescriptor = new ExTimeSeriesTableDescriptor();
    /**
     * Reference time for the query: getRowData sets it to the current time, and a TIME clause then
     * replaces it with the parsed start; both the view period and the boundary check on rows are
     * measured from it.
     */
    protected long startTime = 0;
    protected SystemActivityDescriptor systemActivityDescriptor;
    /**
     * Rebuilt on each getRowData call; holds one row per kept value of the first series read.
     */
    private RowData rowData = null;
    /**
     * Parsed query of the latest call; null until setParams runs, and every column getter below
     * depends on it.
     */
    private SetParameters setParams = null;
    /**
     * True when the query names a filter; this relaxes which clauses are mandatory and makes
     * createTimeSeriesArrays derive its sets from the filter.
     */
    private boolean useFilter = false;
    /**
     * Sets read by the last query, also used by getModuleInstanceId and getTimeSeriesType to fall
     * back on the first set holding the parameter.
     */
    private TimeSeriesSets sets;
    private DataStore dataStore = null;

    public ExTimeSeriesSqlCommand(FewsStatement statement, String sql) {
        super(statement, sql);
        // The data store and activity descriptor are taken from the owning connection once, at
        // construction.
        this.dataStore = statement.connection.getDataStore();
        this.systemActivityDescriptor = statement.connection.getSystemActivityDescriptor();
    }

    /**
     * Uses the VALUETYPE from the query when it resolved, otherwise the series array's own type;
     * returns null if neither is known.
     */
    private String getValueType(TimeSeriesArray array) {
        if (setParams.valueType != null) {
            return setParams.valueType.toString();
        } else {
            TimeSeriesArray.Type type = array.getType();
            if (type != null) {
                return type.toString();
            }
        }
        return null;
    }

    private String getConfigMemberNotFound(String field, String value) {
        return field + ": " + value + " is not found in configuration";
    }

    /**
     * Parses a TIMESTEP operand made of key=value pairs such as unit=hour multiplier=3; keys are
     * found by plain substring search, so their order does not matter, and the value after each
     * key is read by the inherited getNestedOperandFromString.
     */
    private TimeStep createTimeStep(WhereClause clause) throws SQLException {
        String operand = clause.getOperand().toString();
        int unitIdx = operand.indexOf("unit=");
        int timeZoneIdx = operand.indexOf("timezone=");
        int dividerIdx = operand.indexOf("divider=");
        int multiplierIdx = operand.indexOf("multiplier=");

        String subStr, unitText;

        // unit is the only required key.
        if (unitIdx < 0) {
            throw new SQLException("No unit specified in timestep: " + operand);
        }
        // 5 skips the length of "unit=", as 9, 11 and 8 do below for the other keys.
        subStr = operand.substring(unitIdx + 5);
        unitText = getNestedOperandFromString(subStr);
        TimeStepUnitEnumStringType unitType;
        try {
            // The unit text must match a TimeStepUnitEnumStringType constant exactly; a mismatch
            // is logged and rethrown as SQLException.
            unitType = TimeStepUnitEnumStringType.valueOf(unitText);
        } catch (IllegalArgumentException e) {
            log.warn(e.getMessage());
            throw new SQLException(e);
        }

        // A non-equidistant unit ignores every other key.
        if (unitType == TimeStepUnitEnumStringType.NONEQUIDISTANT) {
            return IrregularTimeStep.INSTANCE;
        }

        final TimeUnit timeUnit = TimeUnit.get(unitText);
        if (timeUnit == null) {
            throw new SQLException("None existing time unit specified " + unitText);
        }

        // Without timezone= the id stays "unknown", which TimeZone.getTimeZone answers with GMT,
        // so such steps take the simple branch unless the unit has no fixed length.
        String timeZoneId = "unknown";
        if (timeZoneIdx >= 0) {
            subStr = operand.substring(timeZoneIdx + 9);
            timeZoneId = getNestedOperandFromString(subStr);
        }
        final TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);

        int divider = 1;
        int multiplier = 1;
        if (multiplierIdx >= 0) {
            subStr = operand.substring(multiplierIdx + 11);
            String multiplierStr = getNestedOperandFromString(subStr);
            // A non-numeric value here or for divider surfaces as NumberFormatException, not
            // SQLException.
            multiplier = Integer.parseInt(multiplierStr);
        }
        if (dividerIdx >= 0) {
            subStr = operand.substring(dividerIdx + 8);
            String dividerStr = getNestedOperandFromString(subStr);
            divider = Integer.parseInt(dividerStr);
        }

        // Fixed-length units in a zone without daylight saving give a plain millisecond step; e.g.
        // a unit of 3,600,000 ms with multiplier=3 and divider=2 gives 3,600,000*3/2 = 5,400,000
        // ms, anchored at the zone's raw offset. divider=0 raises ArithmeticException here.
        if (timeUnit.getMillis() != Long.MIN_VALUE && !timeZone.useDaylightTime()) {
            long stepMillis = timeUnit.getMillis();
            stepMillis *= multiplier;
            stepMillis /= divider;
            return SimpleEquidistantTimeStep.getInstance(stepMillis, timeZone.getRawOffset());
        } else {
            // Calendar-based steps (a unit reporting Long.MIN_VALUE millis, or a daylight-saving
            // zone) are built from unit times multiplier, so a divider cannot be applied and is
            // rejected.
            if (dividerIdx > -1) {
                throw new SQLException("Time step divider not supported for " + unitText
                        + " and time zone " + timeZoneId);
            }
            final TimeSpan timeSpan = TimeSpan.getInstance(timeUnit, multiplier);
            return ComplexEquidistantTimeStep.getInstance(timeSpan, timeZone);
        }
    }

    /**
     * Turns the TIME clause into a view period relative to its own start. "=" gives a zero-length
     * period at that instant, BETWEEN splits the operand at the first AND, and any other test
     * leaves start and end at Long.MIN_VALUE and Long.MAX_VALUE.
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
            String startStr = ripQuotes(operand.substring(0, operand.indexOf("AND")));
            String endStr = ripQuotes(operand.substring(operand.indexOf("AND") + 3).trim());

            start = JdbcUtils.parseDate(startStr);
            end = JdbcUtils.parseDate(endStr);
        }

        // Rejects a range given backwards, e.g. BETWEEN a later date AND an earlier one.
        if (end < start) {
            throw new SQLException("Start time < end time for relativeperiod");
        }
        // Side effect: the parsed start replaces the current time set by getRowData, so the view
        // and the boundary check in getRowData are anchored here.
        this.startTime = start;
        return new Period(start, end).toRelativePeriod(start);
    }

    /**
     * Resolves the WHERE clauses against the default region configuration into a fresh
     * SetParameters. Returns false, after logging, when a mandatory clause is absent or a
     * qualifier is unknown; other unknown ids are only logged and leave their field null.
     * LOCATIONID and PARAMETERID are always mandatory; MODULEINSTANCEID, TIMESERIESTYPE,
     * VALUETYPE, TIMESTEP and TIME are mandatory only when no FILTERID is given.
     */
    protected boolean setParams(HashMap<String,WhereClause> fieldClauses) throws SQLException {
        setParams = new SetParameters();
        WhereClause clause;
        // Reset because the same command object can run more than once.
        useFilter = false;
        if ((clause = fieldClauses.get("FILTERID")) != null) {
            Filter filter = dataStore.getConfig().getDefaultRegionConfig().getFilters().get(clause.getOperand().toString());
            if (filter == null)
                log.warn(getConfigMemberNotFound("Filter", clause.getOperand().toString()));
            setParams.filter = filter;
            // An unknown filter id still switches to filter mode with filter left null, so
            // createTimeSeriesArrays builds no sets and no rows come back.
            useFilter = true;
        }

        if ((clause = fieldClauses.get("MODULEINSTANCEID")) != null) {
            ModuleInstanceDescriptor descriptor = dataStore.getConfig().getDefaultRegionConfig().
                getModuleInstanceDescriptors().get(clause.getOperand().toString());
            if (descriptor == null)
                log.warn(getConfigMemberNotFound("ModuleInstanceDescriptor", clause.getOperand().toString()));
            setParams.moduleInstanceDescriptor = descriptor;
        } else if (!useFilter) {
            log.warn(getMandatoryParameterMsg("ModuleInstanceId"));
            return false;
        }

        if ((clause = fieldClauses.get("LOCATIONID")) != null) {
            Locations locs = dataStore.getConfig().getDefaultRegionConfig().getLocations();
            Location loc = locs.get((String)clause.getOperand());
            if (loc == null) {
                log.warn(getConfigMemberNotFound("Location", clause.getOperand().toString()));
            } else {
                // The single location is wrapped as a list because sets and filters take
                // Locations; getLocationId later reads its first entry.
                setParams.locations = loc.asList();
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
        } else if (!useFilter) {
            log.warn(getMandatoryParameterMsg("TimeSeriesType"));
            return false;
        }

        if ((clause = fieldClauses.get("PARAMETERID")) != null) {
            Parameters parameters = dataStore.getConfig().getDefaultRegionConfig().getParameters();
            setParams.parameter = parameters.get(clause.getOperand().toString());
            if (setParams.parameter == null) {
                log.warn(getConfigMemberNotFound("Parameter", clause.getOperand().toString()));
            }
        } else {
            log.warn(getMandatoryParameterMsg("ParameterId"));
            return false;
        }

        // Up to five qualifier clauses are collected in this order; a blank operand is skipped and
        // an unknown id aborts the parse.
        List<Qualifier> qualifierList = new ArrayList<>(1);

        boolean successful = addQualifier(fieldClauses.get("QUALIFIERID"), qualifierList);
        if (!successful) return false;
        successful = addQualifier(fieldClauses.get("QUALIFIERID1"), qualifierList);
        if (!successful) return false;
        successful = addQualifier(fieldClauses.get("QUALIFIERID2"), qualifierList);
        if (!successful) return false;
        successful = addQualifier(fieldClauses.get("QUALIFIERID3"), qualifierList);
        if (!successful) return false;
        successful = addQualifier(fieldClauses.get("QUALIFIERID4"), qualifierList);
        if (!successful) return false;

        // No qualifiers means QualifierSet.NONE rather than an empty set.
        setParams.qualifierSet = qualifierList.isEmpty() ? QualifierSet.NONE : new QualifierSet(qualifierList.toArray(new Qualifier[qualifierList.size()]));

        if ((clause =  fieldClauses.get("VALUETYPE")) != null) {
            setParams.valueType = TimeSeriesValueType.get(clause.getOperand().toString());
            if (setParams.valueType == null) {
                log.warn(getConfigMemberNotFound("ValueType", clause.getOperand().toString()));
            }
        } else if (!useFilter) {
            log.warn(getMandatoryParameterMsg("ValueType"));
            return false;
        }
        if ((clause =  fieldClauses.get("TIMESTEP")) != null) {
            setParams.timeStep = createTimeStep(clause);
        } else if (!useFilter) {
            log.warn(getMandatoryParameterMsg("TimeStep"));
            return false;
        }

        if ((clause =  fieldClauses.get("TIME")) != null) {
            setParams.relativeViewPeriod = createRelativeViewPeriodFromTimeClause(clause);
        } else if (!useFilter) {
            log.warn(getMandatoryParameterMsg("Time"));
            return false;
        }
        return true;
    }

    /**
     * Adds the configured qualifier for one clause. Returns true when the clause is absent or
     * blank, and false only when the trimmed id is not in the configuration.
     */
    private boolean addQualifier(WhereClause clause, List<Qualifier> res) {
        if (clause == null) return true;
        String qualifierId = TextUtils.trimToNull(clause.getOperand().toString());
        if (qualifierId == null) return true;
        Qualifiers qualifiers = dataStore.getConfig().getDefaultRegionConfig().getQualifiers();
        if (qualifiers.get(qualifierId) == null) {
            log.warn(getConfigMemberNotFound("Qualifier", clause.getOperand().toString()));
            return false;
        }
        res.add(qualifiers.get(qualifierId));
        return true;
    }

    private String getMandatoryParameterMsg(String field) {
        return "Where clause of TimeSeries query is missing mandatory parameter: " + field;
    }

    /**
     * Like the getters below, prefers the value resolved from the query and otherwise falls back
     * to what the series or its sets carry.
     */
    private String getParameterId(TimeSeriesArray array) {
        if (setParams.parameter != null) {
            return setParams.parameter.getId();
        } else {
            return array.getHeader().getParameterId();
        }
    }

    private String getLocationId(TimeSeriesArray array) {
        if (setParams.locations != null) {
            return setParams.locations.getFirst().getId();
        } else {
            return array.getHeader().getLocationId();
        }
    }

    private String getTimeStep(TimeSeriesArray array) {
        if (setParams.timeStep != null) {
            return toString4JDBC(setParams.timeStep);
        } else {
            return toString4JDBC(array.getTimeStep());
        }
    }

    /**
     * Without a MODULEINSTANCEID, takes the first module instance of the first set holding the
     * queried parameter, or null when that set lists none.
     */
    private String getModuleInstanceId(TimeSeriesArray array) {
        if (setParams.moduleInstanceDescriptor != null) {
            return setParams.moduleInstanceDescriptor.getId();
        } else {
            TimeSeriesSet set = sets.getFirstWithParameter(setParams.parameter.getId());
            if (set != null) {
                return set.getModuleInstanceDescriptors().size() > 0 ? set.getModuleInstanceDescriptors().get(0).getId() : null;
            }
        }
        return null;
    }

    /**
     * Same fallback as getModuleInstanceId, using the set's time series type.
     */
    private String getTimeSeriesType(TimeSeriesArray array) {
        if (setParams.timeseriesType != null) {
            return setParams.timeseriesType.toString();
        } else {
            TimeSeriesSet set = sets.getFirstWithParameter(setParams.parameter.getId());
            if (set != null) {
                return set.getTimeSeriesType() != null ? set.getTimeSeriesType().toString() : null;
            }
        }
        return null;
    }

    /**
     * A TIME clause wins; otherwise the filter's relative period is reported, and null when there
     * is neither.
     */
    private String getRelativeViewPeriod(TimeSeriesArray array) {
        if (setParams.relativeViewPeriod != RelativePeriod.NEVER) {
            return setParams.relativeViewPeriod.toString();
        }
        if (setParams.filter == null) return null;
        return setParams.filter.getTimeSeriesSets().getRelativePeriod().toString();
    }

    /**
     * Splits each WHERE clause string into field, test and operand, keyed by the field name with
     * prefixes removed. Only flat AND-joined conditions are accepted, and a later clause for the
     * same field replaces an earlier one.
     */
    protected HashMap<String, WhereClause> buildFieldMap(ArrayList<String> wheres, HashMap<String, Field> fields) throws SQLException {
        HashMap<String, WhereClause> fieldClauses = new HashMap<>();
        for (String clause : wheres) {
            if (clause.equals("OR") || clause.equals("(") || clause.equals(")")) {
                throw new SQLException("OR or nested clauses not supported by TimeSeries table");
            } else if (clause.equals("AND")) {
                continue; // ignore
            }

            // Spaces and = come back as tokens, so a clause is expected as field, one delimiter,
            // test, then the operand; e.g. "LOCATIONID = 'X'" yields LOCATIONID, the test =, and
            // the remaining tokens joined.
            StringTokenizer st = new StringTokenizer(clause, " =", true);
            while (st.hasMoreTokens()) {
                boolean isNumClause = false;
                String fieldName = ripFieldPrefixes(st.nextToken().trim());  // eg field[s].name
                Field decField = null;

                // A numeric left side, as in 1 = 1, is parsed but not stored.
                if (isNumeric(fieldName)) {
                    isNumClause = true;
                } else if (((decField = fields.get(fieldName)) == null) &&
                    ((decField = tableDescriptor.getFields().get(fieldName)) == null)) {
                    JdbcUtils.logNThrowSqlException(
                        new UnknownColumnException(fieldName), log);
                }

                st.nextToken(); // eat the space(s)
                String test = st.nextToken().trim(); // eg >, =, like
                // Only = and BETWEEN pass for names missing from this table's columns; names among
                // the columns accept any test, which createRelativeViewPeriodFromTimeClause then
                // treats as unbounded.
                if (!(test.equals("=") || test.equals("BETWEEN")) && tableDescriptor.getFields().get(fieldName) == null) {
                    throw new SQLException(
                        "Test: '" + test + "' not supported by TimeSeries table");
                }

                StringBuffer operandBuf = new StringBuffer();
                // The operand is every remaining token, delimiters included, so it can hold spaces
                // as with BETWEEN a AND b.
                while (st.hasMoreTokens()) {
                    operandBuf.append(st.nextToken());
                }

                String operand = ripQuotes(operandBuf.toString());
                if (!isNumClause) {
                    fieldClauses.put(fieldName, new WhereClause(decField, test, operand));
                }
            }
        }
        return fieldClauses;
    }

    /**
     * Parses the clauses, then builds the sets to read: in filter mode the filter's sets narrowed
     * to the queried parameter and location, otherwise one READ_ONLY set built from the parsed
     * values. Returns null when parsing fails, when filter mode lacks a filter, parameter or
     * location, or when the set cannot be constructed.
     */
    protected TimeSeriesArrays createTimeSeriesArrays() throws SQLException {
        ArrayList<String> wheres = getWhereClauses();
        if (!setParams(buildFieldMap(wheres, getTableDescriptor().getFields()))) return null;

        // Cleared so sets from a previous call never carry into this one.
        sets = null;
        if (useFilter) {
            if (setParams.filter != null && setParams.parameter != null && setParams.locations != null) {
                Parameters parameters = ParameterUtils.asList(setParams.parameter);
                sets = setParams.filter.getTimeSeriesSets().createSubSets(parameters, setParams.locations);
            }
        } else {
            try {
                TimeSeriesSet set = new TimeSeriesSet(
                    setParams.description, setParams.moduleInstanceDescriptor,
                    setParams.valueType, setParams.parameter, setParams.qualifierSet,
                    setParams.locations, setParams.timeseriesType, setParams.timeStep,
                    setParams.aggregationPeriod, setParams.cycle, setParams.relativeViewPeriod,
                    setParams.readWriteMode);
                sets = new TimeSeriesSets(set);
            } catch (Exception e) {
                // Construction errors are logged and lead to an empty result rather than an
                // SQLException.
                log.warn("Cannot get TimeSeriesSets: " + ExceptionUtils.getMessage(e), e);
            }
        }
        return sets != null ? queryTimeSeries(sets, startTime, setParams.relativeViewPeriod) : null;
    }

    /**
     * Reads the sets through a view anchored at startTime, with the view's maximum number of time
     * steps set to 10,000. The given period overrules stored view periods only when a TIME clause
     * produced one. Any failure is wrapped in an SQLException naming the sets.
     */
    private TimeSeriesArrays queryTimeSeries(TimeSeriesSets sets, long startTime, RelativePeriod relativePeriod) throws SQLException {
        try {
            boolean overrule = relativePeriod != RelativePeriod.NEVER;
            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, startTime);
            timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(startTime));
            timeSeriesView.setOverruleViewPeriodAlways(overrule);
            timeSeriesView.setMaxNrOfTimeSteps(10000);

            return timeSeriesView.read(sets);
        } catch (Exception e) {
            throw new SQLException("Cannot query TimeSeriesSets" + sets + ". Message:" + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Builds the result rows from the first series array only; further arrays are ignored. Header
     * columns are computed once and repeated on every row, and values flagged unreliable produce
     * no row.
     */
    @Override
    protected RowData getRowData() throws SQLException {
        // Stamped before parsing so a query without TIME is anchored at now; a TIME clause then
        // overwrites it.
        startTime = System.currentTimeMillis();
        rowData = new RowData(new ArrayList<>(tableDescriptor.getFields().values()));

        TimeSeriesArrays arrays = createTimeSeriesArrays();
        if (arrays != null && arrays.size() > 0) {
            TimeSeriesArray array = arrays.get(0);
            String moduleInstanceId = getModuleInstanceId(array);
            String valueType = getValueType(array);
            String parameterId = getParameterId(array);
            String locationId = getLocationId(array);
            String timeSeriesType = getTimeSeriesType(array);
            String timeStep = getTimeStep(array);
            String relativeViewPeriod = getRelativeViewPeriod(array);
            String filterId = setParams.filter != null ? setParams.filter.getId() : null;
            for (int i = 0; i < array.size(); i++) {
                if (!array.isValueUnreliable(i)) {
                    float value = array.getValue(i);
                    byte flag = array.getFlag(i);
                    byte detection = array.getOutOfDetectionRangeFlag(i);
                    long time = array.getTime(i);
                    String comment = array.getComment(i);
                    // Only the first and last values are checked against the window that starts at
                    // startTime and lasts the relative period's duration; interior values are kept
                    // as read. E.g. a first value earlier than startTime is dropped.
                    if ((i == 0 || i == array.size() - 1) && setParams.relativeViewPeriod != RelativePeriod.NEVER) {
                        Period period = new Period(startTime, startTime + setParams.relativeViewPeriod.getDuration());
                        if (!period.contains(time)) {
                            continue; // ignore outside relativeView
                        }
                    }
                    // Values are appended in the descriptor's column order, fourteen in all; any
                    // change here must match ExTimeSeriesTableDescriptor.
                    ArrayList values = new ArrayList<>(tableDescriptor.getFieldCount());
                    values.add(setParams.description);
                    values.add(moduleInstanceId);
                    values.add(valueType);
                    values.add(parameterId);
                    values.add(locationId);
                    values.add(timeSeriesType);
                    values.add(timeStep);
                    values.add(relativeViewPeriod);
                    values.add(filterId);
                    values.add(new Timestamp(time));
                    values.add(value);
                    values.add(flag);
                    // 1: below detection range, 2: above detection range
                    if (detection == 1) {
                        values.add("<");
                    } else if (detection == 2) {
                        values.add(">");
                    } else {
                        // Any other flag value yields an empty string in the one-character
                        // DETECTION column.
                        values.add("");
                    }
                    values.add(comment);
                    rowData.addRow(values);
                }
            }
        }
        return rowData;
    }

    @Override
    protected TableDescriptor getTableDescriptor() throws SQLException {
        return tableDescriptor;
    }

    /**
     * Renders a step for the TIMESTEP column. Simple steps become the unit= multiplier= form that
     * createTimeStep parses, using the largest unit up to an hour chosen by
     * TimeUnit.getLargestUnit and a multiplier from long division; the zone offset is not written.
     * Other steps use their own toString.
     */
    private static String toString4JDBC(final TimeStep timeStep) {
        if (timeStep instanceof SimpleEquidistantTimeStep) {
            final long stepMillis = timeStep.getStepMillis();
            final TimeUnit unit = TimeUnit.getLargestUnit(stepMillis, TimeUnit.HOUR);
            final String unitText = unit.getName();
            final String multiplierText = Long.toString(stepMillis / unit.getMillis());

            return new StringBuilder()
                .append("unit=").append(unitText).append(' ')
                .append("multiplier=").append(multiplierText).toString();
        }
        return timeStep.toString();
    }

    /**
     * Values parsed from one query; a field left at its default means the clause was absent or
     * unresolved, which the getters take as the cue to fall back.
     */
    class SetParameters {
        /**
         * Fixed text reported in every row's DESCRIPTION column and passed as the set description.
         */
        String description = "query for jdbc driver";
        ModuleInstanceDescriptor moduleInstanceDescriptor = null;
        TimeSeriesValueType valueType = null;
        Parameter parameter = null;
        QualifierSet qualifierSet = QualifierSet.NONE;
        Locations locations = null;
        TimeSeriesType timeseriesType = null;
        TimeStep timeStep = null;
        RelativePeriod aggregationPeriod = RelativePeriod.NEVER; //Not supported
        TimeSpan cycle = TimeSpan.NONE; //Not supported
        /**
         * NEVER marks that no TIME clause was given; getRowData, getRelativeViewPeriod and
         * queryTimeSeries test against it.
         */
        RelativePeriod relativeViewPeriod = RelativePeriod.NEVER;
        TimeSeriesReadWriteMode readWriteMode = TimeSeriesReadWriteMode.READ_ONLY;
        Filter filter = null;
    }
}

/*
 * Answers SQL queries on the TIMESERIESGRAPHS table by turning the WHERE clause into time series
 * set parameters and returning a chart as PNG bytes. getRowData stamps the query time, then
 * getTimeSeriesGraphs parses the clauses with buildFieldMap and lets the inherited setParams fill
 * the shared setParams state. It then builds the sets from a filter or from one explicit set.
 * getGraphs reads the series, draws them and encodes the picture, and each image becomes one row
 * with a single GRAPH value.
 */
package nl.ixvodex.fews.jdbc;

import com.keypoint.PngEncoder;

import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import nl.ixvodex.fews.gui.plugin.timeseries.XmlChartBuilder;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class TimeSeriesGraphSqlCommand extends TimeSeriesSqlCommand {
    private static final Logger log = Logger.getLogger(TimeSeriesGraphSqlCommand.class);

    private static final TableDescriptor tableDescriptor = new TimeSeriesGraphTableDescriptor();

    /**
     * Pseudo-columns that select the series and size the picture in the WHERE clause; they are not
     * result columns, which come from tableDescriptor. The LinkedHashMap keeps insertion order, so
     * indexes run from 0 for DESCRIPTION to 12 for TIMEZONE and SETFIELDS_COUNT ends at 13.
     */
    protected static final HashMap<String, Field> SETFIELDS;
    protected static final int SETFIELDS_COUNT;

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
        SETFIELDS.put("HEIGHT", new Field("HEIGHT", Types.INTEGER, columnCount++));
        SETFIELDS.put("WIDTH", new Field("WIDTH", Types.INTEGER, columnCount++));
        SETFIELDS.put("TIME", new Field("TIME", Types.TIMESTAMP, columnCount++));
        SETFIELDS.put("TIMEZONE", new Field("TIMEZONE", Types.VARCHAR, columnCount++));
        SETFIELDS_COUNT = columnCount;
    }

    private RowData rowData = null;

    /**
     * Picture size in pixels when the query has no WIDTH or HEIGHT clause; getTimeSeriesGraphs
     * overwrites these from such clauses.
     */
    private int graphWidth = 300;
    private int graphHeight = 200;

    private TimeSeriesDisplayOptions displayOptions;

    public TimeSeriesGraphSqlCommand(final FewsStatement statement, final String sql) {
        super(statement, sql);
        // Any failure reading the display options leaves them null instead of failing
        // construction, and that null is passed on to XmlChartBuilder.
        try {
            displayOptions = new TimeSeriesDisplayOptions(dataStore);
        } catch (Exception e) {
            displayOptions = null;
        }
    }

    /**
     * Returns the clauses on real table columns; pseudo-columns are checked but left out because
     * they feed the set parameters. OR and brackets are rejected here, unlike in buildFieldMap.
     */
    @Override
    protected ArrayList<Clause> getFieldClauses() throws SQLException {

        ArrayList<String> wheres = getWhereClauses();

        ArrayList<Clause> fieldClauses = new ArrayList<Clause>();

        for (String clause : wheres) {

            if (clause.equals("OR") || clause.equals("(") || clause.equals(")")) {
                throw new SQLException("OR or nested clauses not supported");
            }

            if (clause.equals("AND")) continue;

            // Delimiters come back as tokens, so "LOCATIONID = 'A'" yields "LOCATIONID", " ", "=",
            // " ", "'A'": the name, one skipped separator, the operator, then the rest joined as
            // operand. A single space must therefore sit between name and operator.
            StringTokenizer st = new StringTokenizer(clause, " =", true);
            while (st.hasMoreTokens()) {
                String fieldName = st.nextToken().trim();
                Field decField;
                if ((decField = SETFIELDS.get(fieldName)) == null
                        && (decField = tableDescriptor.getFields().get(fieldName)) == null) {
                    throw new UnknownColumnException(fieldName);
                }
                st.nextToken();
                String test = st.nextToken().trim();

                if (!test.equals("=") && !test.equals("BETWEEN") && !test.equals("<>") && !test.equals("<")
                        && !test.equals(">")) {
                    throw new SQLException("Where clause: '" + test + "' not supported");
                }

                StringBuffer operandBuf = new StringBuffer();
                while (st.hasMoreTokens()) {
                    operandBuf.append(st.nextToken());
                }
                String operand = SqlCommand.ripQuotes(operandBuf.toString());

                // Clauses on SETFIELDS names are dropped here since getTimeSeriesGraphs consumes
                // them.
                if (SETFIELDS.get(fieldName) == null
                        && fieldName.compareToIgnoreCase((tableDescriptor.getFields().get("TIME")).getName()) != 0) {
                    fieldClauses.add(new WhereClause(decField, test, operand));
                }
            }
        }

        return fieldClauses;
    }

    @Override
    protected RowData getRowData() throws SQLException {

        // The query time anchors the relative view period in getGraphs, so it is taken before the
        // sets are built.
        startTime = System.currentTimeMillis();

        rowData = new RowData(new ArrayList<Field>(tableDescriptor.getFields().values()));

        // A null or empty list, as when setParams rejects the clauses or no sets can be built,
        // gives zero rows rather than an error.
        ArrayList<byte[]> images = getTimeSeriesGraphs();

        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                ArrayList<Object> values = new ArrayList<Object>(tableDescriptor.getFieldCount());
                values.add(images.get(i));
                rowData.addRow(values);
            }
        }

        return rowData;
    }

    @Override
    protected TableDescriptor getTableDescriptor() throws SQLException {
        return tableDescriptor;
    }

    private ArrayList<byte[]> getTimeSeriesGraphs() throws SQLException {

        // FieldClauses + attributes to parameter mapping
        ArrayList<String> wheres = getWhereClauses();
        HashMap<String, WhereClause> fieldClauses = buildFieldMap(wheres, SETFIELDS);
        // A false result from the inherited setParams ends in null, which getRowData turns into an
        // empty result.
        if (!setParams(fieldClauses)) return null;

        WhereClause clause;
        // Operands are read as plain integers, so "WIDTH = 400" gives a picture 400 pixels wide.
        if ((clause = fieldClauses.get("WIDTH")) != null) graphWidth = Integer.parseInt(clause.getOperand().toString());
        if ((clause = fieldClauses.get("HEIGHT")) != null)
            graphHeight = Integer.parseInt(clause.getOperand().toString());

        TimeSeriesSets sets = null;
        // With a filter, sets are cut from its sets for the chosen parameters and locations; if
        // any of the three is missing, sets stays null and no graph is made.
        if (useFilter) {
            if (setParams.filter != null && setParams.parameters != null && setParams.locations != null) {
                Parameters parameters = setParams.parameters;
                sets = setParams.filter.getTimeSeriesSets().createSubSets(parameters, setParams.locations);
            }
        } else {
            // Without a filter one set is built from the clause values using only the first chosen
            // parameter; a failure is logged and yields an empty result, not an SQLException.
            try {
                TimeSeriesSet set = new TimeSeriesSet(
                        setParams.description,
                        setParams.moduleInstanceDescriptor,
                        setParams.valueType,
                        setParams.parameters.get(0),
                        setParams.qualifierSet,
                        setParams.locations,
                        setParams.timeseriesType,
                        setParams.timeStep,
                        setParams.aggregationPeriod,
                        TimeSpan.NONE,
                        setParams.relativeViewPeriod, setParams.readWriteMode);
                sets = new TimeSeriesSets(set);
            } catch (Exception e) {
                log.warn("Cannot get TimeSeriesSets: " + ExceptionUtils.getMessage(e), e);
            }
        }

        if (sets != null)
            return getGraphs(sets, startTime, setParams.relativeViewPeriod, graphWidth, graphHeight);

        return null;
    }

    private ArrayList<byte[]> getGraphs(TimeSeriesSets sets, long startTime, RelativePeriod relativePeriod, int width, int height) throws SQLException {
        try {
            // Unless the relative period is NEVER the view is forced to that period anchored at
            // the query time, and the chart below is zoomed to the same period.
            boolean overrule = (relativePeriod != RelativePeriod.NEVER);
            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, startTime);
            timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(startTime));
            timeSeriesView.setOverruleViewPeriodAlways(overrule);
            timeSeriesView.setMaxNrOfTimeSteps(1000);
            timeSeriesView.setThresholdsVisible(true);
            TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(sets);

            RegionConfig config = dataStore.getConfig().getDefaultRegionConfig();

            // Thresholds and branches come from the default region config, the time zone from
            // setParams, the locale from the JVM default.
            XmlChartBuilder xmlChartBuilder = new XmlChartBuilder(displayOptions, config.getThresholdGroups(), config.getBranches(), Locale.getDefault(), setParams.timeZone);
            TimeSeriesChartBean chartBean = xmlChartBuilder.createChartBean(timeSeriesArrays, width, height);
            Period period = relativePeriod.getPeriod(startTime);

            chartBean.setZoomedPeriod(period);
            BufferedImage image = chartBean.createBufferedImage(width, height);

            long start = System.currentTimeMillis();
            // No alpha channel, no row filter, compression level 5 on the 0 to 9 scale.
            PngEncoder encoder = new PngEncoder(image, false, PngEncoder.FILTER_NONE, 5);
            long duration = System.currentTimeMillis() - start;
            if (log.isDebugEnabled()) log.debug("encoding cost " + duration + " milliseconds");

            byte[] bytes = encoder.pngEncode();

            // Exactly one image is produced, so a query yields at most one row.
            ArrayList<byte[]> res = new ArrayList<byte[]>(1);
            res.add(bytes);

            return res;
        } catch (Exception e) {
            log.error("Creating chart bitmap failed\n" + ExceptionUtils.getMessage(e), e);
            // Any failure in reading, drawing or encoding reaches the caller as an SQLException
            // with the cause attached.
            throw new SQLException("Creating chart bitmap failed: " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Maps each pseudo-column or table column name to its clause. Unlike getFieldClauses it
     * accepts OR inside brackets, such as "(LOCATIONID = 'A' OR LOCATIONID = 'B')", while AND is
     * only allowed outside brackets and top-level OR is rejected.
     */
    @Override
    protected HashMap<String, WhereClause> buildFieldMap(ArrayList<String> wheres, HashMap<String, Field> fields)
            throws SQLException {

        HashMap<String, WhereClause> fieldClauses = new HashMap<String, WhereClause>();

        Iterator<String> wi = wheres.iterator();

        Boolean BracketedClause = false;

        while (wi.hasNext()) {

            String clause = wi.next();
            if (clause.equals("OR")) {
                if (!BracketedClause) {
                    throw new SQLException("OR operator not supported by TimeSeriesGraph table");
                }
                continue;
            }

            // The bracket is consumed and the clause after it is handled in the same pass, so OR
            // stays allowed until the closing bracket.
            if (clause.equals("(")) {
                // get next token
                clause = wi.next();
                BracketedClause = true;
            }

            // If the closing bracket is the last token the loop stops; otherwise the next token,
            // typically AND, is taken.
            if (clause.equals(")")) {
                BracketedClause = false;
                if (!wi.hasNext()) break;
                // get next token
                clause = wi.next();
            }

            if (clause.equals("AND")) {
                if (BracketedClause) {
                    throw new SQLException("AND operator in bracketed clause not supported by TimeSeriesGraph table");
                }
                continue;
            }

            StringTokenizer st = new StringTokenizer(clause, " =", true);
            while (st.hasMoreTokens()) {
                boolean isNumClause = false;
                String fieldName = st.nextToken().trim();
                Field decField = null;
                // Numeric left sides, as in "1 = 1", are parsed for syntax but never stored.
                if (isNumeric(fieldName)) {
                    isNumClause = true;
                } else {
                    if ((decField = fields.get(fieldName)) == null
                            && (decField = tableDescriptor.getFields().get(fieldName)) == null) {
                        throw new UnknownColumnException(fieldName);
                    }
                }
                st.nextToken();
                String test = st.nextToken().trim();

                // Operators other than = and BETWEEN are allowed only on table columns, never on
                // pseudo-columns.
                if (!test.equals("=") && !test.equals("BETWEEN")) {
                    if (tableDescriptor.getFields().get(fieldName) == null) {
                        throw new SQLException("Test: '" + test + "' not supported by TimeSeriesGraph table");
                    }
                }

                StringBuffer operandBuf = new StringBuffer();
                while (st.hasMoreTokens()) {
                    operandBuf.append(st.nextToken());
                }
                String operand = ripQuotes(operandBuf.toString());

                // A repeated name is merged by putting the new operand first: operands A then B
                // are stored as "B OR A", under the later clause's operator.
                if (!isNumClause) {
                    WhereClause wc = fieldClauses.get(fieldName);
                    if (wc != null) {
                        String nwOperand = wc.operand;
                        operand = operand + " OR " + nwOperand;
                    }
                    fieldClauses.put(fieldName, new WhereClause(decField, test, operand));
                }
            }
        }

        return fieldClauses;
    }
}

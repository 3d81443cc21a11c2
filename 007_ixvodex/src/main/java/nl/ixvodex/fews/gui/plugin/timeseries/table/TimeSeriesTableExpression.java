/*
 * Parses a user formula whose variables name table columns (letters, with an optional one-based
 * sub-index such as B2) and evaluates it per time step. The constructor binds each variable to a
 * model time series array, a location-specific time series set, a column type and a flag source
 * storage key, all kept in parallel arrays that share the variable's index. getValue loads every
 * variable with its array's value at a time and evaluates. filterTimes keeps the times that give
 * 1.0, and getCommonTimesArray picks the times to evaluate at. setModel rebinds the arrays to
 * another model using the stored column indices.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.OnTheFlyFunction;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.SymbolTable;
import org.nfunk.jep.Variable;

public class TimeSeriesTableExpression {

    private final JepPlus jep;
    /**
     * Order comes from the symbol table; every other per-variable array uses the same index.
     */
    private final Variable[] variables;
    private final TimeSeriesArray[] arrays;
    private final TimeSeriesSet[] timeSeriesSets;
    private final int[] arrayIndices;
    private final ColumnType[] columnTypes;
    private final byte[] flagSourceColumnStorageKeys;
    private TimeSeriesTableModel model;
    private String tagText;

    public TimeSeriesTableExpression(TimeSeriesTableModel model, String formula, boolean checkInputs) throws ParseException {
        this.model = model;
        this.jep = new JepPlus();
        jep.addStandardFunctions();
        jep.setAllowUndeclared(true);

        // Lets users type in their locale's style: with ',' as decimal separator, "max(A;1,5)"
        // becomes "max(A,1.5)".
        if (TextUtils.getDecimalSeparator() != '.') {
            formula = formula.replace(',', '.').replace(';', ',');
        }
        jep.parseExpression(formula);

        if (jep.hasError()) {
            throw new ParseException(jep.getErrorInfo());
        }

        SymbolTable st = jep.getSymbolTable();
        // Because undeclared names are allowed, every unknown identifier in the formula ends up
        // here as a variable.
        variables = (Variable[]) st.values().toArray(new Variable[st.size()]);
        // In input-checking mode a formula without any column reference is rejected.
        if (checkInputs && variables.length == 0) {
            throw new ParseException("Please select at least 1 time series in the formula");
        }
        arrays = new TimeSeriesArray[variables.length];
        timeSeriesSets = new TimeSeriesSet[variables.length];
        arrayIndices = new int[variables.length];
        columnTypes = new ColumnType[variables.length];
        flagSourceColumnStorageKeys = new byte[variables.length];

        tagText = formula;
        TimeSeriesArrays modelArrays = model.getTimeSeriesArrays();

        for (int i = 0; i < variables.length; i++) {
            final Variable v = variables[i];
            String varName = v.getName();
            // Replaces whole-word matches with a positional tag; for "A+B2" with A at index 0 and
            // B2 at index 1 this gives "@0@+@1@".
            tagText = tagText.replaceAll("\\b" + varName + "\\b", "@" + i + "@");

            // split the name into the column part and an optional numeric suffix, which is a one based sub index
            int varNameEnd = getPostfixIndex(varName);
            // For "AB3" the postfix starts at 2, so the raw name is "AB" and modelSubIndex is
            // 3-1=2. For "AB" modelSubIndex is 0.
            String rawVarName = varName.substring(0, varNameEnd);
            int columnIndex = TableModelUtils.getColumnIndex(rawVarName);
            // The letters must map to an existing array of the model; otherwise parsing fails.
            if (columnIndex < 0 || columnIndex >= modelArrays.size()) {
                throw new ParseException("Unknown column " + varName);
            }
            int modelSubIndex = varNameEnd == varName.length() ? 0 : TextUtils.parseInt(varName.substring(varNameEnd)) - 1;

            TimeSeriesArray a = modelArrays.get(columnIndex);
            FewsTimeSeriesHeader h = (FewsTimeSeriesHeader) a.getHeader();
            if (checkInputs) {
                checkInputArray(a, h);
            }
            arrays[i] = a;
            // The set is narrowed to the header's location, so callers get a per-location set for
            // each variable.
            timeSeriesSets[i] = h.getTimeSeriesSet().createForLocation(h.getLocation());
            arrayIndices[i] = columnIndex;

            // In input-checking mode every variable reads the value column and the sub-index is
            // ignored. Otherwise the type and storage key come from the model column at (column,
            // sub-index), which must exist.
            if (checkInputs) {
                columnTypes[i] = ColumnType.VALUE;
                flagSourceColumnStorageKeys[i] = 0;
            } else {
                int modelColumnIndex = model.getColumnIndex(columnIndex, modelSubIndex);
                if (modelColumnIndex < 0) {
                    throw new ParseException("Unknown column " + varName);
                }
                columnTypes[i] = model.getColumnType(modelColumnIndex);
                flagSourceColumnStorageKeys[i] = model.getFlagSourceColumnStorageKey(modelColumnIndex);
            }
        }
    }

    /**
     * Rejects rating curves and every series with a FewsStatisticHeader, giving a more specific
     * message when its function is an OnTheFlyFunction.
     */
    private static void checkInputArray(TimeSeriesArray a, FewsTimeSeriesHeader h) throws ParseException {
        if (a.isRatingCurve()) {
            throw new ParseException("Rating curves not allowed as input for on-the-fly expression series");
        }
        if (h instanceof FewsStatisticHeader) {
            if (((FewsStatisticHeader) h).getTimeSeriesStatisticalFunction() instanceof OnTheFlyFunction) {
                throw new ParseException("On the fly time series not allowed as input for another on-the-fly expression series");
            }
            throw new ParseException("GUI generated time series (like statistics/resampled) not allowed as input for on-the-fly expression series");
        }
    }

    /**
     * Returns the index of the first digit anywhere, or the length if there is none: "Q12" gives
     * 1, "A1B" also gives 1.
     */
    private static int getPostfixIndex(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                return i;
            }
        }
        return s.length();
    }

    public long[] getCommonTimesArray(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray_) {
        TimeSeriesArrays timeSeriesArrays1 = new TimeSeriesArrays(this.arrays);
        TimeStep commonTimeStep = timeSeriesArrays1.getCommonTimeStep();

        final long[] times = timeSeriesArray_.toTimesArray();
        // With no common step, an irregular step, or a given array whose period is NEVER, the
        // result is the sorted intersection of the given array's times with those of input arrays
        // 1 onward; for example, {1,2,3} and {2,3,4} give {2,3}. Otherwise the given array's times
        // are returned unchanged.
        if (commonTimeStep == null
                || commonTimeStep == IrregularTimeStep.INSTANCE
                || timeSeriesArray_.getPeriod() == Period.NEVER) {

            List<Long> timesOfTimeSeriesArray = Arrays.asList(LongArrayUtils.box(times));
            HashSet<Long> timesSet = new HashSet<Long>(timesOfTimeSeriesArray);

            for (int i = 1; i < timeSeriesArrays1.size(); i++) {
                TimeSeriesArray timeSeriesArray_2 = timeSeriesArrays1.get(i);
                List<Long> timesOfSeries_2 = Arrays.asList(LongArrayUtils.box(timeSeriesArray_2.toTimesArray()));
                HashSet<Long> timesSet_2 = new HashSet<Long>(timesOfSeries_2);
                timesSet.retainAll(timesSet_2);
            }
            long[] commonTimeStepTimes = LongArrayUtils.unbox(timesSet.toArray(new Long[timesSet.size()]));
            Arrays.sort(commonTimeStepTimes);
            return commonTimeStepTimes;

        } else {
            return times;
        }
    }

    /**
     * Column types and storage keys are not refreshed. A column index past the new model's size
     * leaves a null array, which getValue treats as missing.
     */
    public void setModel(TimeSeriesTableModel model) {
        this.model = model;
        TimeSeriesArrays array = model.getTimeSeriesArrays();
        for (int i = 0; i < arrays.length; i++) {
            int columnIndex = arrayIndices[i];
            arrays[i] = columnIndex < array.size() ? array.get(columnIndex) : null;
        }
    }

    /**
     * A null value from the lookup, such as a missing user or comment, is replaced by Float.NaN
     * before it is assigned to the variable.
     */
    public Object getValue(long time) {
        for (int i = 0; i < variables.length; i++) {
            final Variable v = variables[i];
            TimeSeriesArray array = arrays[i];
            ColumnType columnType = columnTypes[i];
            Object value = ObjectUtils.defaultIfNull(getValue(array, columnType, flagSourceColumnStorageKeys[i], time), Float.NaN);
            v.setValue(value);
        }
        Object result = jep.getValueAsObject();
        checkOnErrors(result);
        return result;
    }

    /**
     * A null result fails only when JEP reports error text; a null result without error text is
     * returned as null.
     */
    private void checkOnErrors(Object result) {
        if (result != null) {
            return;
        }
        String errorInfo = jep.getErrorInfo();
        if (errorInfo != null && !errorInfo.isEmpty()) {
            throw new InvalidExpressionException(errorInfo);
        }
    }

    /**
     * Index -1 means the array is null or lacks the time. Values are rounded to the array's
     * default resolution, and missing values become NaN. Text columns give "" when missing. TIME
     * and FLAG columns are not supported.
     */
    private Object getValue(TimeSeriesArray array, ColumnType columnType, byte flagSourceColumnStorageKey, long time) {
        int index = array == null ? -1 : array.indexOfTime(time);
        switch (columnType) {
        case TIME:
            throw new RuntimeException(); // expression should not be able to reach
        case VALUE:
            if (index == -1) {
                return Double.NaN;
            } else {
                return TextUtils.toDoublePreserveStringPresentation(MathUtils.roundToResolution(array.getValue(index), array.getDefaultValueResolution()));
            }
        case FLAG:
            throw new RuntimeException(); // expression should not be able to reach
        case FLAG_SOURCE:
            if (index == -1) {
                return "";
            } else {
                return TextUtils.defaultIfNull(model.getTableOptions().getFlagSourceLabel(array.getFlagSource(index)), "");
            }
        case FLAG_SOURCE_COLUMN:
            if (index == -1) {
                return "";
            } else {
                return TextUtils.defaultIfNull(model.getTableOptions().getFlagSourceLabel(array.getColumnFlagSource(index, flagSourceColumnStorageKey)), "");
            }
        case USER:
            if (index == -1) {
                return "";
            } else {
                return array.getUser(index);
            }
        case COMMENT:
            if (index == -1) {
                return "";
            } else {
                return array.getComment(index);
            }
        default:
            throw new RuntimeException(); // case not covered
        }
    }

    /**
     * Keeps, in input order, the times whose result equals Double 1.0, such as a true comparison.
     * Null or other results are dropped, and an evaluation error stops the loop with an
     * InvalidExpressionException.
     */
    public long[] filterTimes(long[] times) {
        long[] expressionVerifiedTimes = new long[times.length];
        int n = 0;
        Double shouldBeAnswer = 1.0;
        for (long time : times) {
            Object answer = getValue(time);
            if (answer == null || !answer.equals(shouldBeAnswer)) {
                continue;
            }
            expressionVerifiedTimes[n++] = time;
        }
        return LongArrayUtils.resize(expressionVerifiedTimes, n);
    }

    public TimeSeriesArray getArray(int index) {
        return arrays[index];
    }

    public void setArray(int index, TimeSeriesArray array) {
        arrays[index] = array;
    }

    public int getArraysSize() {
        return arrays.length;
    }

    public TimeSeriesSet getTimeSeriesSet(int index) {
        return timeSeriesSets[index];
    }

    public int getTimeSeriesSetsSize() {
        return timeSeriesSets.length;
    }

    public String getVariableName(int index) {
        return variables[index].getName();
    }

    public String getTagText() {
        return tagText;
    }

    /**
     * Unchecked, so getValue and filterTimes can pass evaluation errors up without declaring them.
     */
    static class InvalidExpressionException extends RuntimeException {

        InvalidExpressionException(String message) {
            super(message);
        }
    }
}

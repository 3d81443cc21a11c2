/*
 * Parses a user formula with JepPlus whose variables name table columns or time series set
 * descriptions, binds each variable to an input series or set, and evaluates the formula one time
 * step at a time. Each constructor rewrites the formula into tagText, replacing every variable
 * name with a positional tag such as @0@. getValue pushes each variable's value at a time into the
 * Jep variables before evaluating, and filterTimes and getCommonTimesArray use this to select time
 * steps. When an input is itself an on-the-fly expression series, its inputs are inlined and the
 * formula is reparsed with letter variables A, B, C. deduplicate returns a definition-only copy in
 * which repeated headers share one tag, and that copy refuses evaluation.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.OnTheFlyFunction;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.SymbolTable;
import org.nfunk.jep.Variable;

public class TimeSeriesTableExpression {

    /**
     * Shared zero-length array passed to toArray so the symbol table values come back typed as
     * Variable[].
     */
    public static final Variable[] EMPTY_VARIABLES_ARRAY = new Variable[0];
    private static final Pattern HASH_TAG_PATTERN = Pattern.compile("#");

    /**
     * Set only by the private copy constructor used by deduplicate; getValue throws while it is
     * true.
     */
    private boolean deduplicated = false;
    /**
     * Parser holding the formula and its variables; it is swapped for a reparsed instance when
     * on-the-fly sources are inlined, and it stays null in a deduplicated copy.
     */
    private JepPlus jep = null;
    /**
     * Variables of the current jep; index i lines up with arrays, columnTypes and
     * flagSourceColumnStorageKeys, except after on-the-fly inlining, where getValue finds each
     * series by variable name instead.
     */
    private Variable[] variables;
    private TimeSeriesArray[] arrays;
    private TimeSeriesSet[] timeSeriesSets;
    private ColumnType[] columnTypes;
    /**
     * Per-variable key handed to getColumnFlagSource for FLAG_SOURCE_COLUMN variables; 0 for every
     * input set up as a plain value.
     */
    private byte[] flagSourceColumnStorageKeys;
    /**
     * Resolves column letters to series and supplies flag source labels; stays null in the
     * set-based constructor and in a deduplicated copy.
     */
    private TimeSeriesTableModel model = null;
    private String tagText;
    /**
     * Tags in input order; an on-the-fly input contributes one tag per inner input instead of a
     * tag of its own.
     */
    private List<String> tags = null;
    /**
     * Next free tag number; it starts at the variable count, so tags made for inlined inner inputs
     * never reuse the number of an outer variable.
     */
    private int numberOfTags = 0;
    private boolean onTheFlySourceFound = false;
    //used in the recreateFieldsForOnTheFlySources method to re-register all loaded timeseries with the new replacement tags in the new constructed jep object.
    private Map<String, TimeSeriesArray> renamedTagArrayMap;
    /**
     * Letter variable name for each entry of arrays after inlining, so setArray can update
     * renamedTagArrayMap by index.
     */
    private String[] replacementArray;

    /**
     * Builds an expression over columns of the model's table; with isOnTheFlyStatistic the inputs
     * are checked and any on-the-fly expression input is inlined into this formula.
     */
    public TimeSeriesTableExpression(TimeSeriesTableModel model, String tagText, boolean isOnTheFlyStatistic) throws ParseException {
        this.model = model;

        jep = new JepPlus();
        jep.addStandardFunctions();
        jep.setAllowUndeclared(true);

        if (TextUtils.getDecimalSeparator() != '.') { // Need to convert input from user format to DB format
            // Order matters: commas become decimal points first, then semicolons become argument
            // separators, so "max(1,5;2)" becomes "max(1.5,2)"; swapping the two would turn the
            // new separators into points.
            tagText = tagText.replace(',', '.').replace(';', ',');
        }
        jep.parseExpression(tagText);

        if (jep.hasError()) {
            // A parse failure is reported with Jep's error text before any input is resolved.
            throw new ParseException(jep.getErrorInfo());
        }

        SymbolTable symbolTable = jep.getSymbolTable();
        this.variables = (Variable[]) symbolTable.values().toArray(EMPTY_VARIABLES_ARRAY);

        // An on-the-fly series needs at least one source series, so a formula without variables,
        // such as a constant, is rejected.
        if (isOnTheFlyStatistic && this.variables.length == 0) {
            throw new ParseException("Please select at least 1 time series in the formula");
        }

        columnTypes = new ColumnType[variables.length];
        this.flagSourceColumnStorageKeys = new byte[variables.length];

        this.tagText = tagText;
        this.numberOfTags = variables.length;
        this.tags = new ArrayList<String>();
        arrays = new TimeSeriesArray[variables.length];
        timeSeriesSets = new TimeSeriesSet[variables.length];
        onTheFlySourceFound = false;

        List<TimeSeriesArray> inputArrays = new ArrayList<TimeSeriesArray>();
        List<TimeSeriesSet> inputSets = new ArrayList<TimeSeriesSet>();

        TimeSeriesArrays allTimeSeriesArrays = model.getAllTimeSeriesArrays();
        for (int i = 0; i < variables.length; i++) {
            String name = variables[i].getName();
            // Only the letter part before the first digit selects the series, so "B2" uses the
            // series of column "B" and the digits play no part here.
            int postfixIndex = getPostfixIndex(name);
            int column = TableModelUtils.getColumnIndex(name.substring(0, postfixIndex));

            // The column index must point into the model's list of all series.
            if ((column < 0) || (column >= allTimeSeriesArrays.size())) {
                throw new ParseException("Unknown column " + name);
            }
            TimeSeriesArray timeSeriesArray = allTimeSeriesArrays.get(column);
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

            // Only plain stored series and on-the-fly expression series are accepted; rating
            // curves and other statistic headers raise ParseException.
            if (isOnTheFlyStatistic) {
                if (timeSeriesArray.isRatingCurve()) {
                    throw new ParseException("Rating curves not allowed as input for on-the-fly expression series");
                }
                if (fewsTimeSeriesHeader instanceof FewsStatisticHeader) {
                    TimeSeriesStatisticalFunction timeSeriesStatisticalFunction = ((FewsStatisticHeader) fewsTimeSeriesHeader).getTimeSeriesStatisticalFunction();
                    if (timeSeriesStatisticalFunction instanceof OnTheFlyFunction) {
                        //On the fly statistic series as input allowed, but first extract input fields from that series.
                        OnTheFlyFunction inputOnTheFlyFunction = (OnTheFlyFunction) timeSeriesStatisticalFunction;
                        processOnTheFlyInputSeries(inputArrays, inputSets, i, name, inputOnTheFlyFunction);
                        // Skips the normal path, because the inner inputs have already been added
                        // to inputArrays and inputSets.
                        continue;
                    } else {
                        throw new ParseException("GUI generated time series (like statistics/resampled) not allowed as input for on-the-fly expression series");
                    }
                }
            }

            //Normal case
            processNormalInputSeries(inputArrays, inputSets, i, name, timeSeriesArray, fewsTimeSeriesHeader);
        }
        //rebuild fields again in case of onTheFly sources.
        if (onTheFlySourceFound) {
            // The formula now mixes outer tags with renumbered inner tags, so it is reparsed with
            // letter variables that map one to one onto inputArrays.
            recreateFieldsForOnTheFlySources(symbolTable, inputArrays, inputSets);
        }
    }

    /**
     * Builds an expression whose variables name time series sets by their description rather than
     * table columns; arrays stay null, so a VALUE variable evaluates to NaN, and every column type
     * is VALUE.
     */
    public TimeSeriesTableExpression(TimeSeriesSets sets, String tagText) throws ParseException {
        jep = new JepPlus();
        jep.addStandardFunctions();
        jep.setAllowUndeclared(true);

        if (TextUtils.getDecimalSeparator() != '.') // Need to convert input from user format to DB format
        {
            tagText = tagText.replace(',', '.').replace(';', ',');
        }
        jep.parseExpression(tagText);

        if (jep.hasError()) {
            throw new ParseException(jep.getErrorInfo());
        }

        variables = (Variable[]) jep.getSymbolTable().values().toArray(EMPTY_VARIABLES_ARRAY);

        columnTypes = new ColumnType[variables.length];
        flagSourceColumnStorageKeys = new byte[variables.length];
        this.tagText = tagText;
        this.numberOfTags = variables.length;
        this.tags = new ArrayList<String>();
        arrays = new TimeSeriesArray[variables.length];
        timeSeriesSets = new TimeSeriesSet[variables.length];
        onTheFlySourceFound = false;

        for (int i = 0; i < variables.length; i++) {
            String name = variables[i].getName();

            // If no set has a matching description, timeSeriesSets[i] stays null.
            findTimeSeriesSetByMatchingNameWithDescription(sets, i, name);

            String tag = "@" + i + "@";
            tags.add(tag);
            // The \b boundaries keep a name such as A from matching inside A1 or inside a longer
            // word.
            this.tagText = this.tagText.replaceAll("\\b" + name + "\\b", tag);
            columnTypes[i] = ColumnType.VALUE;
            flagSourceColumnStorageKeys[i] = 0;
        }
    }

    /**
     * Searches all time series sets to find one where the description matches the selected name.
     * <p/>
     * When found it changes the description to an empty string and adds it to this timeSeriesSets array.
     */
    private void findTimeSeriesSetByMatchingNameWithDescription(TimeSeriesSets sets, int i, String name) {
        // Only the first set whose description matches is used; the method returns right after
        // storing it at index i.
        for (int j = 0, pkSize = sets.size(); j < pkSize; j++) {
            TimeSeriesSet timeSeriesSet = sets.get(j);
            if (!name.equals(timeSeriesSet.getDescription())) {
                continue;
            }
            //Reset name to "" to make time series set unique and change ensemble selection if needed.
            TimeSeriesSet.Builder builder = timeSeriesSet.toBuilder().setDescription("");
            final EnsembleSelection ensembleSelection = timeSeriesSet.getEnsembleSelection();
            // A set without an ensemble selection gets ONLY_MAIN; any other selection is kept.
            if (ensembleSelection.equals(EnsembleSelection.NONE)) {
                builder.setEnsembleSelection(EnsembleSelection.ONLY_MAIN);
            }
            this.timeSeriesSets[i] = builder.build();
            return;
        }
    }

    /**
     * Copy made by deduplicate: jep, model and renamedTagArrayMap stay null, so the result only
     * describes the definition and getValue refuses it.
     */
    private TimeSeriesTableExpression(String tagText, ArrayList<String> tags, Variable[] variables, TimeSeriesArray[] arrays, TimeSeriesSet[] timeSeriesSets,
                                      ColumnType[] columnTypes, byte[] flagSourceColumnStorageKeys) {
        this.tagText = tagText;
        this.tags = tags;
        this.variables = variables;
        this.arrays = arrays;
        this.timeSeriesSets = timeSeriesSets;
        this.columnTypes = columnTypes;
        this.flagSourceColumnStorageKeys = flagSourceColumnStorageKeys;

        deduplicated = true;
    }

    private void processNormalInputSeries(List<TimeSeriesArray> inputArrays, List<TimeSeriesSet> inputSets, int i, String name, TimeSeriesArray timeSeriesArray, FewsTimeSeriesHeader fewsTimeSeriesHeader) {
        String tag = "@" + i + "@";
        tags.add(tag);
        tagText = tagText.replaceAll("\\b" + name + "\\b", tag);
        arrays[i] = timeSeriesArray;
        inputArrays.add(timeSeriesArray);
        TimeSeriesSet timeSeriesSet = FewsUtils.createUniqueTimeSeriesSetForHeader(fewsTimeSeriesHeader.getTimeSeriesSet(), fewsTimeSeriesHeader);
        inputSets.add(timeSeriesSet);
        timeSeriesSets[i] = timeSeriesSet;
        columnTypes[i] = ColumnType.VALUE;
        flagSourceColumnStorageKeys[i] = 0;
    }

    private void recreateFieldsForOnTheFlySources(SymbolTable symbolTable, List<TimeSeriesArray> inputArrays, List<TimeSeriesSet> inputSets) throws ParseException {
        String newTagText = tagText;

        renamedTagArrayMap = new HashMap<String, TimeSeriesArray>();

        replacementArray = new String[inputArrays.size()];
        for (int i = 0; i < inputArrays.size(); i++) {
            String replacementTag = String.valueOf((char) (65 + i)); //65 = A, 66=B, etc.

            TimeSeriesArray old = renamedTagArrayMap.put(replacementTag, inputArrays.get(i));
            if (old != null) {
                throw new IllegalStateException("Programming error: multiple time series registered for the same variable.");
            }
            replacementArray[i] = replacementTag;
            //e.g. replace @0@ with A.
            newTagText = newTagText.replaceAll(tags.get(i), replacementTag);
        }

        JepPlus newJep = new JepPlus();
        newJep.addStandardFunctions();
        newJep.setAllowUndeclared(true);
        newJep.parseExpression(newTagText);

        if (newJep.hasError()) {
            throw new ParseException(newJep.getErrorInfo());
        }
        jep = newJep;
        // The variables now come from the new jep, so getValue finds each series through
        // renamedTagArrayMap by letter rather than by index.
        variables = (Variable[]) newJep.getSymbolTable().values().toArray(new Variable[symbolTable.size()]);
        arrays = inputArrays.toArray(TimeSeriesArray.clasz.<TimeSeriesArray>emptyArray());
        timeSeriesSets = inputSets.toArray(TimeSeriesSet.clasz.<TimeSeriesSet>emptyArray());

        // Every inlined input is evaluated as a plain value column with flag key 0.
        columnTypes = new ColumnType[arrays.length];
        flagSourceColumnStorageKeys = new byte[arrays.length];
        for (int i = 0; i < columnTypes.length; i++) {
            columnTypes[i] = ColumnType.VALUE;
            flagSourceColumnStorageKeys[i] = 0;
        }
    }

    /**
     * Inlines an on-the-fly input: each inner tag is renumbered from numberOfTags, the inner
     * inputs are appended to the lists, and the variable name in tagText is replaced by the inner
     * formula in parentheses.
     */
    private void processOnTheFlyInputSeries(List<TimeSeriesArray> inputArrays, List<TimeSeriesSet> inputSets, int i, String name, OnTheFlyFunction onTheFlyFunction) {
        //inner onTheFlySet, should add each input of this set to the outer set
        TimeSeriesTableExpression onTheFlyTimeSeriesExpression = onTheFlyFunction.getOnTheFlyTimeSeries().getTimeSeriesTableExpression();
        String newInnerTagText = onTheFlyTimeSeriesExpression.tagText;
        int innerArraysSize = onTheFlyTimeSeriesExpression.getArraysSize();
        String newTag;
        for (int j = 0; j < innerArraysSize; j++) {
            // Inner tags become #n# rather than @n@ so that a tag just written is not matched by a
            // later replacement: with inner "@0@*@1@" and numberOfTags 1, writing @ directly would
            // turn it into "@1@*@1@" and then into "@2@*@2@".
            newTag = "#" + (numberOfTags++) + "#";
            newInnerTagText = newInnerTagText.replaceAll(onTheFlyTimeSeriesExpression.getTag(j), newTag);
            inputArrays.add(onTheFlyTimeSeriesExpression.getArray(j));
            inputSets.add(onTheFlyTimeSeriesExpression.getTimeSeriesSet(j));
            // The recorded tag carries the same number as the hash marker, and its position
            // matches the inner array just added to inputArrays.
            this.tags.add("@" + (numberOfTags - 1) + "@");
        }

        newInnerTagText = HASH_TAG_PATTERN.matcher(newInnerTagText).replaceAll("@");
        // The parentheses keep the inner formula's precedence: B in "@0@*B" with inner "@2@+@3@"
        // gives "@0@*(@2@+@3@)".
        tagText = tagText.replaceAll("\\b" + name + "\\b", "(" + newInnerTagText + ")");
        columnTypes[i] = ColumnType.VALUE;
        flagSourceColumnStorageKeys[i] = 0;
        onTheFlySourceFound = true;
    }

    /**
     * Builds an expression over table columns in which the digits after the column letters select
     * a value column, so each variable also takes its column type and flag source key from the
     * model.
     */
    public TimeSeriesTableExpression(TimeSeriesTableModel model, String tagText) throws ParseException {
        this.model = model;

        jep = new JepPlus();
        jep.addStandardFunctions();
        jep.setAllowUndeclared(true);

        if (TextUtils.getDecimalSeparator() != '.') // Need to convert input from user format to DB format
        {
            tagText = tagText.replace(',', '.').replace(';', ',');
        }
        jep.parseExpression(tagText);

        if (jep.hasError()) {
            throw new ParseException(jep.getErrorInfo());
        }

        variables = (Variable[]) jep.getSymbolTable().values().toArray(EMPTY_VARIABLES_ARRAY);

        arrays = new TimeSeriesArray[variables.length];
        timeSeriesSets = new TimeSeriesSet[variables.length];
        columnTypes = new ColumnType[variables.length];
        flagSourceColumnStorageKeys = new byte[variables.length];
        this.tagText = tagText;

        for (int i = 0; i < variables.length; i++) {
            String name = variables[i].getName();
            // The tag is written before the name is validated; an unknown name still aborts
            // construction with ParseException.
            this.tagText = this.tagText.replaceAll("\\b" + name + "\\b", "@" + i + "@");
            int postfixIndex = getPostfixIndex(name);
            int column = TableModelUtils.getColumnIndex(name.substring(0, postfixIndex));
            // Digits are a 1-based value column: "B2" selects value column 1 of column B, and a
            // plain "B" selects 0.
            int valueColumn = postfixIndex == name.length() ? 0 : TextUtils.parseInt(name.substring(postfixIndex)) - 1;
            int columnIndex = model.getColumnIndex(column, valueColumn);
            if (columnIndex < 0) {
                throw new ParseException("Unknown column " + name);
            }
            TimeSeriesArray timeSeriesArray = model.getAllTimeSeriesArrays().get(column);
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

            arrays[i] = timeSeriesArray;
            timeSeriesSets[i] = FewsUtils.createUniqueTimeSeriesSetForHeader(fewsTimeSeriesHeader.getTimeSeriesSet(), fewsTimeSeriesHeader);
            columnTypes[i] = model.getColumnType(columnIndex);
            flagSourceColumnStorageKeys[i] = model.getFlagSourceColumnStorageKey(columnIndex);
        }
    }

    /**
     * Returns the index of the first digit, or the length when there is none: "AB12" gives 2, "AB"
     * gives 2 and "A1B" gives 1.
     */
    private static int getPostfixIndex(String name) {
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (Character.isDigit(ch)) {
                return i;
            }
        }
        return name.length();
    }

    /**
     * Returns the displayed series' own times when all inputs share a regular time step and the
     * displayed period is not NEVER. Otherwise it returns the sorted intersection of the displayed
     * times with the times of every array from index 1 on: displayed [10, 20, 30] and arrays[1]
     * holding [20, 30, 40] give [20, 30].
     */
    public long[] getCommonTimesArray(TimeSeriesArray<FewsTimeSeriesHeader> displayedTimeSeriesArray) {
        TimeSeriesArrays allArrays = new TimeSeriesArrays(arrays);
        TimeStep timeStep = allArrays.getCommonTimeStep();
        long[] times = displayedTimeSeriesArray.toTimesArray();
        if ((timeStep == null) ||
            (timeStep == IrregularTimeStep.INSTANCE) ||
            (displayedTimeSeriesArray.getPeriod() == Period.NEVER)) // Intersection of times
        {
            List<Long> timesList = Arrays.asList(LongArrayUtils.box(times));
            HashSet<Long> intersection = new HashSet<Long>(timesList);
            // The loop starts at 1, so the times of arrays[0] do not narrow the intersection.
            for (int i = 1; i < allArrays.size(); i++) {
                timesList = Arrays.asList(LongArrayUtils.box(allArrays.get(i).toTimesArray()));
                intersection.retainAll(new HashSet<Long>(timesList));
            }
            times = LongArrayUtils.unbox(intersection.toArray(Clasz.boxedLongs.<Long>emptyArray()));
            // The HashSet keeps no order, so the result is sorted ascending.
            Arrays.sort(times);
        }
        return times;
    }

    /**
     * Returns the value of the expression for the given time, computed from the values of each variable.
     *
     * @param time Time for which new value should be calculated.
     * @param excludeUnreliable true if values which were flagged as unreliable should be excluded
     * @return computed value with 'time' or Double.NaN
     */
    public Object getValue(long time, boolean excludeUnreliable) {
        if (deduplicated) {
            throw new IllegalStateException("Deduplicated TimeSeriesTableExpression not available for value calculation, only for simplification of definition");
        }

        // A null per-variable result, such as a null user or comment, is set as Float.NaN so the
        // variable always holds a value.
        for (int i = 0; i < variables.length; i++) {
            Variable variable = variables[i];
            // After on-the-fly inlining the variables follow the reparsed jep, so the series is
            // looked up by letter name; otherwise index i lines up with arrays.
            TimeSeriesArray array = renamedTagArrayMap == null ? arrays[i] : renamedTagArrayMap.get(variable.getName());
            variable.setValue(ObjectUtils.defaultIfNull(getValue(array, columnTypes[i], flagSourceColumnStorageKeys[i], time, excludeUnreliable), Float.NaN));
        }

        final Object valueAsObject = jep.getValueAsObject();

        checkOnErrors(valueAsObject);

        return valueAsObject;
    }

    /**
     * Throws InvalidExpressionException only when evaluation gave null and Jep reports error text;
     * a null result without error text is returned to the caller as null.
     */
    private void checkOnErrors(Object valueAsObject) {
        if (valueAsObject != null) {
            return;
        }
        String errorInfo = jep.getErrorInfo();
        if (errorInfo != null && !errorInfo.isEmpty()) {
            throw new InvalidExpressionException(errorInfo);
        }
    }

    /**
     * Reads one cell for a variable: a null array or a position of -1 counts as missing, which
     * gives NaN for VALUE and an empty string for the text types. TIME and FLAG variables are not
     * supported and throw.
     */
    private Object getValue(TimeSeriesArray array, ColumnType columnType, byte flagSourceColumnStorageKey, long time, boolean excludeUnreliable) {
        int pos = array == null ? -1 : array.indexOfTime(time);
        switch (columnType) {
            case TIME:
                throw new RuntimeException();
            case VALUE:
                if (pos == -1) {
                    return Double.NaN;
                }
                // With excludeUnreliable set, an unreliable value counts as missing, so
                // filterTimes never selects a time on the strength of unreliable data.
                if (excludeUnreliable && array.isValueUnreliable(pos)) {
                    return Double.NaN;
                } else {
                    return TextUtils.toDoublePreserveStringPresentation(MathUtils.roundToResolution(array.getValue(pos),
                                                                                                    array.getDefaultValueResolution()));
                }
            case FLAG:
                throw new RuntimeException();
            case FLAG_SOURCE:
                if (pos == -1) {
                    return "";
                } else {
                    // A flag source without a label yields an empty string instead of null.
                    return TextUtils.defaultIfNull(model.getTableOptions().getFlagSourceLabel(array.getFlagSource(pos)), "");
                }
            case FLAG_SOURCE_COLUMN:
                // The model is null in the set-based constructor and in deduplicated copies, so
                // this branch and USER return an empty string then.
                if (pos == -1 || model == null) {
                    return "";
                } else {
                    return TextUtils.defaultIfNull(model.getTableOptions().getFlagSourceLabel(array.getColumnFlagSource(pos, flagSourceColumnStorageKey)), "");
                }
            case USER:
                if (pos == -1 || model == null) {
                    return "";
                } else {
                    return array.getUser(pos);
                }
            case COMMENT:
                if (pos == -1) {
                    return "";
                } else {
                    return array.getComment(pos);
                }
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Keeps, in input order, the times whose expression value equals the Double 1.0, with
     * unreliable values excluded; results 1.0, 0.0 and NaN for three times keep only the first. A
     * null result, or a value of another type, drops the time.
     */
    public long[] filterTimes(long[] timesArray) {
        long[] filteredTimes = new long[timesArray.length];
        int counter = 0;
        Double trueValue = 1.0;
        Object booleanValue;
        for (long time : timesArray) {
            booleanValue = getValue(time, true);

            if ((booleanValue != null) &&
                booleanValue.equals(trueValue)) {
                filteredTimes[counter++] = time;
            }
        }
        // The buffer is sized for all times and then trimmed to the number kept.
        return LongArrayUtils.resize(filteredTimes, counter);
    }

    public TimeSeriesArray getArray(int i) {
        return arrays[i];
    }

    public String getTag(int i) {
        return tags.get(i);
    }

    /**
     * Also updates the letter entry for index i in renamedTagArrayMap, because getValue reads that
     * map after on-the-fly inlining; without it the new array would be ignored during evaluation.
     */
    public void setArray(int i, TimeSeriesArray array) {
        arrays[i] = array;
        if (renamedTagArrayMap == null) {
            return;
        }
        renamedTagArrayMap.put(replacementArray[i], array);
    }

    public int getArraysSize() {
        return arrays.length;
    }

    public TimeSeriesSet getTimeSeriesSet(int i) {
        return timeSeriesSets[i];
    }

    public int getTimeSeriesSetsSize() {
        return timeSeriesSets.length;
    }

    /**
     * After inlining, index i follows the reparsed jep's variable order rather than the order of
     * arrays.
     */
    public String getVariableName(int i) {
        return variables[i].getName();
    }

    public String getTagText() {
        return tagText;
    }

    public TimeSeriesTableExpression deduplicate() {
        String newTagText = tagText;
        ArrayBuilder<Variable> newVariables = Clasz.get(Variable.class).newArrayBuilder();
        ArrayBuilder<TimeSeriesArray> newArrays = TimeSeriesArray.clasz.newArrayBuilder();
        ArrayBuilder<TimeSeriesSet> newTimeSeriesSet = TimeSeriesSet.clasz.newArrayBuilder();
        ArrayBuilder<ColumnType> newColumnTypes = ColumnType.clasz.newArrayBuilder();
        // The keys are copied so that duplicates can be marked -128 in place and removed
        // afterwards, leaving the other keys in input order.
        byte[] newFlagSourceColumnStorageKeys = Clasz.bytes.copyOfArray(flagSourceColumnStorageKeys);

        HashSet<TimeSeriesHeader> seenHeaders = new HashSet<TimeSeriesHeader>();
        ArrayList<String> newTags = new ArrayList<String>();
        addFirst(newVariables, newArrays, newTimeSeriesSet, newColumnTypes, seenHeaders, newTags);

        HashSet<TimeSeriesHeader> replacedHeaders = new HashSet<TimeSeriesHeader>();
        HashSet<String> replacedTags = new HashSet<String>();

        for (int i = 0; i < arrays.length; i++) {
            String tag = tags.get(i);
            newTagText = replaceDuplicates(newTagText, newVariables, newArrays, newTimeSeriesSet, newColumnTypes, newFlagSourceColumnStorageKeys, seenHeaders, newTags, replacedHeaders, replacedTags, i, arrays[i].getHeader(), tag);
        }

        // Drops the entries that replaceTag marked with -128.
        final byte[] flagSourceColumnStorageKeysNoEsoteric = Clasz.bytes.newArrayFromWhere(newFlagSourceColumnStorageKeys, b -> b != -128);

        return new TimeSeriesTableExpression(newTagText, newTags,
                                             newVariables.build(),
                                             newArrays.build(),
                                             newTimeSeriesSet.build(),
                                             newColumnTypes.build(),
                                             flagSourceColumnStorageKeysNoEsoteric
        );
    }

    /**
     * Index 0 can never duplicate an earlier input, so it is kept and its header marked as seen
     * before the scan.
     */
    private void addFirst(ArrayBuilder<Variable> newVariables, ArrayBuilder<TimeSeriesArray> newArrays, ArrayBuilder<TimeSeriesSet> newTimeSeriesSet, ArrayBuilder<ColumnType> newColumnTypes, Set<TimeSeriesHeader> seenHeaders, ArrayList<String> newTags) {
            seenHeaders.add(arrays[0].getHeader());
            newTags.add(tags.get(0));
            newVariables.add(variables[0]);
            newArrays.add(arrays[0]);
            newTimeSeriesSet.add(timeSeriesSets[0]);
            newColumnTypes.add(columnTypes[0]);
    }

    /**
     * For input i, scans the later inputs: one with an equal header has its tag rewritten to
     * currentTag, at most once through replacedTags, and one with an unseen header is kept and its
     * header marked as seen.
     */
    private String replaceDuplicates(
            String tagText,
            ArrayBuilder<Variable> newVariables,
            ArrayBuilder<TimeSeriesArray> newArrays,
            ArrayBuilder<TimeSeriesSet> newTimeSeriesSet,
            ArrayBuilder<ColumnType> newColumnTypes,
            byte[] newFlagSourceColumnStorageKeys,
            Set<TimeSeriesHeader> seenHeaders,
            ArrayList<String> newTags,
            Set<TimeSeriesHeader> replacedHeaders,
            Set<String> replacedTags,
            int i,
            TimeSeriesHeader current,
            String currentTag) {
        for (int j = i + 1; j < arrays.length; j++) {
            TimeSeriesHeader candidate = arrays[j].getHeader();
            String candidateTag = tags.get(j);
            if (candidate.equals(current)) {
                // Set.add returns false for a tag already rewritten, so an input equal to several
                // earlier inputs is pointed only at the first of them.
                if (replacedTags.add(candidateTag)) {
                    tagText = replaceTag(tagText, newFlagSourceColumnStorageKeys, replacedHeaders, currentTag, j, candidate, candidateTag);
                }
            } else if (isNotProcessedYet(seenHeaders, replacedHeaders, replacedTags, candidate, candidateTag)) {
                addOriginals(newTags, newVariables, newArrays, newTimeSeriesSet, newColumnTypes, j, candidateTag);
                seenHeaders.add(candidate);
            }
        }
        return tagText;
    }

    /**
     * Records the header as replaced and marks key j with -128, so deduplicate leaves that key out
     * of the copy.
     */
    private static String replaceTag(String tagText, byte[] newFlagSourceColumnStorageKeys, Set<TimeSeriesHeader> replacedHeaders, String currentTag, int j, TimeSeriesHeader candidate, String candidateTag) {
        replacedHeaders.add(candidate);

        //Mark esoteric flag storage key.
        newFlagSourceColumnStorageKeys[j] = -128;

        tagText = tagText.replaceAll(candidateTag, currentTag);
        return tagText;
    }

    /**
     * A candidate counts as new only if its tag has not been rewritten and its header has been
     * neither kept nor replaced.
     */
    private static boolean isNotProcessedYet(Set<TimeSeriesHeader> seenHeaders,
                                             Set<TimeSeriesHeader> replacedHeaders,
                                             Set<String> replacedTags,
                                             TimeSeriesHeader candidate,
                                             String candidateTag) {
        if (replacedTags.contains(candidateTag)) {
            return false;
        }
        if (seenHeaders.contains(candidate)) {
            return false;
        }
        if (replacedHeaders.contains(candidate)) {
            return false;
        }
        return true;
    }

    /**
     * Appends input j's tag, variable, array, set and column type; its flag key stays in the
     * copied key array.
     */
    private void addOriginals(ArrayList<String> newTags, ArrayBuilder<Variable> newVariables, ArrayBuilder<TimeSeriesArray> newArrays, ArrayBuilder<TimeSeriesSet> newTimeSeriesSet, ArrayBuilder<ColumnType> newColumnTypes, int j, String candidateTag) {
        newTags.add(candidateTag);
        newVariables.add(variables[j]);
        newArrays.add(arrays[j]);
        newTimeSeriesSet.add(timeSeriesSets[j]);
        newColumnTypes.add(columnTypes[j]);
    }

    /**
     * Unchecked exception thrown by getValue when Jep evaluation yields null together with error
     * text.
     */
    static class InvalidExpressionException extends RuntimeException {
        InvalidExpressionException(String message) {
            super(message);
        }
    }
}

/*
 * Evaluates a numeric expression against dBase data, either for the current record of a
 * DBaseFileReader or for a row passed in by a row-based parser. The first constructor sorts the
 * expression into one of three forms. A number literal is kept as a constant, a single %column%
 * tag is read directly, and a formula has its %column% tags turned into JEP variables bound to
 * columns. The second constructor always builds the formula form, binding each variable to a
 * column index taken from a name-to-index map. readNumber and getNumber fill the variables from
 * the data, evaluate with JEP, and give NaN once an error has been recorded.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.libx.geotools.DbaseFileReader;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.nfunk.jep.JEP;
import org.nfunk.jep.Variable;

@Immutable
public final class DbaseNumberFunction implements None {
    public static final Clasz<DbaseNumberFunction> clasz = Clasz.get(DbaseNumberFunction.class);

    private static final Clasz<Variable> VARIABLE_CLASZ = Clasz.get(Variable.class);
    private static final Logger log = LogManager.getLogger();
    public static final DbaseNumberFunction NONE = new DbaseNumberFunction();

    private final ConfigFile configFile;
    private final Object source;
    @Nullable
    private final DBaseColumn simpleExpressionColumn;
    /**
     * Holds the literal, or the value of a formula without tags; NaN otherwise.
     */
    private final float constantValue;
    @Nullable
    private final DBaseFileReader dBaseFileReader;
    @Nullable
    private final String expression;
    /**
     * Parallel to jepVariables: column i supplies the value of variable i in readNumber.
     */
    private final DBaseColumn[] jepVariableColumns;
    private final Variable[] jepVariables;
    @Nullable
    private final JEP jep;
    /**
     * Written only during construction, including from the translator lambdas, which is why it is
     * a field rather than a local.
     */
    private boolean error = false;
    /**
     * Used only by the row form, where entry i is the row column index read into jepVariables[i].
     */
    private int[] rowColumnIndices = Clasz.ints.emptyArray();

    @NoneConstructor(ReferencesOtherNones.NO)
    private DbaseNumberFunction() {
        expression = null;
        dBaseFileReader = null;
        configFile = ConfigFile.NONE;
        source = "none";
        jepVariableColumns = DBaseColumn.clasz.emptyArray();
        simpleExpressionColumn = null;
        constantValue = Float.NaN;
        jepVariables = Clasz.get(Variable.class).emptyArray();
        jep = null;
    }

    public DbaseNumberFunction(final String expression, final DBaseFileReader dBaseFileReader, final ConfigFile configFile, final Object source) {
        this.expression = expression;
        this.dBaseFileReader = dBaseFileReader;
        this.configFile = configFile;
        this.source = source;
        final boolean isTagOnly = TextUtils.isTagOnly(expression, '%', '%');
        if (!isTagOnly) {
            // A non-tag expression that parses as a number, such as "2.5", becomes the constant
            // 2.5f with no columns; anything else falls through to the tag or formula handling.
            final double value = TextUtils.tryParseDouble(expression, Double.NaN);
            if (!Double.isNaN(value)) {
                constantValue = (float) value;
                jepVariableColumns = DBaseColumn.clasz.emptyArray();
                simpleExpressionColumn = null;
                jepVariables = NONE.jepVariables;
                jep = null;
                return;
            }
        }

        // A lone tag such as "%LEVEL%" is resolved to the column LEVEL; readNumber reads it
        // directly, and getDbaseColumnCount reports 1.
        if (isTagOnly) {
            constantValue = Float.NaN;
            final String columnName = expression.substring(1, expression.length() - 1);
            final DBaseColumn column = dBaseFileReader.getColumn(columnName);
            if (column == null) {
                log.error("Config.Error:Can not find column '%s' in %s%n%s%nAvailable columns %s%n%s", columnName, source, dBaseFileReader, TextUtils.join(DBaseUtils.getColumnNames(dBaseFileReader), ';', '\0'), configFile);
                jepVariableColumns = DBaseColumn.clasz.emptyArray();
                simpleExpressionColumn = null;
                jepVariables = NONE.jepVariables;
                jep = null;
                error = true;
                return;
            }

            jepVariableColumns = new DBaseColumn[]{column};
            simpleExpressionColumn = column;
            jepVariables = NONE.jepVariables;
            jep = null;
            return;
        }

        // each referenced column becomes a jep variable named a, b, c, ...
        final int[] count = {0};
        // The parser is created before the translator, because the translator registers its
        // variables in the parser's symbol table.
        jep = new JEP();
        final ArrayBuilder<DBaseColumn> dbaseColumnBuilder = DBaseColumn.clasz.newArrayBuilder();
        final ArrayBuilder<Variable> jepVariableBuilder = VARIABLE_CLASZ.newArrayBuilder();
        final Translator translator = tag -> {
            final DBaseColumn column = dBaseFileReader.getColumn(tag);
            if (column == null) {
                log.error("Config.Error:Can not find dbase column '%s' in %s%n%s%n%s", tag, source, dBaseFileReader, configFile);
                error = true;
                // The unresolved tag is left as written; the error flag makes the constructor stop
                // right after the tag replacement.
                return tag;
            }
            dbaseColumnBuilder.add(column);
            final String variableName = String.valueOf((char) ('a' + count[0]++));
            jepVariableBuilder.add(jep.getSymbolTable().addVariable(variableName, Double.NaN));
            return variableName;
        };

        final String jepExpression;
        try {
            // For example "%A% * 2 + %B%" becomes "a * 2 + b", with columns A and B bound to
            // variables a and b.
            jepExpression = TextUtils.replaceTags(expression, '%', '%', translator);
        } catch (Exception e) {
            error = true;
            log.error("Config.Error. Can not parse %s in %s%n%s", expression, source, configFile);
            jepVariableColumns = DBaseColumn.clasz.emptyArray();
            simpleExpressionColumn = null;
            jepVariables = NONE.jepVariables;
            constantValue = Float.NaN;
            return;
        }

        // A missing column found by the translator ends construction here with no columns, so
        // readNumber returns NaN.
        if (error) {
            jepVariableColumns = DBaseColumn.clasz.emptyArray();
            simpleExpressionColumn = null;
            jepVariables = NONE.jepVariables;
            constantValue = Float.NaN;
            return;
        }

        jep.parseExpression(jepExpression);
        if (jep.hasError()) {
            log.error("Jep can not parse %s in %s%n%s%n%s", expression, source, jep.getErrorInfo(), configFile);
            // The columns and variables are still stored below, but readNumber checks error first
            // and returns NaN.
            error = true;
        }

        jepVariableColumns = dbaseColumnBuilder.build();
        simpleExpressionColumn = null;
        jepVariables = jepVariableBuilder.build();
        // Without variables the formula is constant and is evaluated once here, so "1+2" yields 3,
        // which readNumber returns without calling JEP.
        constantValue = !jepVariableBuilder.isEmpty() ? Float.NaN : (float) jep.getValue();
    }

    /**
     * Row form used by the shape and dbf file parsers: columns are looked up by index in the given
     * map and each row is evaluated with getNumber(DbaseFileReader.Row).
     */
    public DbaseNumberFunction(final String expression, final Map<String, Integer> dbaseColumnIndexMap,
                               final ConfigFile dbaseFile, final ConfigFile configFile, final String entityFormat, final Object... entityArgs) {
        this.expression = expression;
        this.dBaseFileReader = null;
        this.configFile = configFile;
        // Combines the formatted entity description with the dbase file, for use in log messages.
        this.source = String.format(entityFormat, entityArgs) + '\n' + dbaseFile;
        this.simpleExpressionColumn = null;
        this.constantValue = Float.NaN;
        this.jepVariableColumns = DBaseColumn.clasz.emptyArray();
        // A null expression leaves no parser; getNumber then returns NaN for every row.
        if (expression == null) {
            jepVariables = NONE.jepVariables;
            jep = null;
            return;
        }
        final int[] count = {0};
        jep = new JEP();
        final IntArrayBuilder indices = Clasz.ints.newArrayBuilder();
        final ArrayBuilder<Variable> jepVariableBuilder = VARIABLE_CLASZ.newArrayBuilder();
        final Translator translator = name -> {
            final Integer columnIndex = dbaseColumnIndexMap.get(name);
            if (columnIndex == null) {
                log.error("Config.Error:Can not find dbase column '%s' in %s%n%s", name, source, configFile);
                error = true;
                return name;
            }
            // Indices and variables are added together, so rowColumnIndices[i] is the row column
            // for jepVariables[i].
            indices.add(columnIndex);
            final String variableName = String.valueOf((char) ('a' + count[0]++));
            jepVariableBuilder.add(jep.getSymbolTable().addVariable(variableName, Double.NaN));
            return variableName;
        };
        // Stays null only when replaceTags throws, and then error is set, so the parse below is
        // skipped.
        String formula = null;
        try {
            formula = TextUtils.replaceTags(expression, '%', '%', translator);
        } catch (Exception e) {
            error = true;
            log.error("Config.Error. Can not parse %s in %s%n%s", expression, source, configFile);
        }
        // Built before the error check, so both arrays exist and line up even when construction
        // fails.
        jepVariables = jepVariableBuilder.build();
        rowColumnIndices = indices.build();
        if (error) return;
        jep.parseExpression(formula);
        if (jep.hasError()) {
            log.error("Jep can not parse %s in %s%n%s%n%s", expression, source, jep.getErrorInfo(), configFile);
            error = true;
        }
    }

    public double getNumber(final DbaseFileReader.Row row) {
        if (expression == null) return Double.NaN;
        if (error) return Double.NaN;
        // Each variable receives the value of its mapped row column. Numbers are used directly;
        // other values are trimmed and parsed, so " 3.5 " gives 3.5 and "n/a" gives NaN.
        for (int i = 0; i < jepVariables.length; i++) {
            final Object object = row.read(rowColumnIndices[i]);
            double number;
            // null, blank or unparsable text gives NaN for this row only
            if (object == null) {
                number = Double.NaN;
            } else if (object instanceof Number) {
                number = ((Number) object).doubleValue();
            } else {
                number = TextUtils.tryParseDouble(object.toString().trim(), Double.NaN);
            }
            jepVariables[i].setValue(number);
        }
        try {
            assert jep != null;
            // Evaluation failures are logged and turned into NaN rather than thrown.
            return jep.getValue();
        } catch (Exception e) {
            log.error("Config.Error: Can not parse %s as value for %s%n%s", expression, source, configFile);
            return Double.NaN;
        }
    }

    double readNumber() throws IOException {
        // The direct-column case is checked first; that form never records an error, so only the
        // reader's value decides the result.
        if (simpleExpressionColumn != null)
            return getDouble(simpleExpressionColumn);

        if (expression == null)
            return Double.NaN;

        if (error)
            return Double.NaN;

        // Covers both the literal and a formula without tags, since both keep their value in
        // constantValue.
        if (jepVariableColumns.length == 0)
            return constantValue;

        final Variable[] variables = jepVariables;
        final DBaseColumn[] columns = jepVariableColumns;
        for (int i = 0, n = variables.length; i < n; i++) {
            final DBaseColumn column = columns[i];
            assert column != null;
            // The variables are refreshed from the reader's current record on each call, before
            // evaluation.
            variables[i].setValue(getDouble(column));
        }

        try {
            assert jep != null;
            return jep.getValue();
        } catch (Exception e) {
            log.error("Config.Error: Can not parse %s as value for %s%n%s%n%s", expression, source, configFile, dBaseFileReader);
            return Double.NaN;
        }
    }

    boolean isSimpleExpression() {
        return simpleExpressionColumn != null;
    }

    private double getDouble(final DBaseColumn column) throws IOException {
        try {
            assert dBaseFileReader != null;
            return dBaseFileReader.getDouble(column);
        } catch (NumberFormatException e) {
            log.error("Config.Error: %s is not a number for column %s%n%s%n%s%n%s", dBaseFileReader.getString(column), column, source, configFile, dBaseFileReader);
            return Double.NaN;
        }
    }

    public boolean isError() {
        return error;
    }

    public String toString() {
        if (this == NONE)
            return "none";
        assert expression != null;
        return expression;
    }

    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Gives 0 for a literal, for the row form and after a column lookup failure, 1 for a lone tag,
     * and otherwise one per resolved tag.
     */
    public int getDbaseColumnCount() {
        return jepVariableColumns.length;
    }

    @Nullable
    public String getExpression() {
        return expression;
    }

    public UnmodifiableList<DBaseColumn> getDbaseColumns() {
        return DBaseColumn.clasz.listUnsafe(jepVariableColumns);
    }
}

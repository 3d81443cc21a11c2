/*
 * Evaluates a numeric expression against the current record of a dBase file reader. The
 * constructor classifies the expression once: null, a numeric constant, a single %column% tag, or
 * a formula whose %column% tags are replaced by one-letter JEP variables a, b, c and so on, each
 * bound to the matching column. readNumber fills those variables from the reader's current row and
 * evaluates, so the caller positions the reader before each call. Unknown columns and unparsable
 * formulas are logged with the entity described by entityFormat and entityArgs and set the error
 * flag, after which readNumber returns NaN.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;
import org.nfunk.jep.JEP;
import org.nfunk.jep.Variable;

public final class DbaseNumberFunction {

    private static final Logger log = Logger.getLogger(DbaseNumberFunction.class);

    public final static DbaseNumberFunction NONE = new DbaseNumberFunction();
    /**
     * configFile, entityFormat and entityArgs are used only to build log messages; entityFormat is
     * expanded with entityArgs through String.format.
     */
    private final ConfigFile configFile;
    private final String entityFormat;
    private final Object[] entityArgs;

    private final DBaseFileReader dBaseFileReader;
    private final String expression;
    /**
     * Columns in the order their tags appear; element i supplies the value of jepVariables[i].
     * Empty for a constant, a single column for a simple expression.
     */
    private final DBaseColumn[] jepVariableColumns;
    private final Variable[] jepVariables;
    private final JEP jep;
    /**
     * Not final because the tag translator lambda sets it during construction.
     */
    private boolean error = false;
    /**
     * True when the whole expression is one %column% tag, as TextUtils.isTagOnly decides.
     */
    private final boolean simpleExpression;
    /**
     * Result for a plain numeric constant or a formula without tags; NaN in every other case.
     */
    private final float constantValue;


    /**
     * With a null expression, readNumber returns NaN before touching any other field.
     */
    private DbaseNumberFunction() {
        this.expression = null;
        this.dBaseFileReader = null;
        this.configFile = null;
        this.entityFormat = null;
        this.entityArgs = null;
        this.jepVariableColumns = null;
        this.simpleExpression = false;
        this.constantValue = Float.NaN;
        this.jepVariables = null;
        this.jep = null;
    }

    public DbaseNumberFunction(final String expression, final DBaseFileReader dBaseFileReader, final ConfigFile configFile, final String entityFormat, final Object... entityArgs) {
        this.expression = expression;
        this.dBaseFileReader = dBaseFileReader;
        this.configFile = configFile;
        this.entityFormat = entityFormat;
        this.entityArgs = entityArgs;
        if (expression == null) {
            this.jepVariableColumns = null;
            this.jepVariables = null;
            this.jep = null;
            this.simpleExpression = false;
            this.constantValue = Float.NaN;
        } else {
            simpleExpression = TextUtils.isTagOnly(expression, '%', '%');
            // A non-tag expression that parses as a number, e.g. "2.5", becomes the constant 2.5f
            // with an empty column array, which readNumber returns without JEP.
            if (!simpleExpression) { // check constant
                final double value = TextUtils.tryParseDouble(expression, Double.NaN);
                if (!Double.isNaN(value)){
                    constantValue = (float)value;
                    jepVariableColumns = DBaseColumn.EMPTY_ARRAY ;
                    jepVariables = null;
                    jep = null;
                    return;
                }
            }

            if (simpleExpression) {
                constantValue = Float.NaN;
                // Strips the surrounding percent signs, e.g. "%LEVEL%" gives column name "LEVEL".
                final String columnName = expression.substring(1, expression.length() - 1);
                final DBaseColumn column = dBaseFileReader.getColumn(columnName);
                if (column == null) {
                    log.error("Config.Error:Can not find column '" + columnName + '\'' + " in " + String.format(entityFormat, entityArgs) + '\n' + dBaseFileReader
                            + "\nAvailable columns " + TextUtils.join(DBaseUtils.getColumnNames(dBaseFileReader), ';', '\0') + '\n' + configFile);

                    this.jepVariableColumns = null;
                    this.jepVariables = null;
                    this.jep = null;
                    this.error = true;
                    return;
                }
                this.jepVariableColumns = new DBaseColumn[] { column };
                this.jepVariables = null;
                this.jep = null;

            } else {
                // Held in a one-element array so the lambda below can increment it.
                final int[] index = new int[] { 0 };
                this.jep = new JEP();
                final List<DBaseColumn> variableColumnsList = new ArrayList<DBaseColumn>();
                final List<Variable> variableList = new ArrayList<Variable>();
                final String formula;
                final Translator translator = tag -> {
                    final DBaseColumn tagColumn = dBaseFileReader.getColumn(tag);
                    if (tagColumn == null) {
                        log.error("Config.Error:Can not find dbase column '" + tag + '\'' + " in " + String.format(entityFormat, entityArgs) + '\n' + dBaseFileReader + '\n' + configFile);
                        error = true;
                        // The tag is returned unchanged, but the error flag stops construction
                        // before JEP parses anything.
                        return tag;
                    } else {
                        variableColumnsList.add(tagColumn);
                        // Tags are named by letter in the order met, e.g. "%A%*2+%B%" becomes
                        // "a*2+b" with columns [A, B]; each variable starts as NaN until
                        // readNumber sets it.
                        final char ch = (char) ('a' + index[0]++);
                        final String varName = String.valueOf(ch);
                        final Variable var = jep.getSymbolTable().addVariable(varName, Double.NaN);
                        variableList.add(var);
                        return varName;
                    }
                };

                try {
                    formula = TextUtils.replaceTags(expression, '%', '%', translator);
                } catch (final Exception e) {
                    error = true;
                    log.error("Config.Error. Can not parse " + expression + " in " + String.format(entityFormat, entityArgs) + '\n' + configFile);
                    this.jepVariableColumns = null;
                    this.jepVariables = null;
                    this.constantValue = Float.NaN;
                    return;
                }
                if (error) {
                    jepVariableColumns = null;
                    jepVariables = null;
                    this.constantValue = Float.NaN;
                    return;
                }
                jep.parseExpression(formula);
                if (jep.hasError()){
                    log.error("Jep can not parse " + expression + " in " + String.format(entityFormat, entityArgs) + '\n' + jep.getErrorInfo()+ '\n' + configFile);
                    // A JEP parse error still stores columns and variables, but the error flag
                    // keeps readNumber from evaluating.
                    error = true;
                }
                this.jepVariableColumns = variableColumnsList.toArray(new DBaseColumn[variableColumnsList.size()]);
                this.jepVariables = variableList.toArray(new Variable[variableList.size()]);
                // A formula without tags, e.g. "1+2", is evaluated once here to 3; its empty
                // column array then makes readNumber return this constant.
                this.constantValue = variableList.isEmpty() ? (float)jep.getValue() : Float.NaN;
            }
        }
    }

    /**
     * The checks run in this order because the column array is null on several error paths: error
     * is tested before the array length is read, and a zero length covers both kinds of constant.
     */
    public double readNumber() throws IOException {
        if (expression == null) return Double.NaN;
        if (error) return Double.NaN;
        if (jepVariableColumns.length == 0 ) return constantValue; // no variables
        if (simpleExpression) return getDouble(jepVariableColumns[0]);

        Variable[] jepVariables = this.jepVariables;
        DBaseColumn[] jepVariableColumns = this.jepVariableColumns;

        for (int i = 0; i < jepVariables.length; i++) {
            DBaseColumn column = jepVariableColumns[i];
            assert column != null;
            // Variables are refreshed from the current row before each evaluation; a cell that is
            // not a number yields NaN for that variable.
            jepVariables[i].setValue(getDouble(column));
        }
        try {
            return jep.getValue();
        }
        catch (Exception e) {
            log.error("Config.Error: Can not parse " + expression + " as value for " + String.format(entityFormat, entityArgs) + '\n' + configFile + '\n' + dBaseFileReader);
            return Double.NaN;
        }
    }

    /**
     * A cell that cannot be read as a number is logged with its raw text and gives NaN; an
     * IOException goes to the caller.
     */
    private double getDouble(final DBaseColumn column) throws IOException {
        try {
            return dBaseFileReader.getDouble(column);
        } catch (NumberFormatException e) {
            log.error("Config.Error: " + dBaseFileReader.getString(column) + " is not a number for column " + column + '\n' + String.format(entityFormat, entityArgs) + '\n' + configFile + '\n' + dBaseFileReader);
            return Double.NaN;
        }
    }

    public boolean isError() {
        return error;
    }

    public String toString() {
        if (this == NONE) return "none";
        else return expression;
    }

}

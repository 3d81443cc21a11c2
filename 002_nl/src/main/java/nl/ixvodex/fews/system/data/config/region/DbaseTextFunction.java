/*
 * Turns a configured text expression into values read from the current record of a dBase file. The
 * constructor parses the expression once against the reader's columns: a lone %column% tag is read
 * directly, and anything else is split into literal pieces around each column tag. Tags whose name
 * is in the resource list stay in the text as %name%. readText and readInternedCharSequence then
 * rebuild the text for each record, and a failure found while parsing makes every later read
 * return null. detectEscapedEndOfLineMark must be called before the first interned read so the
 * converted literals get interned too.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseColumnType;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public final class DbaseTextFunction {
    /**
     * Type helper used for the empty and new arrays of this class.
     */
    public static final Clasz<DbaseTextFunction> clasz = Clasz.get(DbaseTextFunction[]::new);

    private static final Logger log = Logger.getLogger(DbaseTextFunction.class);
    /**
     * Shared instance with a null expression, so every read returns null and toString gives
     * "none".
     */
    public static final DbaseTextFunction NONE = new DbaseTextFunction();

    private final String expression;
    /**
     * True when the whole expression is one column tag; varColumns then holds that single column.
     */
    private final boolean simpleExpression;
    /**
     * Columns in the order their tags appear in the expression.
     */
    private final DBaseColumn[] varColumns;
    /**
     * In the composite case this holds one more entry than varColumns: the text before, between
     * and after the column values.
     */
    private final String[] literalParts;
    /**
     * Set during construction when a column is missing or the expression cannot be parsed; it is
     * never cleared.
     */
    private boolean error = false;
    private final DBaseFileReader dBaseFileReader;
    private boolean detectEscapedEndOfLineMark = false;
    private boolean literalPartsInterned = false;


    private DbaseTextFunction() {
        this.expression = null;
        this.simpleExpression = false;
        this.varColumns = DBaseColumn.clasz.emptyArray();
        this.literalParts = Clasz.strings.emptyArray();
        this.dBaseFileReader = null;
    }

    public DbaseTextFunction(
            String expression,
            final DBaseFileReader dBaseFileReader,
            final List<String> resources,
            final ConfigFile configFile,
            final String dataDescription,
            final Object... dataParams) {
        this.expression = expression;
        this.dBaseFileReader = dBaseFileReader;

        // A null expression gives a function whose reads return null.
        if (expression == null) {
            varColumns = DBaseColumn.clasz.emptyArray();
            literalParts = Clasz.strings.emptyArray();
            simpleExpression = false;
            return;
        }

        this.simpleExpression = isSimpleExpression(expression, resources);
        if (simpleExpression) {
            // Strips the leading and trailing '%' so "%NAME%" looks up column NAME.
            final String columnName = expression.substring(1, expression.length() - 1);
            assert resources == null || !resources.contains(columnName);
            DBaseColumn dBaseColumn = dBaseFileReader.getColumn(columnName);
            if (dBaseColumn == null) {
                log.error("Config.Error:Can not find column '" + columnName + '\'' +
                        " in " + String.format(dataDescription, dataParams) + '\n' +
                        dBaseFileReader +
                        "\nAvailable columns " + TextUtils.join(DBaseUtils.getColumnNames(dBaseFileReader), ';', '\0') + '\n' +
                        configFile
                );
                error = true;
                varColumns = DBaseColumn.clasz.emptyArray();
                literalParts = Clasz.strings.emptyArray();
            } else {
                varColumns = new DBaseColumn[]{dBaseColumn};
                literalParts = Clasz.strings.emptyArray();
            }
        } else {
            final ArrayList<DBaseColumn> columns = new ArrayList<>();
            // Each tag name is handled here. A resource name or an unknown column returns its tag
            // unchanged. A known column records the column and leaves a '\0' marker where its
            // value will go.
            final Translator translator = (final String p) -> {
                if (resources != null && resources.contains(p)) {
                    return '%' + p + '%';
                } else {
                    DBaseColumn dBaseColumn = dBaseFileReader.getColumn(p);
                    if (dBaseColumn == null) {
                        log.error("Config.Error:Can not find dbase column '" + p + '\'' +
                                " in " + String.format(dataDescription, dataParams) + '\n' +
                                dBaseFileReader + '\n' +
                                configFile);
                        error = true;
                        return '%' + p + '%';
                    } else {
                        columns.add(dBaseColumn);
                        return "\0";
                    }
                }
            };

            String literal;
            try {
                literal = TextUtils.replaceTags(expression, '%', '%', translator);
            } catch (final Exception e) {
                // An empty literal splits into one empty part. No columns are added here, so the
                // parts still match the columns.
                literal = "";
                log.error("Config.Error: Can not parse function " + expression + " in " + String.format(dataDescription, dataParams) + '\n' + configFile);
                error = true;
            }

            this.varColumns = DBaseColumn.clasz.newArrayFrom(columns);

            // Example: "%A%-%B%" with columns A and B becomes "\0-\0", which splits into "", "-"
            // and "", giving three parts for two columns.
            this.literalParts = TextUtils.split(literal, '\0');
            for (int i = 0; i < literalParts.length; ++i)
                literalParts[i] = TextUtils.intern(literalParts[i]);
            assert literalParts.length == varColumns.length + 1;
        }
    }

    /**
     * True only when the expression is a single %...% tag whose inner name is not a resource name.
     */
    static boolean isSimpleExpression(String expression, List<String> resources) {
        if (!TextUtils.isTagOnly(expression, '%', '%')) return false;
        if (resources == null) return true;
        return !resources.contains(expression.substring(1, expression.length() - 1));
    }

    public String readText() throws IOException {
        if (expression == null) return null;
        if (error) return null;

        // No column tags were found, for example plain text or only resource tags, so the
        // expression is returned unchanged.
        if (varColumns.length == 0)
            return expression;

        if (simpleExpression)
            return dBaseFileReader.getString(varColumns[0]);

        final StringBuilder builder = new StringBuilder(expression.length());

        // Joins literal[i] and then column value i, and appends the last literal after the loop. A
        // null column value adds nothing.
        for (int i = 0; i < varColumns.length; i++) {
            builder.append(literalParts[i]);
            final DBaseColumn column = varColumns[i];
            final String value = dBaseFileReader.getString(column);
            if (value != null) builder.append(value);
        }

        builder.append(literalParts[literalParts.length - 1]);

        if (builder.length() == 0) return null;
        // Returns null when the whole result is empty or whitespace.
        return TextUtils.trimToNull(builder.toString());
    }

    public CharSequence readInternedCharSequence() throws IOException {
        if (expression == null) return null;
        if (error) return null;

        // Interning is done lazily, on the first call only.
        internLiteralParts();
        if (varColumns.length == 0)
            return TextUtils.intern(TextUtils.replaceAll(expression, "\\n", "\n"));

        if (simpleExpression)
            return dBaseFileReader.getString(varColumns[0]); // skip interning

        // Sized for the most parts possible. Empty literals and empty values are skipped, and
        // index counts what is really stored.
        final String[] parts = Clasz.strings.newArray(varColumns.length + literalParts.length);

        int index = 0;
        for (int i = 0; i < varColumns.length; i++) {
            final String literalPart = literalParts[i];
            if (!literalPart.isEmpty())
                parts[index++] = literalPart;

            final DBaseColumn column = varColumns[i];
            String value = dBaseFileReader.getString(column);
            if (value != null) {
                if (!value.isEmpty()) {
                    if (detectEscapedEndOfLineMark)
                        value = TextUtils.replaceAll(value, "\\n", "\n");
                    parts[index++] = TextUtils.intern(value);
                }
            }
        }

        final String literalPart = literalParts[literalParts.length - 1];
        if (!literalPart.isEmpty())
            parts[index++] = literalPart;

        // Every part was empty, so there is no text.
        if (index == 0) return null;
        return new StringArrayWrapper(Clasz.strings.resizeArray(parts, index));
    }

    /**
     * Only a simple expression whose single column is of TIME_STAMP or DATE type is treated as a
     * time stamp.
     */
    public boolean isTimeStampExpression() {
        if (!simpleExpression) return false;
        if (error) return false;
        assert varColumns.length == 1;
        DBaseColumnType type = varColumns[0].getType();
        return type == DBaseColumnType.TIME_STAMP || type == DBaseColumnType.DATE;
    }

    /**
     * Callers must check isTimeStampExpression first. The default value is passed to the reader
     * along with the column.
     */
    public long readTimeStamp(long defaultValue) throws IOException {
        assert isTimeStampExpression();
        return dBaseFileReader.getTimeStamp(varColumns[0], defaultValue);
    }

    public boolean isError() {
        return error;
    }

    @Override
    public String toString() {
        if (this == DbaseTextFunction.NONE) return "none";
        return expression;
    }

    public String getExpression() {
        return expression;
    }

    public int getDbaseColumnCount() {
        return varColumns.length;
    }

    public DBaseColumn getDbaseColumn(int index) {
        return varColumns[index];
    }

    /**
     * Converts backslash-n in the literal parts at once, and in column values during later
     * interned reads. readText still uses the unconverted expression when there are no columns.
     */
    public void detectEscapedEndOfLineMark() {
        this.detectEscapedEndOfLineMark = true;
        for (int i = 0; i < literalParts.length; i++)
            literalParts[i] = TextUtils.replaceAll(literalParts[i], "\\n", "\n");

    }

    private void internLiteralParts() {
        if (literalPartsInterned) return;
        literalPartsInterned = true;
        for (int i = 0; i < literalParts.length; i++)
            literalParts[i] = TextUtils.intern(literalParts[i]);
    }
}

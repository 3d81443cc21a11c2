/*
 * Produces text from the current record of a dBase reader, using a template whose %column% tags
 * are replaced by cell values. The constructor resolves the tags once into columns, keeping a null
 * slot for each tag listed in ignoredTags so that tag passes through unchanged; readText later
 * substitutes values in the same tag order. A template that is exactly one %column% tag reads that
 * cell directly, and isTimeStampExpression with readTimeStamp lets such a cell of date or time
 * stamp type be read as a time. Unknown columns or unparsable templates set the error flag, and
 * readText then returns null.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseColumnType;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public final class DbaseTextFunction {

    private static final Logger log = Logger.getLogger(DbaseTextFunction.class);

    public final static DbaseTextFunction NONE = new DbaseTextFunction();
    public static final DbaseTextFunction[] EMPTY_ARRAY = {};
    private final String expression;
    private final boolean simpleExpression;
    /**
     * One entry per tag in order of appearance, null for ignored tags; readText relies on this
     * order matching its own translator calls.
     */
    private final DBaseColumn[] varColumns;
    /**
     * Not final because the tag translator lambda sets it during construction.
     */
    private boolean error = false;
    private final DBaseFileReader dBaseFileReader;


    private DbaseTextFunction() {
        this.expression = null;
        this.simpleExpression = false;
        this.varColumns = DBaseColumn.EMPTY_ARRAY;
        this.dBaseFileReader = null;
    }

    public DbaseTextFunction(final String expression, final DBaseFileReader dBaseFileReader, final List<String> ignoredTags, final ConfigFile configFile, final String entityFormat, final Object... entityArgs) {
        this.expression = expression;
        this.dBaseFileReader = dBaseFileReader;
        if (expression == null) {
            this.varColumns = DBaseColumn.EMPTY_ARRAY ;
            this.simpleExpression = false;
        } else {
            simpleExpression = isSimpleExpression(expression, ignoredTags);
            if (simpleExpression) {
                final String columnName = expression.substring(1, expression.length() - 1);
                // isSimpleExpression already rejects a lone tag that is ignored, so this tag names
                // a real column.
                assert ignoredTags == null || !ignoredTags.contains(columnName);
                final DBaseColumn column = dBaseFileReader.getColumn(columnName);
                if (column == null) {
                    log.error("Config.Error:Can not find column '" + columnName + '\'' + " in " + String.format(entityFormat, entityArgs) + '\n' + dBaseFileReader
                            + "\nAvailable columns " + TextUtils.join(DBaseUtils.getColumnNames(dBaseFileReader), ';', '\0') + '\n' + configFile);

                    this.error = true;
                    this.varColumns = DBaseColumn.EMPTY_ARRAY;
                    return;
                }
                this.varColumns = new DBaseColumn[]{column};

            } else {
                final List<DBaseColumn> variableColumns = new ArrayList<>();
                final Translator translator = tag -> {
                    if (ignoredTags != null && ignoredTags.contains(tag)) {
                        // The null placeholder keeps later positions aligned; readText writes the
                        // tag back as %tag% for it.
                        variableColumns.add(null);
                        return tag;
                    }
                    final DBaseColumn tagColumn = dBaseFileReader.getColumn(tag);
                    if (tagColumn == null) {
                        log.error("Config.Error:Can not find dbase column '" + tag + '\'' + " in " + String.format(entityFormat, entityArgs) + '\n' + dBaseFileReader + '\n' + configFile);
                        error = true;
                        return tag;
                    } else {
                        variableColumns.add(tagColumn);
                        return tag;
                    }
                };

                try {
                    // The replaced text is discarded; the call runs only so the translator can
                    // collect the columns.
                    TextUtils.replaceTags(expression, '%', '%', translator);
                } catch (final Exception e) {
                    log.error("Config.Error: Can not parse function " + expression + " in " + String.format(entityFormat, entityArgs) + '\n' + configFile);
                    error = true;
                }
                // After a parse failure the list may hold only part of the columns, but the error
                // flag makes readText return null.
                this.varColumns = variableColumns.toArray(new DBaseColumn[variableColumns.size()]);
            }
        }
    }

    /**
     * True only when the whole text is one tag that is not ignored, e.g. with ignored ["ID"],
     * "%NAME%" gives true, "%ID%" false and "Loc %NAME%" false.
     */
    static boolean isSimpleExpression(String expression, List<String> ignoredTags) {
        if (!TextUtils.isTagOnly(expression, '%', '%')) return false;
        if (ignoredTags == null) return true;
        return !ignoredTags.contains(expression.substring(1, expression.length() - 1));
    }

    /**
     * Error is checked before varColumns is used; a template without tags, e.g. "fixed", comes
     * back as it is.
     */
    public String readText() throws IOException {
        if (expression == null) return null;
        if (error) return null;
        if (varColumns.length == 0) return expression;
        if (simpleExpression) return dBaseFileReader.getString(varColumns[0]);
        // Counts tags as they are met, which is the same order used at construction to fill
        // varColumns.
        final int[] index = new int[] { 0 };

        final Translator translator = columnName -> {
            final DBaseColumn column = varColumns[index[0]++];
            if (column == null) return '%' + columnName + '%';
            else try {
                final String res = dBaseFileReader.getString(column);
                // A null cell value is replaced by an empty string.
                return res != null ? res : "";
            }
            catch (IOException e) {
                // The translator may throw ParseException but not IOException, so the read failure
                // is wrapped here and rethrown as a RuntimeException below.
                throw new ParseException(e.getMessage(), 0);
            }
        };
        try {
            return TextUtils.trimToNull(TextUtils.replaceTags(expression, '%', '%', translator));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only an error-free simple expression qualifies, which guarantees exactly one column.
     */
    public boolean isTimeStampExpression() {
        if (!simpleExpression) return false;
        if (error) return false;
        assert varColumns.length == 1;
        final DBaseColumnType type = varColumns[0].getType();
        return type == DBaseColumnType.TIME_STAMP || type == DBaseColumnType.DATE;
    }

    /**
     * Callers must check isTimeStampExpression first; defaultTime is handed to the reader for that
     * cell.
     */
    public long readTimeStamp(long defaultTime) throws IOException {
        assert isTimeStampExpression();
        return dBaseFileReader.getTimeStamp(varColumns[0], defaultTime);
    }

    public boolean isError() {
        return error;
    }

    public String toString() {
        if (this == NONE) return "none";
        else return expression;
    }

    public String getExpression() {
        return expression;
    }

}

/*
 * Turns a configured text expression on a dBase record into epoch milliseconds. A wrapped
 * DbaseTextFunction does the reading and expression handling. This class parses the resulting text
 * with the given FastDateFormat and passes timestamp expressions straight to the text function.
 * Missing text and unparsable text both fall back to the caller's default time; unparsable text
 * also marks the instance as in error.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.text.ParseException;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DbaseDateTimeFunction implements None {

    public static final Clasz<DbaseDateTimeFunction> clasz = Clasz.get(DbaseDateTimeFunction.class);
    private static final Logger log = LogManager.getLogger();

    public static final DbaseDateTimeFunction NONE = new DbaseDateTimeFunction();

    private final DbaseTextFunction dbaseTextFunction;
    @Nullable
    private final FastDateFormat dateFormat;
    private final Object source;
    /**
     * Unlike the other fields, this changes after construction: once a parse fails it stays true
     * for all later reads.
     */
    private boolean parseError = false;

    @NoneConstructor(ReferencesOtherNones.YES)
    private DbaseDateTimeFunction() {
        // NONE wraps DbaseTextFunction.NONE, so readDateTime on it returns the default straight
        // away.
        dbaseTextFunction = DbaseTextFunction.NONE;
        dateFormat = null;
        source = "";
    }

    DbaseDateTimeFunction(final FastDateFormat dateFormat, final String expression, final DBaseFileReader dBaseFileReader,
                          final UnmodifiableList<String> emptyValues, final ConfigFile configFile, final Object source) {
        Arguments.require.notNull(dateFormat);
        dbaseTextFunction = new DbaseTextFunction(expression, dBaseFileReader, emptyValues, configFile, source);
        this.dateFormat = dateFormat;
        this.source = source;
    }

    long readDateTime(final long defaultDateTime) throws IOException {
        // Order matters here. NONE yields the default, timestamp expressions bypass the date
        // format, and only then is the text read and parsed.
        if (dbaseTextFunction.isNone())
            return defaultDateTime;

        if (dbaseTextFunction.isTimeStampExpression())
            return dbaseTextFunction.readTimeStamp(defaultDateTime);

        final String value = dbaseTextFunction.readText();
        if (value == null)
            return defaultDateTime;

        try {
            assert dateFormat != null;
            return dateFormat.parseToMillis(value);
        } catch (ParseException e) {
            // The failure is recorded and logged but not thrown, so the caller gets the default
            // and can go on reading further records.
            parseError = true;
            log.error("Config.Error: Can not parse date time %s using pattern %s for %s for %s", value, dateFormat.toPattern(), dbaseTextFunction.getExpression(), source);
            return defaultDateTime;
        }
    }

    public boolean isError() {
        // Reports both a parse failure seen while reading and any error the text function found in
        // its expression.
        return parseError || dbaseTextFunction.isError();
    }

    public String toString() {
        return dbaseTextFunction.toString();
    }

    public boolean isNone() {
        return this == NONE;
    }

    public UnmodifiableList<DBaseColumn> getDbaseColumns() {
        return dbaseTextFunction.getDbaseColumns();
    }

    @Nullable
    public String getExpression() {
        return dbaseTextFunction.getExpression();
    }

    public boolean isSimpleExpression() {
        return dbaseTextFunction.isSimpleExpression();
    }
}

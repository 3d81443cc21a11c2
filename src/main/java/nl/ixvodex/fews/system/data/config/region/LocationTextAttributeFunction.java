/*
 * Resolves a text expression with @attributeId@ tags against a location's text attributes. The
 * constructor scans the expression once. Each tag id is looked up in LocationAttributeDefs, and
 * the ids that are defined and of type TEXT are collected in tag order. An undefined or non-text
 * id, or a parse failure, is logged and sets the error flag. getText scans the same expression
 * again and fills each tag from the location, taking the collected definitions by position. For
 * that reason it refuses to run when the error flag is set.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public class LocationTextAttributeFunction {

    /**
     * entityFormat and entityArgs are used only to describe the owning configuration entity in log
     * messages, through String.format.
     */
    private final static Logger log = Logger.getLogger(LocationTextAttributeFunction.class);

    private final String expression;
    private final LocationAttributeDef[] varAttributeDefs;
    private boolean error = false;

    public LocationTextAttributeFunction(final String expression, final ConfigFile configFile, final String entityFormat, final Object... entityArgs) {
        this.expression = expression;
        // A null expression leaves varAttributeDefs null. getText checks expression first and
        // returns null, so the array is never indexed.
        if (expression == null) {
            varAttributeDefs = null;
            return;
        }
        final List<LocationAttributeDef> varAttributeDefsList = new ArrayList<>();
        Translator translator = new Translator() {
            @Override
            public String translate(final String attributeId) throws ParseException {
                // The translator runs once per tag. It returns the id unchanged because the
                // replaced text is discarded; the scan is only used to validate tags and collect
                // their definitions.
                final LocationAttributeDef attributeDef = LocationAttributeDefs.get(attributeId);
                if (attributeDef == null) {
                    log.error("Attribute '" + attributeId + "' in not defined for any location. " +
                              String.format(entityFormat, entityArgs));
                    error = true;
                    return attributeId;
                }
                final LocationAttributeDef.Type type = attributeDef.getType();
                if (type != LocationAttributeDef.Type.TEXT) {
                    log.error("Config.Error: Attribute '" + attributeId + " in  " +
                              String.format(entityFormat, entityArgs) +
                              " is a number attribute instead of a text attribute");
                    error = true;
                    return attributeId;
                }
                varAttributeDefsList.add(attributeDef);
                return attributeId;
            }
        };
        try {
            TextUtils.replaceTags(expression, '@', '@', translator);
        } catch (Exception e) {
            log.error("Config.Error: Can not parse function " + expression + " in " + String.format(entityFormat, entityArgs) + '\n' + configFile);
            error = true;
        }
        // The array holds only the definitions that passed. Any rejected tag also sets error, so a
        // mismatch between tags and array entries is never used by getText.
        varAttributeDefs = varAttributeDefsList.toArray(new LocationAttributeDef[varAttributeDefsList.size()]);
    }

    public String getText(final Location location) {
        // Null is returned both for a missing expression and for an expression whose configuration
        // was rejected.
        if (expression == null) return null;
        if (error) return null;
        // attribute defs are consumed in the order the tags appear in the expression
        final int[] index = {0};
        Translator translator = new Translator() {
            @Override
            public String translate(final String attributeId) throws ParseException {
                final String textAttribute = location.getAttributes().getText(varAttributeDefs[index[0]++]);
                // A location without a value for the attribute contributes an empty string. For
                // example, "@A@ @B@" with only B = "x" gives " x", which is trimmed to "x".
                if (textAttribute == null) return "";
                return textAttribute;
            }
        };
        try {
            // trimToNull turns a result that is empty or only whitespace into null. A
            // ParseException is wrapped unchecked because the constructor already parsed the same
            // expression with the same delimiters; any failure there set error and returned above.
            return TextUtils.trimToNull(TextUtils.replaceTags(expression, '@', '@', translator));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isError() {
        return error;
    }

    @Override
    public String toString() {
        return expression;
    }
}

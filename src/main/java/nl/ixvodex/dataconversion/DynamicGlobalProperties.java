/*
 * Holds process-wide properties set at run time that take precedence over GlobalProperties, and
 * replaces $name$ and %name% tags in text. Activities call containsDynamicKey to see whether a
 * path depends on these properties and resolvePropertyTags to resolve it before each step. The map
 * is static and unsynchronized, shared by every caller.
 */
package nl.ixvodex.dataconversion;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;

import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DynamicGlobalProperties {

    private static final Logger log = LogManager.getLogger();

    private static HashMap<String, String> dynamicProperties = new HashMap<>();

    /**
     * Returns the previous value. Storing null makes get fall back to GlobalProperties, since a
     * null entry reads the same as a missing one.
     */
    public static String set(String key, String value) {
        return dynamicProperties.put(key, value);
    }

    public static String get(String key) {
        return get(key, null);
    }

    /**
     * A dynamic value wins; otherwise GlobalProperties supplies the value or the default.
     */
    public static String get(String key, String defaultValue) {
        if (key == null) throw new IllegalArgumentException("key == null");
        String dynamicValue = dynamicProperties.get(key);
        if (dynamicValue != null) return dynamicValue;
        else return GlobalProperties.get(key, defaultValue);
    }

    /**
     * Dollar tags are replaced first, then percent tags, so a dollar value that itself holds a
     * percent tag is resolved in the second pass. text must not be null.
     */
    public static String resolvePropertyTags(String text) throws ParseException {

        if (text.indexOf('$') != -1) {
            text = TextUtils.replaceVariables(text, '$', '$', PROPERTIES_TRANSLATOR);
        }

        if (text.indexOf('%') != -1) {
            text = TextUtils.replaceVariables(text, '%', '%', PROPERTIES_TRANSLATOR);
        }

        return text;
    }

    private static final Translator PROPERTIES_TRANSLATOR = new Translator() {
        public String translate(String tag) throws ParseException {
            // Strips the delimiters, so "$dir$" looks up "dir". An unknown name returns the tag
            // unchanged, leaving it in the text.
            String name = tag.substring(1, tag.length() - 1);
            String value = DynamicGlobalProperties.get(name);
            if (value == null) return tag;

            if (log.isDebugEnabled()) {
                log.debug("Replaced global property: " + name + " -> " + value);
            }
            return value;
        }
    };

    /**
     * Checks only dollar tags of keys set right now: with key "day" set, "in/$day$/x" gives true,
     * while percent tags or keys known only to GlobalProperties give false.
     */
    public static boolean containsDynamicKey(String text) {
        for (Iterator<String> iterator = dynamicProperties.keySet().iterator(); iterator.hasNext(); ) {
            if (text.contains("$" + iterator.next() + "$")) {
                return true;
            }
        }
        return false;
    }
}

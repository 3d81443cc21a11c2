/*
 * Translates a tag into text by looking it up as an environment variable through
 * SystemUtils.getenv.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.text.ParseException;

import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.text.Translator;

class EnvironmentVariableTranslator implements Translator {

    public String translate(String aTag) throws ParseException {
        // The tag is passed unchanged as the variable name.
        return SystemUtils.getenv(aTag);
    }
}

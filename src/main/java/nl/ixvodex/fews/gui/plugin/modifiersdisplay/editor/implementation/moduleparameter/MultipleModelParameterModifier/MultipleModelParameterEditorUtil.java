/*
 * Converts a table cell value of several possible types to a double.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MultipleModelParameterEditorUtil
{
    private static final Pattern COMMA_PATTERN = Pattern.compile(",", Pattern.LITERAL);

    private MultipleModelParameterEditorUtil()
    {
    }

    /**
     * Commas become dots, so "1,5" yields 1.5 and "1.234,5" becomes "1.234.5", which throws
     * NumberFormatException. A null value reaches getClass() and throws NullPointerException.
     */
    public static double toValue(Object valueAt)
    {
        if(valueAt instanceof String)
            return Double.parseDouble(String.valueOf(COMMA_PATTERN.matcher((String) valueAt).replaceAll(Matcher.quoteReplacement("."))));
        else if (valueAt instanceof Double)
            return (Double)valueAt;
        else if (valueAt instanceof Integer)
            return (Integer)valueAt;
        else
        {
            throw new RuntimeException("Illegal type detected " + valueAt.getClass());
        }
    }

}

package nl.ixvodex.util.text;

import java.text.ParseException;

import nl.ixvodex.util.function.Function;

/**
 * Gives the replacement of a tag found in a text, delimiters included (for example "$NAME$").
 */
public interface Translator extends Function<String, String, ParseException> {
    String translate(String text) throws ParseException;

    /**
     * (libx SQL preprocessors pass a translator to TextUtils.replaceWordsAndSeparators):
     * the translation as a function.
     */
    @Override
    default String apply(String text) throws ParseException {
        return translate(text);
    }
}

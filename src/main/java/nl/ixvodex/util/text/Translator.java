package nl.ixvodex.util.text;

import java.text.ParseException;

/**
 * Gives the replacement of a tag found in a text, delimiters included (for example "$NAME$").
 */
public interface Translator {
    String translate(String text) throws ParseException;
}

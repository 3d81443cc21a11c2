package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This provider tries to parse the post fix from the fileName
 *
 * The dateTime pattern must be exactly the number of characters used in the PostFix.
 *
 * A larger length than used in the PostFix will not work, because then it is no
 * longer possible to parse a postfix pattern too a date time value;
 *
 */
public class CreationTimeFromPostFixProvider implements CreationTimeFromFileNameProvider {
    private static final Logger log = LogManager.getLogger();
    private final FastDateFormat fastDateFormat;
    private final int length;

    /**
     * The postfix string is itself the date pattern. Its length is the number of trailing
     * characters taken from the name. Parsing uses GMT and the US locale.
     */
    public CreationTimeFromPostFixProvider(final String postFix) {
        length = postFix.length();
        fastDateFormat = FastDateFormat.getInstance(postFix, TimeZone.getTimeZone("GMT"), Locale.US, null);
    }

    @Override
    public long getCreationTimeFromFileName(final String fileName) {
        final String nameWithoutExt = FileUtils.getNameWithoutExt(fileName);
        // A name shorter than the pattern cannot end in a full postfix, so Long.MIN_VALUE is
        // returned.
        if (nameWithoutExt.length() < length) {
            log.error("It was not possible to parse creation time from the file name " +
                    " %s using date time pattern '%s'", nameWithoutExt, fastDateFormat.toPattern());
            return Long.MIN_VALUE;
        }
        // The extension is stripped first. With an 8-character pattern and a 20-character name,
        // characters 12 to 19 are parsed.
        final String postFix = nameWithoutExt.substring(nameWithoutExt.length() - length);

        try {
            return fastDateFormat.parseToMillis(postFix);
        } catch (ParseException e) {
            log.error("it was not possible to parse pattern %s to a creation time", postFix);
        }
        return Long.MIN_VALUE;
    }
}

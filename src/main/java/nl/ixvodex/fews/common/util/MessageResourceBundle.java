/*
 * Loads key=value message text for a package from the most specific locale properties resource and
 * answers lookups by key, returning the key itself when it is absent. The constructor parses the
 * lines into parallel key and value arrays ordered by key hash code, and getString binary searches
 * them. Outside unit tests initLocale must run first, because it sets the default locale that
 * getResource uses to pick the file; getLocale and getLocaleFromGlobalProperties build that locale
 * from settings.
 */
package nl.ixvodex.fews.common.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.Arrays;
import java.util.Locale;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;

@Immutable
public final class MessageResourceBundle {
    /**
     * Set by initLocale; volatile so constructors on other threads see the change.
     */
    private static volatile boolean initLocaleCalled = false;

    /**
     * Parallel to keys and values and sorted ascending, so equal hash codes sit next to each
     * other.
     */
    private final int[] hashCodes;
    private final String[] keys;
    private final String[] values;

    public MessageResourceBundle(final Class<?> clasz) {
        this(clasz.getPackage().getName() + ".messages");
    }

    public MessageResourceBundle(final String basename) {
        // Refuses to load before initLocale outside unit tests, because the resource name depends
        // on the default locale.
        ExceptionUtils.illegalStateWhen(!SystemUtils.isUnitTestRunning() && !initLocaleCalled, "firstCall initLocal");

        ArrayBuilder<String> keys = Clasz.strings.newArrayBuilder();
        ArrayBuilder<String> values = Clasz.strings.newArrayBuilder();

        try (LineReader in = new LineReader(getResource(basename))) {
            in.setCommentLinePrefix('#');

            final IntegerOutput startOffset = Output.of(0);
            final IntegerOutput length = Output.of(0);
            byte[] line;
            while ((line = in.readLine('"', startOffset, length)) != null) {
                // Splits at the first '=' inside the returned slice; lines without one are
                // skipped.
                int k = ByteArrayUtils.indexOf(line, startOffset.get(), length.get(), (byte)'=');
                if (k == -1) continue;

                // Keys are decoded as US-ASCII and interned.
                keys.add(IOUtils.toString(line, startOffset.get(), k - startOffset.get(), StandardCharsets.US_ASCII).intern());

                String value;
                // Values are decoded as UTF-8 and, if that conversion throws, again as ISO-8859-1.
                try {
                    value = IOUtils.toString(line, k + 1, startOffset.get() + length.get() - k - 1, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    value = IOUtils.toString(line, k + 1, startOffset.get() + length.get() - k - 1,
                                     StandardCharsets.ISO_8859_1);
                }
                // A literal backslash followed by n becomes a line break.
                values.add(TextUtils.replaceAll(value, "\\n", "\n"));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        this.keys = keys.build();
        this.values = values.build();
        hashCodes = Clasz.ints.newArrayFromMapped(this.keys, String::hashCode);
        // Sorting the three arrays together by hash code is what lets getString use binary search.
        SortUtils.sort(hashCodes, this.keys, this.values);
    }

    /**
     * Tries language_country_variant, then language_country, then language, then the bare name;
     * for basename a.b.messages and locale nl_NL with no variant, the first try is
     * /a/b/messages_nl_NL_.properties. If nothing matches it throws an Error, not an exception.
     */
    private AsynchronousInputStream getResource(final String basename) throws IOException {
        final Locale locale = Locale.getDefault();
        final String path = "/%s".formatted(basename.replace('.', '/'));

        AsynchronousInputStream in;
        in = tryGetResource("%s_%s_%s_%s.properties".formatted(path, locale.getLanguage(), locale.getCountry(),
                                                               locale.getVariant()));
        if (in != null) return in;

        in = tryGetResource("%s_%s_%s.properties".formatted(path, locale.getLanguage(), locale.getCountry()));
        if (in != null) return in;

        in = tryGetResource("%s_%s.properties".formatted(path, locale.getLanguage()));
        if (in != null) return in;

        in = tryGetResource("%s.properties".formatted(path));
        if (in != null) return in;

        throw new Error("Bundle %s not found".formatted(path));
    }

    @Nullable private AsynchronousInputStream tryGetResource(final String resource) throws IOException {
        final Class<? extends MessageResourceBundle> clasz = getClass();
        try {
            final URL url = SystemUtils.getResource(clasz, resource);
            return url == null ? null : new AsynchronousInputStream(url);
        } catch (NoSuchFileException | FileNotFoundException e) {
            return null;
        }
    }



    public static void initLocale(final boolean cf) {
        initLocale(getLocaleFromGlobalProperties(cf));
    }

    public static void initLocale(final Locale locale) {
        initLocaleCalled = true;

        Locale.setDefault(locale);
        // Number and date formatting keeps US conventions whatever language is chosen, while
        // display text follows the given locale.
        Locale.setDefault(Locale.Category.FORMAT, Locale.US);
        Locale.setDefault(Locale.Category.DISPLAY, locale);
    }

    public static Locale getLocaleFromGlobalProperties(final boolean cf) {
        return getLocale(
                GlobalProperties.get("LANGUAGE"),
                GlobalProperties.get("COUNTRY"),
                GlobalProperties.get("VARIANT"),
                cf
        );
    }

    /**
     * A missing language defaults to en, and a missing variant to CF when cf is set, otherwise to
     * empty. REGIONAL takes the current default language and vn maps to vi, so (vn, null, null,
     * true) gives vi__CF.
     */
    public static Locale getLocale(String language, String country, String variant, final boolean cf) {
        if (language == null) language = "en";
        if (variant == null) variant = cf ? "CF" : "";
        if (country == null) country = "";

        if (language.equalsIgnoreCase("REGIONAL")) language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("vn")) language = "vi";

        return new Locale(language, country, variant);
    }

    public String getString(final String key) {
        Arguments.require.notNullAndNotEmpty(key);
        final int[] hashCodes = this.hashCodes;
        final int hashCode = key.hashCode();
        // Any index in a run of equal hash codes may be returned, so the loops below scan down and
        // then up through that run.
        int k = Arrays.binarySearch(hashCodes, hashCode);
        // Unknown keys come back unchanged, as do keys whose hash matches but whose text does not.
        if (k < 0) return key;

        final String[] keys = this.keys;
        if (TextUtils.equals(keys[k], key)) return values[k];

        // Go down while hash code are the same and try to find the key
        for (int i = k - 1; i >= 0 && hashCodes[i] == hashCode; i--) {
            if (TextUtils.equals(keys[i], key)) return values[i];
        }
        // Go up while hash code are the same and try to find the key
        for (int i = k + 1; i < hashCodes.length; i++) {
            if (hashCodes[i] != hashCode) return key;
            if (TextUtils.equals(keys[i], key)) return values[i];
        }

        // String not found
        return key;
    }
}

package nl.ixvodex.netcdf;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A few utility methods for locating the latest forecast file in a catalog.
 */
public final class NetcdfStorageLatestForecastParserUtil {

    private static final Logger log = LogManager.getLogger();

    /**
     * Static helpers only; no instances.
     */
    private NetcdfStorageLatestForecastParserUtil() {
    }

    /**
     * Gets the URL to the latest file (based on the current date, the relative path format, the date format
     * and the root URL)
     *
     * @param rootUrl            the root URL of the catalog from which the import URL should be derived
     * @param relativePathFormat the format of the relative path below the root, with date place-holders
     * @param fileDateFormat     the format of the date tokens (e.g., the "yyyyMMdd" part of "10m_20171109T000.nc4").
     *                           See {@link FastDateFormat} for allowed tokens
     * @param baseUrl            the URL to prefix to the derived import URL
     * @return the URL to the latest
     */
    static URL getImportUrl(final URL rootUrl, final String relativePathFormat, final String fileDateFormat, final String baseUrl) throws MalformedURLException {
        // The catalog folder is chosen by formatting the current time with relativePathFormat in
        // GMT.
        final String relativePath = NetcdfStorageLatestForecastParserUtil.getRelativePath(relativePathFormat, System.currentTimeMillis());
        final Set<String> files = getContent(rootUrl, relativePath);
        final FastDateFormat format = FastDateFormat.getInstance(fileDateFormat, TimeZone.getTimeZone("GMT"), Locale.US, null);
        final String latestFile = getLatestByFilePattern(files, format);
        if (latestFile == null) {
            throw new MalformedURLException("No dated file found in catalog path " + relativePath);
        }
        // baseUrl and the file name are joined with a single "/".
        String importUriStr = baseUrl + "/" + latestFile;
        return new URL(importUriStr);
    }

    /**
     * Gets the relative path for the given time
     *
     * @param relativePathFormat the format with place-holders for the time
     * @param time               the time
     * @return the relative path
     */
    static String getRelativePath(final String relativePathFormat, final long time) {
        final String format = relativePathFormat;
        // GMT and Locale.US make the path independent of the host's zone and locale.
        final FastDateFormat dateFormat = FastDateFormat.getInstance(format, TimeZone.getTimeZone("GMT"), Locale.US, null);
        return dateFormat.format(time);
    }

    /**
     * Given a set of file names and the expected format of the date tokens in this file name, this method returns
     * the filename that includes the most recent date
     *
     * @param files      a set files to analyse
     * @param dateFormat the date format of the files (e.g., the "yyyyMMdd" part of "10m_20171109T000.nc4").
     *                   See {@link FastDateFormat} for allowed tokens
     * @return the file that is the most recent
     */
    static String getLatestByFilePattern(final Set<String> files, final FastDateFormat dateFormat) {
        // Returns null when files is empty or no name parses. On equal times, the file met first
        // in set iteration order wins.
        String latestFile = null;
        long latest = Long.MIN_VALUE;
        for (String file : files) {
            try {
                // Only the name without extension is parsed, so the format must match all of it.
                final long time = dateFormat.parseToMillis(FileUtils.getNameWithoutExt(file));
                if (time > latest) {
                    latest = time;
                    latestFile = file;
                }
            } catch (ParseException e) {
                // Names that do not parse are logged and skipped.
                final String message = String.format("An error was thrown when trying to get the date time from file %s", file);
                log.error(message);
                log.error(e);
            }

        }
        return latestFile;
    }

    /**
     * This methods returns a set of the content of the provided URLRoot + relative path.
     *
     * @param urlRoot      the root of the HTTP catalog
     * @param relativePath the relative path below the root from which the content
     *                     needs to be fetched
     * @return the set of names defining the content of the location
     */
    public static Set<String> getContent(final URL urlRoot, final String relativePath) {
        // Lists the urlPath of every dataset element in the catalog, without duplicates. Any
        // failure is logged and yields an empty set.
        InputStream inputStream = null;
        XMLStreamReader xmlStreamReader = null;
        try {
            XMLInputFactory xmlFactory = XMLInputFactory.newInstance();
            // With external entities and DTDs disabled, parsing never resolves anything outside
            // the catalog stream.
            xmlFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            xmlFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            // For relative path "a/b" this reads urlRoot + "/catalog/a/b/catalog.xml".
            final String pathUrl = urlRoot + "/catalog/" + relativePath + "/catalog.xml";
            inputStream = new URL(pathUrl).openStream();
            xmlStreamReader = xmlFactory.createXMLStreamReader(inputStream);
            Set<String> contentSet = new HashSet<>();
            while (xmlStreamReader.hasNext()) {
                if (xmlStreamReader.next() == XMLStreamConstants.START_ELEMENT) {
                    if (xmlStreamReader.getLocalName().equals("dataset")) {
                        String urlPath = getValue("urlPath", xmlStreamReader);
                        // Dataset elements without a urlPath attribute are ignored.
                        if (urlPath != null) {
                            contentSet.add(urlPath);
                        }
                    }
                }
            }
            return contentSet;
        } catch (Exception e) {
            final String message = String.format("An error was thrown when trying to get the content of %s", urlRoot);
            log.error(message);
            log.error(e);
        } finally {
            try {
                if (xmlStreamReader != null) {
                    xmlStreamReader.close();
                }
            } catch (XMLStreamException e) {
                log.error(e);
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                log.error(e);
            }
        }
        return Collections.emptySet();
    }

    /**
     * Matches the attribute by local name, ignoring any prefix. Returns null when the attribute is
     * absent.
     */
    private static String getValue(String valueName, XMLStreamReader xmlStreamReader) {
        for (int i = 0; i < xmlStreamReader.getAttributeCount(); i++) {
            if (xmlStreamReader.getAttributeName(i).getLocalPart().equals(valueName)) {
                return xmlStreamReader.getAttributeValue(i);
            }
        }
        return null;
    }

}

/*
 * Turns a per-basin text table into time-series values that all share one timestamp, read from the
 * third underscore-separated part of the file name. parse runs a line-by-line state machine. A
 * "Basin Id" line sets the location, and up to six following lines give total values. An
 * "Aspect-ID" line gives the qualifiers, the line right after it gives the parameter ids, and
 * every later line gives an area and values per elevation zone. Every value reaches the content
 * handler through setHeaderAndValue, which reuses one header and the file time. The qualifier
 * line's section count is stored and later required on the parameter line and on each zone line.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ModisScaTimeSeriesParser
 * Parses SCA text tables containing, per basin, header lines with total values followed by
 * the area and the parameter values (SFR, SCA, OWA, CLC, NCL) per elevation zone and aspect.
 * The time is taken from the file name.
 */

public class ModisScaTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    private final static Logger logger = LogManager.getLogger();
    private static final String LOCATION_KEY = "Basin Id";
    private static final String QUALIFIER_KEY = "Aspect-ID";

    private static final String AREA_PARAM_ID = "Area";

    /**
     * Set once per parse from the file name; every value of the file gets this same time.
     */
    private long time = Long.MIN_VALUE;

    /**
     * A single header object is shared by all values; setHeaderAndValue overwrites its location,
     * parameter and qualifiers before each hand-over.
     */
    private DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();

    /**
     * Which kind of line was last accepted; it decides how the next line is read.
     */
    private enum LastRead {nothing, location, qualifiers, parameters}

    /**
     * Section count of the last accepted qualifier line. The parameter line and every zone line
     * must have exactly this count, so their columns line up with the qualifiers.
     */
    private int numberOfSectionsLastRead = 0;

    /**
     * Both fields are set at the start of parse; the reader also supplies file name and line
     * number for error messages.
     */
    private LineReader reader = null;
    private TimeSeriesContentHandler contentHandler = null;

    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {

        this.contentHandler = contentHandler;
        this.reader = reader;
        time = parseTimeFromFileName(virtualFileName);

        // Parsing starts in the nothing state, so lines before the first "Basin Id" line are
        // ignored.
        LastRead lastRead = LastRead.nothing;
        String location = null;
        String[] qualifiers = null;
        String[] parameters = null;
        String line;
        // Counts the total-value lines read since the current location line; it is limited to six.
        int headerLineCounter = 0;
        // A "Basin Id" line is checked first in every state, so it also ends a running zone block
        // and starts a new basin.
        while ((line = this.reader.readLine()) != null) {

            //location line, followed by header lines and the qualifier-line (aspect ids)
            if (line.startsWith(LOCATION_KEY)) {
                lastRead = LastRead.location;
                location = getLocation(line);
                if (location == null) {
                    // Without a usable location, every following line is ignored until the next
                    // "Basin Id" line.
                    lastRead = LastRead.nothing;
                }
                // Each basin gets its own six total-value lines.
                headerLineCounter = 0;

            } else if (line.indexOf(QUALIFIER_KEY) > 0 && lastRead == LastRead.location) {
                // The qualifier line is accepted only straight after a location and its total
                // lines. The keyword must occur after position 0.
                lastRead = LastRead.qualifiers;
                qualifiers = getQualifiers(line);
                if (qualifiers == null) {
                    lastRead = LastRead.nothing;
                }

                // after qualifier-line, read line containing parameter-ids
                //note:  this line has the same number of sections (separated with |) as the aspect-line

            } else if (lastRead == LastRead.qualifiers) {
                // The line right after the qualifier line is always taken as the parameter line,
                // whatever it contains.
                lastRead = LastRead.parameters;
                parameters = getParameters(line);
                if (parameters == null) {
                    lastRead = LastRead.nothing;
                }

                //after parameters-header, read all lines with values per elevation zone

            } else if (lastRead == LastRead.parameters) {

                // Zone lines are trimmed, so blank lines and lines of dashes are skipped rather
                // than reported as errors.
                line = line.trim();
                if (line.length() < 1)
                    continue;
                if (line.charAt(0) == '-')  //sometimes a line starts with ----- : ignore it
                    continue;
                parseLevelAndValues(line, location, qualifiers, parameters);

            } else {

                //expect the first 6 lines after the location as 'Total'-values
                if (headerLineCounter < 6 && lastRead == LastRead.location) {
                    // Only lines that reach this branch count, so at most six total lines per
                    // basin are parsed; further lines are dropped silently.
                    headerLineCounter += 1;
                    parseParamValuesFromHeader(line, location);
                }

            }


        }

    }


    /**
     * With the name "scatable_20100326_20100401", the extension-free name splits into three parts,
     * and only the third is parsed as yyyyMMdd.
     */
    private static long parseTimeFromFileName(String fileName) throws IOException {
        long time = Long.MIN_VALUE;
        String name = FileUtils.getNameWithoutExt(fileName);
        String[] parts = TextUtils.split(name, '_');
        // Exactly three parts are required, so a name with more or fewer underscores fails the
        // import.
        if (parts.length != 3 || parts[2].trim().length() < 1)
            throw new IOException("Cannot obtain time from the filename ! Filename '" + name + "' has an unexpected format. It should be like (an example):  scatable_20100326_20100401");

        // GMT is used, so the result is midnight GMT of that day, whatever the local time zone.
        FastDateFormat format = FastDateFormat.getInstance("yyyyMMdd", TimeZoneUtils.GMT, Locale.US, null);

        try {
            time = format.parse(parts[2]).getTime();
        } catch (ParseException e) {
            throw new IOException("Cannot parse time using pattern yyyyMMdd from the filename " + name + ".  Message was " + e.getMessage());
        }

        return time;
    }


    /**
     * Takes the trimmed text between '<' and '>', e.g. "Basin Id 2 <X1>" gives "X1". When no text
     * is found, or it is blank, it logs and returns null.
     */
    private String getLocation(String line) {

        String location = TextUtils.getTextBetween(line, "<",">");
        if (location != null) {
            location = location.trim();
            if (location.length() > 0)
                return location;
        }

        // here: error
        logger.error(reader.getFileAndLineNumber() + ":  keyword 'Basin Id' should be followed by location id and location name  e.g.: Basin Id 2 <BAVOR> ");
        return null;
    }

    /**
     * Splits on '|' and skips the first two sections and the last one. Each non-empty remaining
     * section, trimmed, becomes one qualifier.
     */
    private String[] getQualifiers(String line) {

        String[] sections = TextUtils.split(line, '|');
        if (sections.length < 3) {
            logger.error(reader.getFileAndLineNumber() + ":  line containing Aspect-Id should have at least 'Total' or at least one 'Aspect-ID', e.g. : Elev Zone [m] |  Area [km2] |   Total   |   Aspect-ID   0   |");
            return null;
        }
        // Recorded before the qualifiers are checked, so the count is kept even when null is
        // returned below.
        numberOfSectionsLastRead = sections.length;

        //omit the first 2 and and last section
        ArrayList<String> qualifierList = new ArrayList<String>(sections.length - 2);
        int numberMinus1 = sections.length - 1;
        for (int i = 2; i < numberMinus1; i++) {

            String qualifier = sections[i].trim();
            if (qualifier.length() >= 1) {
                qualifierList.add(qualifier);
            }
        }


        // Null here is not logged; parse still resets to the nothing state.
        if (qualifierList.isEmpty())
            return null;

        //here: ok: prepare qualifier
        String[] qualifiers = new String[qualifierList.size()];
        qualifiers = qualifierList.toArray(qualifiers);

        return qualifiers;
    }


    /**
     * Reads the parameter ids from the same columns as the qualifiers. The first non-empty
     * section, split on spaces, defines the list, and every other non-empty section must repeat it
     * exactly.
     */
    private String[] getParameters(String line) {

        String[] sections = TextUtils.split(line, '|');
        if (sections.length < 3) {
            logger.error(reader.getFileAndLineNumber() + ":  line containing parameters should have the following format (an example) :        |       |  SFR   SCA   OWA   CLC   NCL |  SFR   SCA   OWA   CLC   NCL | ");
            return null;
        }

        //must have same number of sections as last qualifiers section
        if (sections.length != numberOfSectionsLastRead) {
            logger.error(reader.getFileAndLineNumber() + ":  parameter-line should have the same number of sections (separated with |) as the number of sections in the aspect-line. Found=" + sections.length + "  , required=" + numberOfSectionsLastRead);
            return null;
        }


        String[] parameters = null;
        int numberMinus1 = sections.length - 1;
        for (int i = 2; i < numberMinus1; i++) {

            String section = sections[i].trim();
            if (section.length() >= 1) {
                if (parameters == null) {//init
                    parameters = TextUtils.split(section, ' ');
                } else if (!parametersSame(section, parameters)) {
                    logger.error(reader.getFileAndLineNumber() + ":  each section should have the same parameters.  Expected:" + TextUtils.join(parameters, ' ') + "  Found: " + section);
                    return null;  // parameters are not all the same   !!
                }
            }
        }

        // Stays null when all checked sections are empty; parse then resets to the nothing state
        // without a log message.
        return parameters;

    }

    /**
     * True only if the section splits into the same ids in the same order. The comparison is
     * case-sensitive.
     */
    private boolean parametersSame(String line, String[] parameters) {

        String[] prms = TextUtils.split(line, ' ');
        if (prms.length != parameters.length) {
            return false;
        } else {
            for (int i = 0, n = prms.length; i < n; i++) {
                if (!prms[i].equals(parameters[i])) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * A total line must split on ':' into exactly two parts. The left part names the parameter and
     * the right part holds the value, which is stored without a qualifier. For example, "Total
     * snow : 3 pix = 0.7500 km2 = 0.00 % of total area" gives SCA with the text between the last
     * '=' and '%'.
     */
    private void parseParamValuesFromHeader(String line, String location) {

        String ERROR_STRING = ":  header line containing parameters should have the following format (an example):    Total snow     :          3 pix =     0.7500 km2 =   0.00 % of total area";

        String[] sections = TextUtils.split(line, ':');
        if (sections.length != 2) {
            logger.error(reader.getFileAndLineNumber() + ERROR_STRING);
            return;
        }

        String parameter = getParameterFromHeaderLine(sections[0]);
        if (parameter == null)
            return;

        String value = getValueFromHeaderLine(sections[1]);
        if (value == null)
            return;


        setHeaderAndValue(location, parameter, null, value);

    }


    /**
     * Builds a one-element qualifier array, holding null for totals and area. The header must be
     * set before time and value, and applyCurrentFields then commits the value. Values use '.' as
     * the decimal separator.
     */
    private void setHeaderAndValue(String location, String parameter, String qualifier, String value) {

        this.header.setLocationId(location);
        this.header.setParameterId(parameter);

        String[] qualifiers = new String[1];
        qualifiers[0] = qualifier;
        this.header.setQualifierIds(qualifiers);

        contentHandler.setTimeSeriesHeader(header);
        contentHandler.setTime(time);
        contentHandler.setValue('.', value);
        contentHandler.applyCurrentFields();
    }


    /**
     * The zone text is appended to the basin id to form the location, so "X1" with zone "200 -
     * 299" becomes "X1200 - 299". The area goes out first. After that, one value is sent per
     * qualifier and parameter, in qualifier-major order.
     */
    private boolean parseLevelAndValues(String line, String location, String[] qualifiers, String[] parameters) {
        String ERROR_STRING = ":  line containing parameters should have the following format (an example) : 200 -  299    |     1.5000 | 66.7   0.0  33.3   0.0   0.0 | 33.3   0.0  33.3   0.0   0.0 | ";

        String[] sections = TextUtils.split(line, '|');
        if (sections.length < 3) {
            logger.error(reader.getFileAndLineNumber() + ERROR_STRING);
            return false;
        }

        //must have same number of sections as last qualifiers section
        if (sections.length != numberOfSectionsLastRead) {
            logger.error(reader.getFileAndLineNumber() + ":  this line should have the same number of sections (separated with |) as the number of sections in the aspect-line. Found=" + sections.length + "  , required=" + numberOfSectionsLastRead);
            return false;
        }

        String level = sections[0].trim();
        if (level.length() < 1) {
            logger.error(reader.getFileAndLineNumber() + ERROR_STRING);
            return false;
        }

        //location id is the basin location id + elevation level

        location = location + level;

        String areaValue = sections[1].trim();
        if (areaValue.length() < 1) {
            logger.error(reader.getFileAndLineNumber() + ERROR_STRING);
            return false;
        }

        //set parameter id: "Area"
        setHeaderAndValue(location, AREA_PARAM_ID, null, areaValue);

        // set parameters + qualifiers

        String[][] values = parseValues(sections, qualifiers, parameters);
        if (values == null)
            return false;   // if parsing has failed

        for (int i = 0, n = qualifiers.length; i < n; i++) {

            for (int j = 0, k = parameters.length; j < k; j++) {
                setHeaderAndValue(location, parameters[j], qualifiers[i], values[i][j]);
            }

        }

        return true;
    }


    /**
     * Non-empty sections between the area and the last section map, in order, to the qualifiers.
     * Each must split on spaces into as many tokens as there are parameters. For example, "66.7
     * 0.0 33.3 0.0 0.0" with SFR SCA OWA CLC NCL gives SFR=66.7, SCA=0.0, OWA=33.3, CLC=0.0 and
     * NCL=0.0.
     */
    private String[][] parseValues(String[] sections, String[] qualifiers, String[] parameters) {
        String[][] values = new String[qualifiers.length][parameters.length];

        int index = 0;
        int numberMinus1 = sections.length - 1;
        for (int i = 2; i < numberMinus1; i++) {

            String section = sections[i].trim();

            if (section.length() >= 1) {

                if (index >= qualifiers.length) {
                    logger.error(reader.getFileAndLineNumber() + ": more value sections than qualifiers in the aspect-line, required:" + qualifiers.length);
                    return null;
                }

                String[] prms = TextUtils.split(section, ' ');
                if (prms.length != parameters.length) {
                    logger.error(reader.getFileAndLineNumber() + ": incorrect number of values for qualifier " + qualifiers[index] + "  required:" + parameters.length + "found:" + prms.length);
                    return null;
                }

                for (int j = 0, n = prms.length; j < n; j++) {
                    values[index][j] = prms[j];
                }
                index++;
            }
        }
        return values;

    }


    /**
     * Maps a total-line label to a parameter id by case-sensitive substring search. Order matters:
     * "snowfree" is tested before "snow", because "Total snowfree" also contains "snow".
     */
    private String getParameterFromHeaderLine(String line) {

        String prm = null;

        if (line.indexOf("area") > -1) {
            prm = "Area";
        } else if (line.indexOf("snowfree") > -1) {
            prm = "SFR";
        } else if (line.indexOf("snow") > -1) {
            prm = "SCA";
        } else if (line.indexOf("water") > -1) {
            prm = "OWA";
        } else if (line.indexOf("cloud") > -1) {
            prm = "CLC";
        } else if (line.indexOf("unclassif") > -1) {
            prm = "NCL";
        }


        if (prm == null) {
            logger.error(reader.getFileAndLineNumber() + ": unknown parameter ! Expected parameters are: Total area, Total snow, Total snowfree, Total water, Total cloud, Total unclassif");
        }

        return prm;
    }


    /**
     * A line holding '%' gives the text between its last '=' and the '%', which is the percentage.
     * Otherwise it gives the text between "=" and "km2". The result is returned untrimmed, e.g. "
     * 0.00 ".
     */
    private String getValueFromHeaderLine(String line) {

        int pos1 = line.indexOf('%');
        if (pos1 > -1) {
            int pos2 = line.lastIndexOf('=');
            // With no '=' at all, pos2 is -1, so the whole text before '%' is returned. If '='
            // directly precedes or follows '%', null is returned without a log message.
            return (pos2 + 1 < pos1) ? line.substring(pos2 + 1, pos1) : null;
        }

        String value = TextUtils.getTextBetween(line, "=", "km2");

        if (value == null) {
            logger.error(reader.getFileAndLineNumber() + ": cannot parse parameter value from this line ! Values should be specified as follows: 85618 pix = 21404.5000 km2 ,  and:  84633 pix = 21158.2500 km2 =  98.85 % of total area");
        }
        return value;
    }


}

/*
 * Maps a time step length in milliseconds to a time unit name taken from a Castor-unmarshalled
 * time units definition. The file constructor reads the XML into the static timeUnits, then
 * loadTimeUnitsConversions indexes each unit by its millisecond count, as a string, in the static
 * map; the private constructor behind creatFromCastor does the same from an already parsed object.
 * Because timeUnits and map are static, all instances share them, and loading a second definition
 * adds to the first and overwrites matching keys. getEaTimeUnit answers "Unspecified" for a
 * no-argument instance or an unknown length.
 */
package nl.ixvodex.fews.system.plugin.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.TimeUnitComplexType;
import nl.ixvodex.fews.castor.TimeUnitsComplexType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class TimeUnitConverter {

    /**
     * Kept per instance, unlike the shared map, so a no-argument instance answers "Unspecified"
     * even after another instance has filled the map.
     */
    private boolean initialized;
    private static TimeUnitsComplexType timeUnits;

    // Maps the milliseconds of a time unit (as string) to its TimeUnitComplexType
    private static Map map = new HashMap();

    // Single shared unmarshaller for time units files
    public static Unmarshaller unmarshaller = new Unmarshaller(TimeUnitsComplexType.class);


    public TimeUnitConverter(final File timeUnitsFile) throws MarshalException, ValidationException, FileNotFoundException {
        if (timeUnitsFile == null)
            throw new IllegalArgumentException("Argument 'timeUnits' missing");

        if (!timeUnitsFile.exists())
            throw new IllegalArgumentException("Time units file does not exist: " + timeUnitsFile.getAbsolutePath());

        // unmarshal must run first, because loadTimeUnitsConversions reads the static timeUnits
        // that it sets.
        unmarshal(timeUnitsFile);
        loadTimeUnitsConversions();
        initialized = true;
    }

    private TimeUnitConverter(final TimeUnitsComplexType castor) {
        if (castor == null)
            throw new NullPointerException("Argument castor missing");

        timeUnits = castor;
        loadTimeUnitsConversions();
        initialized = true;
    }

    public TimeUnitConverter() {
        initialized = false;
    }

    public String getEaTimeUnit(final long timeInMillis) {
        if (!initialized)
            return "Unspecified"; // TODO perhaps throw exception?

        // Keys are millisecond counts as strings, so for example 3600000 looks up the key
        // "3600000".
        if (map.containsKey(String.valueOf(timeInMillis))) {
            final TimeUnitComplexType timeUnit = (TimeUnitComplexType)map.get(String.valueOf(timeInMillis));
            return timeUnit.getUnit().toString();
        }

        else{
            return "Unspecified";
        }
    }


    private static void unmarshal(final File timeUnitsFile) throws MarshalException, ValidationException, FileNotFoundException {
        final BufferedReader reader = new BufferedReader(new FileReader(timeUnitsFile));
        try {
            final InputSource inputSource = new InputSource(reader);
            timeUnits = (TimeUnitsComplexType) unmarshaller.unmarshal(inputSource);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // nothing more can be done when closing fails
            }
        }
        // Checked after the reader is closed, so the file is released even when the result is
        // null.
        if (timeUnits == null)
            throw new MarshalException("Could not unmarshal unit conversion file: " + timeUnitsFile.getAbsolutePath());
    }

    private static void loadTimeUnitsConversions() {
        for (int i = 0; i < timeUnits.getTimeUnitCount(); i++) {
            // A later unit with the same millisecond count replaces an earlier one.
            map.put(String.valueOf(timeUnits.getTimeUnit(i).getMilliseconds()), timeUnits.getTimeUnit(i));
        }
    }

    public static TimeUnitConverter creatFromCastor(TimeUnitsComplexType castor) {
        return new TimeUnitConverter(castor);
    }
}

package nl.ixvodex.fews.pi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.MapStackComplexType;
import nl.ixvodex.fews.castor.pi.MapStacksComplexType;
import nl.ixvodex.fews.util.timeseries.MapStack;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Reading the config/MapStacks.xml file
 *
 */
public class PiMapStacksReader {

    /**
     * Shared by all instances. The unmarshaller is bound to MapStacksComplexType, so the root
     * element of the file must map to that type.
     */
    public static Unmarshaller unmarshaller = new Unmarshaller(MapStacksComplexType.class);

    private MapStacksComplexType mapstacks;
    private File mapsDir;
    /**
     * Returned by getTimeZone only when the mapstacks file defines no time zone. It is never null,
     * because the setter rejects null.
     */
    private TimeZone defaultTimeZone = DateUtils.GMT;

    /**
     * Create an instance of a PiMapStacksReader ready to read the mapstacks.
     * @param configFile config file object pointing to the mapstacks file
     */
    public PiMapStacksReader(File configFile) throws PiIoException {
        // Without a maps directory, read() passes null on to MapStack.
        this(configFile, null);
    }

    /**
     * Create an instance of a PiMapStacksReader ready to read the mapstacks, and
     * a map dir.
     * @param configFile config file object pointing to the mapstacks file
     * @param mapsDir  location of the map dir (if any)
     */
    public PiMapStacksReader(File configFile, File mapsDir) throws PiIoException {
        if (configFile == null) {
            throw new NullPointerException("Argument configFile missing");
        }
        if (!configFile.exists()) {
            throw new IllegalArgumentException("Config file does not exist: " + configFile.getPath());
        }
        // A maps directory that does not exist is treated as absent, so read() then passes null
        // rather than a missing path.
        if (mapsDir != null) {
            if (!mapsDir.exists())
                mapsDir = null;
        }

        // The file is parsed here, so an unreadable or invalid file fails construction instead of
        // read().
        this.mapstacks = unmarshal(configFile);
        this.mapsDir = mapsDir;
    }

    /**
     * Load and unmarshal castor objects from the main config file
     * @param configFile the main config file
     * @return matching castor objects
     * @throws nl.ixvodex.fews.pi.PiIoException in case of unexpected errors
     */
    private MapStacksComplexType unmarshal(File configFile) throws PiIoException {
        try {
            // FileReader decodes with the platform default charset, not with the encoding declared
            // in the XML.
            InputSource is = new InputSource(new BufferedReader(new FileReader(configFile)));

            Object o = unmarshaller.unmarshal(is);
            if (o == null) {
                throw new PiIoException("Could not unmarshal mapstacks file: " + configFile.getPath());
            }
            return (MapStacksComplexType) o;
        } catch (FileNotFoundException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (MarshalException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new PiIoException(e.getMessage(), e);
        }
    }


    public GeoDatum getGeoDatum() {
        GeoDatum res = GeoDatum.get(mapstacks.getGeoDatum());
        // This check runs only when assertions are enabled. Otherwise the lookup result is
        // returned unchecked.
        assert res != null;
        return res;
    }

    /**
     * Return the time zone defined in the mapstacks file or the default time zone if not available.
     * @return the time zone defined for the mapstacks file (if any) .
     */
    public TimeZone getTimeZone() {
        if (!mapstacks.hasTimeZone()) {
            return defaultTimeZone;
        }
        // The file stores the zone as a number, which TimeZoneUtils turns into a TimeZone.
        return TimeZoneUtils.createTimeZoneFromDouble(mapstacks.getTimeZone());
    }

    /**
     * Set the default time zone for the location to use in case no time zone is specified in the mapstacks file.
     * @param defaultTimeZone time zone to be applied in case the mapstacks file does not define one
     */
    public void setDefaultTimeZone(TimeZone defaultTimeZone) {
        if (defaultTimeZone == null)
            throw new IllegalArgumentException("defaultTimeZone == null");
        this.defaultTimeZone = defaultTimeZone;
    }

    /**
     * Return the time zone that has been set as a default time zone.
     * In case to no default value was set, @DateUtils.GMT is returned.
     * The default is used as the time zone assumed for the location in case this is not specified.
     *
     * @return the default time zone for the location
     * @see DateUtils
     */
    public TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }

    public MapStack[] read() throws PiIoException {
        MapStackComplexType[] castor = mapstacks.getMapStack();
        MapStack[] mapStacks = new MapStack[castor.length];
        // The zone is resolved once, so every map stack in one read shares it.
        TimeZone timeZone = getTimeZone();
        for (int i = 0; i < castor.length; i++) {
			try {
				// The output array keeps the order of the map stacks in the file.
				mapStacks[i] = MapStack.creatFromCastor(castor[i], mapsDir, timeZone);
			} catch (IOException e) {
				throw new PiIoException(e.getMessage());
			}
		}
        return mapStacks;
    }
}

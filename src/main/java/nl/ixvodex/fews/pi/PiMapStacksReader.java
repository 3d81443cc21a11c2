package nl.ixvodex.fews.pi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.FileComplexType;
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
    private MapStack[] stacks = null;
    private int current = -1;
    /**
     * Returned by getTimeZone only when the mapstacks file defines no time zone. It is never null,
     * because the setter rejects null.
     */
    private TimeZone defaultTimeZone = DateUtils.GMT;
    /**
     * Used when the file gives no geo datum; null for a reader made from a file.
     */
    private GeoDatum defaultGeoDatum = null;

    /**
     * Reads the map stacks document from the stream; the grid files named in it are looked up by
     * the caller. defaultTimeZone and defaultGeoDatum apply when the file gives none.
     */
    public PiMapStacksReader(javax.xml.stream.XMLStreamReader reader, String virtualFileName, TimeZone defaultTimeZone, GeoDatum defaultGeoDatum) throws PiIoException {
        if (reader == null) throw new NullPointerException("Argument reader missing");
        try {
            Object o = new Unmarshaller(MapStacksComplexType.class).unmarshal(reader);
            if (o == null) throw new PiIoException("Could not unmarshal mapstacks file: " + virtualFileName);
            this.mapstacks = (MapStacksComplexType) o;
        } catch (MarshalException e) {
            throw new PiIoException(virtualFileName + ": " + e.getMessage(), e);
        } catch (ValidationException e) {
            throw new PiIoException(virtualFileName + ": " + e.getMessage(), e);
        }
        this.mapsDir = null;
        if (defaultTimeZone != null) setDefaultTimeZone(defaultTimeZone);
        this.defaultGeoDatum = defaultGeoDatum;
    }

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
        try (BufferedReader fileReader = new BufferedReader(new FileReader(configFile))) {
            // FileReader decodes with the platform default charset, not with the encoding declared
            // in the XML.
            InputSource is = new InputSource(fileReader);

            Object o = unmarshaller.unmarshal(is);
            if (o == null) {
                throw new PiIoException("Could not unmarshal mapstacks file: " + configFile.getPath());
            }
            return (MapStacksComplexType) o;
        } catch (FileNotFoundException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (IOException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (MarshalException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new PiIoException(e.getMessage(), e);
        }
    }


    public GeoDatum getGeoDatum() {
        if (mapstacks.getGeoDatum() == null && defaultGeoDatum != null) return defaultGeoDatum;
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
        if (mapstacks.getTimeZoneChoice() == null || !mapstacks.getTimeZoneChoice().hasTimeZone()) {
            return defaultTimeZone;
        }
        // The file stores the zone as a number, which TimeZoneUtils turns into a TimeZone.
        return TimeZoneUtils.createTimeZoneFromDouble(mapstacks.getTimeZoneChoice().getTimeZone());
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

    /**
     * Steps to the next map stack of the file; getTimes and getFileName then describe that one.
     * False (and no step) when the file holds no more map stacks.
     */
    public boolean next() throws PiIoException {
        if (stacks == null) stacks = read();
        if (current + 1 >= stacks.length) return false;
        current++;
        return true;
    }

    public String getLocationId() {
        return mapstacks.getMapStack()[current].getLocationId();
    }

    public String getParameterId() {
        return mapstacks.getMapStack()[current].getParameterId();
    }

    public String getComment() {
        return mapstacks.getMapStack()[current].getComment();
    }

    public nl.ixvodex.util.timeseries.TimeStep getTimeStep() {
        return stacks[current].getTimeStep();
    }

    /**
     * The kind of grid files of the current map stack.
     */
    public PiGridFileType getFormatType() {
        FileComplexType file = stacks[current].getFileType();
        if (file.getAscii() != null) return PiGridFileType.ASCII;
        if (file.getPcrgrid() != null) return PiGridFileType.PCRGRID;
        return PiGridFileType.USGS;
    }

    /**
     * The header file named for USGS (BIL) grids, null for the other kinds or when none is named.
     */
    public String getHeaderFileName() {
        FileComplexType file = stacks[current].getFileType();
        return file.getUsgs() == null ? null : file.getUsgs().getHeader();
    }

    public long[] getTimes() throws IOException {
        MapStack mapStack = stacks[current];
        return mapStack.getTimes(mapStack.getHeader());
    }

    /**
     * @return the file name pattern of the current map stack, '?' characters stand for the number of each time
     */
    public String getFileName() {
        FileComplexType file = stacks[current].getFileType();
        if (file.getAscii() != null) return file.getAscii().getFile();
        if (file.getPcrgrid() != null) return file.getPcrgrid().getFile();
        return file.getUsgs().getFile();
    }

    public void close() {
        stacks = null;
        current = -1;
    }
}

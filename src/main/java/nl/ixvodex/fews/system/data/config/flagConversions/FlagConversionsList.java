/*
 * Holds the flag conversions of a region, one per descriptor, in the order given, and builds them
 * from config files. Parsed conversions are cached per ConfigFile in a static map shared by every
 * list, so a file already cached is not unmarshalled again and yields the same FlagConversions
 * object. Equality and the hash code come from the held conversions in order.
 */
package nl.ixvodex.fews.system.data.config.flagConversions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.FlagConversionsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptors;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public final class FlagConversionsList {

    public static final FlagConversionsList NONE = new FlagConversionsList();
    /**
     * Entries are added but never removed here. A cached FlagConversions keeps the descriptor it
     * was first created with.
     */
    private static final Map<ConfigFile, FlagConversions> cachedFlagConverters = new HashMap<ConfigFile ,FlagConversions>();

    private final Map<FlagConversionsDescriptor, FlagConversions> map;

    public static FlagConversionsList createFromConfigFiles(ConfigFileSelection<FlagConversionsDescriptor> configFiles, FlagConversionsDescriptors descriptors)
            throws ValidationException, MarshalException, IOException, DataStoreException {

        // The array is filled in the descriptors' iteration order, and that order becomes the list
        // order.
        FlagConversions[] flagConvertersList = new FlagConversions[descriptors.size()];
        int i=0;
        for (FlagConversionsDescriptor descriptor : descriptors) {
            ConfigFile configFile = configFiles.get(descriptor);
            if (configFile == null) {
                // Every descriptor must resolve to a config file. A single missing one fails the
                // whole list.
                throw new IOException("Flag conversion descriptor is not a valid FlagConversion file: " + descriptor.getId());
            }

            FlagConversions flagConverters = createFromConfigFile(configFile, descriptor);
            flagConvertersList[i++] = flagConverters;
        }
        // If two descriptors resolve to the same ConfigFile, the cache returns one object for
        // both, carrying the first descriptor. The constructor then sees that descriptor twice and
        // throws IllegalArgumentException.
        return new FlagConversionsList(flagConvertersList);
    }

    public static FlagConversions createFromConfigFile(ConfigFile configFile, FlagConversionsDescriptor descriptor) throws DataStoreException {
        FlagConversions flagConverters = cachedFlagConverters.get(configFile);
        // On a cache hit, the descriptor passed in is ignored and the earlier object is returned
        // as is.
        if (flagConverters == null) {
            FlagConversionsComplexType flagConversionsComplexType = configFile.unmarshal(FlagConversionsComplexType.class);
            flagConverters = new FlagConversions(descriptor, flagConversionsComplexType);
            cachedFlagConverters.put(configFile, flagConverters);
        }
        return flagConverters;
    }

    /**
     * A value of 0 means the hash code has not been computed yet.
     */
    private transient int cachedHashCode;

    /**
     * Used only for NONE, the empty list.
     */
    private FlagConversionsList() {
        this.map = new HashMap<FlagConversionsDescriptor, FlagConversions>(0);
    }

    public FlagConversionsList(FlagConversions[] flagConvertersList) {
        if (flagConvertersList == null) throw new NullPointerException("argument flagConvertersList");
        // LinkedHashMap keeps the array order, and equals(FlagConversionsList) compares values in
        // that order.
        this.map = new LinkedHashMap<FlagConversionsDescriptor, FlagConversions>(flagConvertersList.length);
        for (int i = 0; i < flagConvertersList.length; i++) {
            FlagConversions flagConverters = flagConvertersList[i];
            // A null element fails here with NullPointerException when getDescriptor is called.
            FlagConversions previous = map.put(flagConverters.getDescriptor(), flagConverters);
            if (previous != null) {
                throw new IllegalArgumentException("Duplicate id map descriptor found in argument id maps");
            }
        }
    }

    public FlagConversions get(FlagConversionsDescriptor descriptor) {
        if (descriptor == null) throw new NullPointerException("argument descriptor");
        return map.get(descriptor);
    }

    public Iterator<FlagConversions> iterator() {
        return map.values().iterator();
    }

    public int size() {
        return map.size();
    }

    public boolean contains(FlagConversionsDescriptor descriptor) {
        if (descriptor == null) throw new NullPointerException("argument descriptor");
        return map.containsKey(descriptor);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Unequal hash codes reject a non-equal object cheaply, before the class check and the
        // element comparison.
        if (hashCode() != o.hashCode()) return false;
        if (FlagConversionsList.class != o.getClass()) return false;
        return equals((FlagConversionsList) o);
    }

    public boolean equals(FlagConversionsList o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        // FlagConversions does not override equals, so two lists are equal only if they hold the
        // same instances in the same order.
        return new ArrayList<FlagConversions>(map.values()).equals(new ArrayList<FlagConversions>(o.map.values()));
    }

    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;
        // When the map hash is 0, 0 is stored back, so the hash is recomputed on each call and 1
        // is returned. For NONE's empty map, every call therefore returns 1.
        h = map.hashCode();
        cachedHashCode = h;
        return (h != 0) ? h : 1;
    }
}

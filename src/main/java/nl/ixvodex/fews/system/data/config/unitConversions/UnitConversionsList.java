/*
 * Holds the unit conversions sets of a region keyed by descriptor, in the order given, and builds
 * them from config files. createFromConfigFiles resolves each descriptor to its config file and
 * goes through createFromConfigFile. That method unmarshals a file once and then serves the
 * UnitConversions from a static cache keyed by that file. After construction the list does not
 * change; equality compares the descriptor maps, and the hash code is computed once and cached.
 */
package nl.ixvodex.fews.system.data.config.unitConversions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.UnitConversionsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptors;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public final class UnitConversionsList {

    /**
     * Shared empty list; its cached hash becomes 1 because an empty map hashes to 0.
     */
    public static final UnitConversionsList NONE = new UnitConversionsList();



    public static UnitConversionsList createFromConfigFiles(ConfigFileSelection<UnitConversionsDescriptor> configFiles, UnitConversionsDescriptors descriptors)
            throws ValidationException, MarshalException, IOException, DataStoreException {

        // One slot per descriptor; a descriptor whose config file is missing ends the build with
        // an IOException naming its id.
        final UnitConversions[] unitConvertersList = new UnitConversions[descriptors.size()];
        int index = 0;
        for (Iterator iterator = descriptors.iterator(); iterator.hasNext();) {
            final UnitConversionsDescriptor descriptor = (UnitConversionsDescriptor) iterator.next();
            final ConfigFile configFile = configFiles.get(descriptor);
            if (configFile == null) throw new IOException("Unit conversion descriptor is not a valid UnitConversion file: " + descriptor.getId());
            final UnitConversions unitConverters = createFromConfigFile(configFile, descriptor);
            unitConvertersList[index++] = unitConverters;
        }
        return new UnitConversionsList(unitConvertersList);
    }
    /**
     * Static and keyed by ConfigFile; nothing here removes entries, so repeated requests for one
     * file share a single UnitConversions.
     */
    private static final Map cachedUnitConverters = new HashMap();

    public static UnitConversions createFromConfigFile(ConfigFile configFile, UnitConversionsDescriptor descriptor) throws DataStoreException {
        // On a hit the descriptor argument is ignored, so the object keeps the descriptor of the
        // first call for that file.
        UnitConversions unitConverters = (UnitConversions)cachedUnitConverters.get(configFile);
        if (unitConverters == null) {
            final UnitConversionsComplexType unitConversionsComplexType = configFile.unmarshal(UnitConversionsComplexType.class);
            unitConverters = new UnitConversions(descriptor, unitConversionsComplexType);
            cachedUnitConverters.put(configFile, unitConverters);
        }
        return unitConverters;
    }

    /**
     * LinkedHashMap from descriptor to UnitConversions; iteration follows the constructor's array
     * order.
     */
    private final Map map;
    /**
     * Zero marks a hash that is not yet computed; hashCode never stores it.
     */
    private transient int cachedHashCode = 0;


    @SuppressWarnings({"ConstantConditions"})
    private UnitConversionsList() {
        this.map = new LinkedHashMap(0);
    }

    public UnitConversionsList(UnitConversions[] unitConvertersList) {
        if (unitConvertersList == null) throw new NullPointerException("argument unitConvertersList");
        this.map = new LinkedHashMap(unitConvertersList.length);
        for (int index = 0; index < unitConvertersList.length; index++) {
            final UnitConversions unitConverters = unitConvertersList[index];
            // Keyed by each element's own descriptor; an equal descriptor appearing twice throws
            // IllegalArgumentException, and a null element throws NullPointerException at
            // getDescriptor.
            final Object previous = map.put(unitConverters.getDescriptor(), unitConverters);
            if (previous != null) throw new IllegalArgumentException("Duplicate id map descriptor found in argument id maps");
        }
    }

    public UnitConversions get(UnitConversionsDescriptor descriptor) {
        if (descriptor == null) throw new NullPointerException("argument descriptor");
        return (UnitConversions) map.get(descriptor);
    }

    public Iterator iterator() {
        return map.values().iterator();
    }

    public int size() {
        return map.size();
    }

    public boolean contains(UnitConversionsDescriptor descriptor) {
        if (descriptor == null) throw new NullPointerException("argument descriptor");
        return map.containsKey(descriptor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Unequal cached hashes reject quickly before the class check and the map comparison.
        if (this.hashCode() != o.hashCode()) return false;
        if (UnitConversionsList.class != o.getClass()) return false;
        return this.equals((UnitConversionsList) o);
    }

    @SuppressWarnings({"RedundantIfStatement"})
    public boolean equals(UnitConversionsList o) {
        if (this == o) return true;
        if (o == null) return false;
        if (this.hashCode() != o.hashCode()) return false;

        if (!map.equals(o.map)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;

        h = this.map.hashCode();

        // Remapping a zero map hash to 1 keeps the cache usable for maps, such as the empty one,
        // that hash to 0.
        if (h == 0) h = 1;

        cachedHashCode = h;
        return h;
    }


}

/*
 * Reads the region's single value attribute maps config file and keeps each map under its id for
 * getValueAttributeMap. create returns NONE when the file is absent or fails to unmarshal.
 * Otherwise it fills a fresh instance through addMap before returning it, and the instance is not
 * changed afterwards.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ValueAttributeMapComplexType;
import nl.ixvodex.fews.castor.ValueAttributeMapsComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class ValueAttributeMaps implements None {
    private static final Logger log = LogManager.getLogger();

    public static final ValueAttributeMaps NONE = new ValueAttributeMaps();
    /**
     * Filled only while create runs; NONE keeps it empty.
     */
    private final Map<String, ValueAttributeMap> maps = new HashMap<>();

    @NoneConstructor(ReferencesOtherNones.NO)
    private ValueAttributeMaps() {
    }

    static ValueAttributeMaps create(final ConfigFileSelection<Type.Regions> configFiles) {
        Arguments.require.notNull(configFiles);
        final ConfigFile configFile = configFiles.get(RegionConfigType.VALUE_ATTRIBUTE_MAPS);
        if(configFile == null) return NONE;

        final ValueAttributeMapsComplexType valueAttributeMapsXml;
        try {
            valueAttributeMapsXml = configFile.unmarshal(ValueAttributeMapsComplexType.class);
        } catch (Exception e) {
            // The error is logged and the region continues with no value attribute maps instead of
            // failing.
            log.error(e);
            return NONE;
        }
        final ValueAttributeMaps map = new ValueAttributeMaps();
        for (int i = 0; i < valueAttributeMapsXml.getValueAttributeMapCount(); i++)
            map.addMap(valueAttributeMapsXml.getValueAttributeMap(i));
        return map;
    }

    private void addMap(ValueAttributeMapComplexType valueAttributeMapXml) {
        final ValueAttributeMap map = new ValueAttributeMap(valueAttributeMapXml);
        // HashMap.put replaces an earlier map with the same id, so the last one in the file wins.
        maps.put(valueAttributeMapXml.getId(), map);
    }

    /**
     * Null for an id without a map, which includes every id on NONE.
     */
    @Nullable
    public ValueAttributeMap getValueAttributeMap(final String mapId) {
        return maps.get(mapId);
    }

    private int size() {
        return maps.size();
    }

    public String toString() {
        if (this == NONE) return "NONE";
        return String.format("size=%d", size());
    }

    @Override public boolean isNone() {
        return this == NONE;
    }
}

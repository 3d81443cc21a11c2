/*
 * An immutable collection of ArchiveDataSetType entries indexed by metadata type and by display
 * name. It is built either from every MetaDataType constant with its localized name or from a
 * given set of types. NONE is an empty instance recognized by identity. Lookup methods return null
 * on a miss, and the filtering accessors split the entries into base types and simulated subtypes.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper.MetaDataType;
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.None;

public final class ArchiveDataSetsTypes implements None {
    /**
     * Empty sentinel: size is 0 and getAll returns an empty array.
     */
    public static final ArchiveDataSetsTypes NONE = new ArchiveDataSetsTypes();

    private final Map<MetaDataType, ArchiveDataSetType> map;
    private final Map<String, ArchiveDataSetType> mapByName;

    private ArchiveDataSetsTypes() {
        map = new EnumMap<>(MetaDataType.class);
        mapByName = new HashMap<>(0);
    }

    private ArchiveDataSetsTypes(List<ArchiveDataSetType> list) {
        // Linked maps preserve list order for getAll and the filtered arrays. A duplicate metadata
        // type or name keeps the later entry but leaves its first position, so size can be smaller
        // than the list.
        map = new LinkedHashMap<>(list.size());
        mapByName = new LinkedHashMap<>(list.size());
        for (ArchiveDataSetType type : list) {
            map.put(type.getMetaDataType(), type);
            mapByName.put(type.getName(), type);
        }
    }

    public static ArchiveDataSetsTypes createFromMetaDataTypes() {
        List<ArchiveDataSetType> list = new ArrayList<>();
        // One entry per enum constant, in declaration order.
        for (MetaDataType metaDataType : MetaDataType.values()) {
            String message = getMessage(metaDataType);
            list.add(new ArchiveDataSetType(metaDataType, message));
        }
        return new ArchiveDataSetsTypes(list);
    }

    /**
     * Entry order follows whatever order CollectionUtils.toList yields for the set.
     */
    public static ArchiveDataSetsTypes createFromSet(Set<ArchiveDataSetType> set) {
        List<ArchiveDataSetType> list = CollectionUtils.toList(set);
        return new ArchiveDataSetsTypes(list);
    }

    public int size() {
        return map.size();
    }

    public boolean contains(MetaDataType metaDataType) {
        // A key mapped to no entry and an absent key both give false.
        return map.get(metaDataType) != null;
    }

    public static String getName(MetaDataType metaDataType) {
        return getMessage(metaDataType);
    }

    /**
     * Maps each metadata type to its localized display name. A constant without a case here
     * throws, so createFromMetaDataTypes fails once a new MetaDataType is added until this switch
     * is extended.
     */
    private static String getMessage(MetaDataType metaDataType) {
        final String name;
        switch (metaDataType) {
            case forecasterNotes:
                name = Messages.get("DataSet.messages");
                break;
            case ratingcurves:
                name = Messages.get("DataSet.ratingCurves");
                break;
            case observed:
                name = Messages.get("DataSet.observed");
                break;
            case simulated:
                name = Messages.get("DataSet.simulated");
                break;
            case reports:
                name = Messages.get("DataSet.reports");
                break;
            case modifiers:
                name = Messages.get("DataSet.modifiers");
                break;
            case simulated_time_series:
                name = Messages.get("DataSet.simulatedTimeSeries");
                break;
            case states:
                name = Messages.get("DataSet.states");
                break;
            case externalForecast:
                name = Messages.get("DataSet.externalforecast");
                break;
            case config:
                name = Messages.get("DataSet.config");
                break;
            case snapshot:
                name = Messages.get("DataSet.snapshot");
                break;
            case products:
                name = Messages.get("DataSet.products");
                break;
            case log_messages:
                name = Messages.get("DataSet.logMessages");
                break;
            default:
                throw new RuntimeException("Add type " + metaDataType);
        }
        return name;
    }

    public ArchiveDataSetType getByName(String name) {
        // Null or empty names are checked before the lookup. An unknown name returns null.
        Arguments.require.notNullAndNotEmpty(name);
        return mapByName.get(name);
    }

    public ArchiveDataSetType[] getAll() {
        return ArchiveDataSetType.clasz.newArrayFrom(map.values());
    }

    public ArchiveDataSetType[] getSimulatedSubTypes() {
        // Together with getBaseTypes, this partitions the entries, since the two predicates are
        // complements.
        return ArchiveDataSetType.clasz.newArrayFromWhere(map.values(),
                ArchiveDataSetType::isSimulatedSubType);
    }

    public ArchiveDataSetType[] getBaseTypes() {
        return ArchiveDataSetType.clasz.newArrayFromWhere(map.values(),
                ArchiveDataSetType::isBaseType);
    }

    public boolean isNone() {
        return this == NONE;
    }
}

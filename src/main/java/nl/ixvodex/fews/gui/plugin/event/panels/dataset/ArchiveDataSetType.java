/*
 * A selectable data set category that pairs a metadata type with its display name. The shared NONE
 * instance has neither. Predicates split the types into simulated subtypes and base types, where
 * the simulated base type itself counts as a base type.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper.MetaDataType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;

import static nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper.isSimulated;

public class ArchiveDataSetType implements None {
    public final static Clasz<ArchiveDataSetType> clasz = Clasz.get(ArchiveDataSetType.class);
    /**
     * Sentinel recognized by isNone through identity. Its name and type are null, so toString
     * returns null.
     */
    public static final ArchiveDataSetType NONE = new ArchiveDataSetType();

    private final MetaDataType metaDataType;
    private final String name;

    ArchiveDataSetType() {
        metaDataType = null;
        name = null;
    }

    ArchiveDataSetType(MetaDataType metaDataType, String name) {
        this.metaDataType = metaDataType;
        this.name = name;
    }

    @Override
    public String toString() {
        // The display name is what combo boxes and lists render for this type.
        return name;
    }

    public String getName() {
        return name;
    }

    public MetaDataType getMetaDataType() {
        return metaDataType;
    }

    /**
     * True for types in the simulated family other than the simulated type itself.
     */
    public boolean isSimulatedSubType() {
        return isSimulated(metaDataType) && metaDataType != MetaDataType.simulated;
    }

    public boolean isSimulatedBaseType() {
        return metaDataType == MetaDataType.simulated;
    }

    /**
     * Exact complement of isSimulatedSubType: non-simulated types plus the simulated base.
     */
    public boolean isBaseType() {
        return !isSimulated(metaDataType) || metaDataType == MetaDataType.simulated;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}

/*
 * Describes one flag source column: its id, short name, storage key byte, description, tool tip,
 * edit and visibility switches, optional background colour, and its position in the owning
 * FlagSourceColumns. createFromCastor turns one parsed configuration element into an instance and
 * fills in defaults for the description and background colour. The caller supplies the index.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.awt.Color;

import nl.ixvodex.fews.castor.FlagSourceColumnComplexType;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

import org.exolab.castor.xml.ValidationException;

public final class FlagSourceColumn extends Entry implements Identifiable, MemorySizeProvider {
    public static final Clasz<FlagSourceColumn> clasz = Clasz.get(FlagSourceColumn.class);
    /**
     * Placeholder with a null id and short name, index -1 and storage key -1. FlagSourceColumns
     * uses it when no time-of-validity column is configured or the named one is unknown.
     */
    public static final FlagSourceColumn NONE = new FlagSourceColumn();

    private final String id;
    private final String shortName;
    private final int index;
    /**
     * Stored as a signed byte. FlagSourceColumns requires keys to be unique and compares them as
     * ints.
     */
    private final byte storageKey;
    private final String description;
    private final String toolTip;
    private final boolean editable;
    private final boolean alwaysVisible;
    private final Color backgroundColor;

    private FlagSourceColumn() {
        super(0);
        id = null;
        shortName = null;
        index = -1;
        storageKey = -1;
        description = "";
        toolTip = null;
        editable = false;
        alwaysVisible = false;
        backgroundColor = null;
    }

    private FlagSourceColumn(String id, String shortName, int index, byte flagStorageKey, String description,
                             String toolTip, boolean editable, boolean alwaysVisible, Color backgroundColor) {
        // The id must be non-null because it is hashed here. The asserts below run only when
        // assertions are enabled.
        super(hash(id));
        assert id != null;
        assert shortName != null;
        assert description != null;
        this.id = id;
        this.shortName = shortName;
        this.index = index;
        this.storageKey = flagStorageKey;
        this.description = description;
        this.toolTip = toolTip;
        this.editable = editable;
        this.alwaysVisible = alwaysVisible;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public String getId() {
        return id;
    }

    public byte getStorageKey() {
        return storageKey;
    }

    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return description;
    }

    public String getShortName() {
        return shortName;
    }

    public String getToolTip() {
        return toolTip;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isAlwaysVisible() {
        return alwaysVisible;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public static FlagSourceColumn createFromCastor(FlagSourceColumnComplexType castorType, int index) throws ValidationException {
        final String id = TextUtils.intern(castorType.getId());
        assert id != null;
        final String shortName = TextUtils.intern(castorType.getShortName(), id);
        final String description = TextUtils.defaultIfNull(castorType.getDescription(), "");
        // The colour stays null when none is configured. Only a value that is present is
        // converted.
        final Color backgroundColor = castorType.getBackgroundColor() == null ? null : DataStoreCastorUtils.createColorFromCastor(castorType.getBackgroundColor());
        // The caller passes as the index the number of columns accepted so far.
        return new FlagSourceColumn(id, shortName, index, castorType.getStorageKey(), description, castorType.getToolTip(), castorType.getEditable(), castorType.getAlwaysVisible(), backgroundColor);
    }

    @Override
    public long getMemorySize() {
        if (this == NONE) return 0;
        // Counts the object itself plus its id and short name strings.
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(id) + MemorySizeUtils.sizeOf(shortName);
    }

    @Override
    public String toString() {
        // NONE has a null id, so it prints a fixed text instead.
        if (this == NONE) return "none";
        return id;
    }
}

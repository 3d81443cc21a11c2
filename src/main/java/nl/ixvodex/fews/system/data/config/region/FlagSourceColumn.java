/*
 * FlagSourceColumn is an immutable description of one flag source column: its id, display texts,
 * storage key, position, edit and visibility settings and optional background colour. Instances
 * come either from parsed configuration via createFromCastor, whose caller supplies the position,
 * or from the nested Builder. The Builder's newIndex and addToCollection hooks let a subclass
 * choose the position and register the built column. The hash passed to Entry is computed from the
 * id. NONE stands for the absent column, with index -1, storage key -1 and a null id.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.awt.Color;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.FlagSourceColumnComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

/**
 * Represents one flag source column as specified in the FlagSourceColumns.xml. A
 * flag source column can be edited and can have additional information like
 * description, tool tip and background color. It is always/permanently visible
 * or may be hidden or shown on demand.
 */
@Immutable
public final class FlagSourceColumn extends Entry<FlagSourceColumn> implements Identifiable, MemorySizeProvider, None {
    public static final Clasz<FlagSourceColumn> clasz = Clasz.get(FlagSourceColumn.class);

    public static final FlagSourceColumn NONE = new FlagSourceColumn();

    // Supplied parameters
    private final @NullForNone String id;
    private final @Nullable String shortName;
    /**
     * Position within the owning collection; FlagSourceColumns places each configured column in
     * its array at this index.
     */
    private final int index;
    private final byte storageKey;
    private final String description;
    private final @Nullable String toolTip;
    private final boolean editable;
    private final boolean alwaysVisible;
    private final @Nullable Color backgroundColor;

    @NoneConstructor(ReferencesOtherNones.YES)
    private FlagSourceColumn() {
        // NONE has no id to hash, so a fixed hash of 0 is used.
        super(0);

        // Supplied parameters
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

    private FlagSourceColumn(final String id, final String shortName, final int index, final byte storageKey, final String description,
                             final @Nullable String toolTip, final boolean editable, final boolean alwaysVisible, final @Nullable Color backgroundColor) {
        super(hash(id));
        // Supplied parameters
        this.id = id;
        this.shortName = shortName;
        this.index = index;
        this.storageKey = storageKey;
        this.description = description;
        this.toolTip = toolTip;
        this.editable = editable;
        this.alwaysVisible = alwaysVisible;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Collects column settings; build checks that an id was set and passes the new column through
     * addToCollection. The constructor is package-private, so only code in this package can create
     * or subclass a builder.
     */
    public static class Builder {
        private String id;
        private String shortName;
        private byte storageKey;
        private String description;
        private String toolTip;
        private boolean editable;
        private boolean alwaysVisible;
        private Color backgroundColor;

        Builder() {
            id = null;
            // Unlike NONE, a built column defaults to storage key 0, not -1.
            storageKey = 0;
            description = "";
            shortName = null;
            toolTip = null;
            editable = false;
            alwaysVisible = false;
            backgroundColor = null;
        }

        public final Builder setId(final String id) {
            Arguments.require.notNullAndNotEmpty(id);
            this.id = id;
            return this;
        }

        public final Builder setStorageKey(final byte storageKey) {
            this.storageKey = storageKey;
            return this;
        }

        public final Builder setDescription(final String description) {
            this.description = description;
            return this;
        }

        public final Builder setShortName(final String shortName) {
            Arguments.require.notNullAndNotEmpty(shortName);
            this.shortName = shortName;
            return this;
        }

        public final Builder setToolTip(final String toolTip) {
            this.toolTip = toolTip;
            return this;
        }

        public final Builder setEditable(final boolean editable) {
            this.editable = editable;
            return this;
        }

        public final Builder setAlwaysVisible(final boolean alwaysVisible) {
            this.alwaysVisible = alwaysVisible;
            return this;
        }

        public final Builder setBackgroundColor(final Color backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Default hook: a plain builder gives the column index -1, the same as NONE; a subclass
         * can return the next free position instead.
         */
        int newIndex() {
            return -1;
        }

        /**
         * Default hook returns the column without registering it anywhere; build returns whatever
         * this method returns, so a subclass may add the column to a collection here.
         */
        FlagSourceColumn addToCollection(final FlagSourceColumn column) {
            return column;
        }

        public final FlagSourceColumn build() {
            // Building without a prior setId call fails here, before any column is created.
            ExceptionUtils.illegalStateWhen(id == null);

            // A missing short name falls back to the id, so getShortName is non-null for built
            // columns.
            return addToCollection(new FlagSourceColumn(id, TextUtils.defaultIfNull(shortName, id), newIndex(), storageKey, description,
                    toolTip, editable, alwaysVisible, backgroundColor));
        }
    }

    /**
     * Returns the id.
     */
    public @NullForNone String getId() {
        return id;
    }

    /**
     * Returns the storageKey.
     */
    public byte getStorageKey() {
        return storageKey;
    }

    /**
     * Returns the position of this column.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Returns the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the shortName.
     */
    public @Nullable String getShortName() {
        return shortName;
    }

    /**
     * Returns the toolTip.
     */
    public @Nullable String getToolTip() {
        return toolTip;
    }

    /**
     * Returns the editable.
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Returns the alwaysVisible.
     */
    public boolean isAlwaysVisible() {
        return alwaysVisible;
    }

    /**
     * Returns the backgroundColor.
     */
    public @Nullable Color getBackgroundColor() {
        return backgroundColor;
    }

    public static FlagSourceColumn createFromCastor(final FlagSourceColumnComplexType flagSourceColumnComplexType,
                                                    final int index, final ConfigFile file) throws Exception {
        final String id = TextUtils.intern(flagSourceColumnComplexType.getId());
        assert id != null;
        final String shortName = TextUtils.intern(flagSourceColumnComplexType.getShortName(), id);
        // A missing description becomes the empty string, the same default the builder uses.
        final String description = TextUtils.defaultIfNull(flagSourceColumnComplexType.getDescription(), "");
        // The colour is converted only when the configuration gives one; otherwise the column has
        // no background colour.
        final Color backgroundColor = flagSourceColumnComplexType.getBackgroundColor() == null ? null
                : CastorUtils.createColorFromCastor(flagSourceColumnComplexType.getBackgroundColor(), file);

        // Storage key, tool tip and the editable and always-visible flags are taken as parsed;
        // duplicate ids and storage keys are checked by FlagSourceColumns.create, not here.
        return new FlagSourceColumn(id, shortName, index, flagSourceColumnComplexType.getStorageKey(), description,
                flagSourceColumnComplexType.getToolTip(), flagSourceColumnComplexType.getEditable(),
                flagSourceColumnComplexType.getAlwaysVisible(), backgroundColor);
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;

        // Add supplied parameters
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(id)
                + MemorySizeUtils.sizeOf(shortName);
    }

    @Override
    public String toString() {
        // NONE prints "none"; any other column prints its id.
        if (this == NONE) return "none";
        assert id != null;
        return id;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}

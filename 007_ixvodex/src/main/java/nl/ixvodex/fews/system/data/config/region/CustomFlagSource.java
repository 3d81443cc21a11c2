/*
 * Holds one custom flag source: an id, a display name, its position in the owning
 * CustomFlagSources and the byte it is stored as. CustomFlagSources puts each instance in its
 * array at getIndex and in a 256-slot table at its unsigned byte. Two sources are equal when their
 * ids are equal, but they are ordered by byte value.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

public final class CustomFlagSource extends Entry implements Comparable<CustomFlagSource>, Identifiable, MemorySizeProvider {
    public static final Clasz<CustomFlagSource> clasz = Clasz.get(CustomFlagSource.class);
    /**
     * Placeholder with index -1 and byte 0. The private constructor builds it and skips the id
     * hash and the byte assertion. Byte 0 lies outside the custom range.
     */
    public static final CustomFlagSource NONE = new CustomFlagSource();

    private final String id;
    private final String name;
    private final int index;
    private final byte byteFlag;

    private CustomFlagSource() {
        super(0);
        id = "none";
        index = -1;
        name = "none";
        byteFlag = 0;
    }

    CustomFlagSource(String id, String name, int index, byte byteFlag) {
        super(hash(id));
        assert CustomFlagSources.isCustomFlagSource(byteFlag);
        assert id != null;
        assert name != null;
        this.id = id;
        this.name = name;
        this.index = index;
        this.byteFlag = byteFlag;
    }

    CustomFlagSource(Builder builder, int index) {
        this(builder.id, TextUtils.defaultIfNull(builder.name, builder.id), index, builder.flagSourceByte);
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        return name;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public byte toByte() {
        return byteFlag;
    }

    /**
     * Masks off sign extension. A stored flag of 200 is the byte -56, and -56 & 0xFF gives 200
     * back.
     */
    public int toUnsignedByte() {
        return byteFlag & 0xFF;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomFlagSource)) return false;

        final CustomFlagSource that = (CustomFlagSource) o;
        return TextUtils.equals(id, that.id);
    }

    @Override
    public int compareTo(CustomFlagSource o) {
        // Orders by unsigned value, so flag 100 sorts before flag 200 even though 200 is held as
        // the negative byte -56.
        return Integer.compare(toUnsignedByte(), o.toUnsignedByte());
    }

    @Override
    public long getMemorySize() {
        if (this == NONE) return 0;
        long memorySize = clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(id);
        // Compares references. When the name is the same String object as the id, its size is
        // counted once, not twice.
        if (id != name) memorySize += MemorySizeUtils.sizeOf(name);
        return memorySize;
    }
}

/*
 * Represents one custom flag source: an id, a display name, an ordinal index and the flag byte it
 * is encoded as. The Builder collects the values, and build hands it to a factory function
 * supplied when the builder is created. The Builder-and-ordinal constructor validates a builder,
 * defaults the name to the id and uses the ordinal as the index. Equality is by id alone, while
 * ordering is by the unsigned flag byte.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.function.Function;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class CustomFlagSource extends ComparableEntry<CustomFlagSource>
        implements Identifiable, MemorySizeProvider, None
{
    public static final Clasz<CustomFlagSource> clasz = Clasz.get(CustomFlagSource.class);
    public static final CustomFlagSource NONE = new CustomFlagSource();

    private final String id;
    private final String name;
    private final int index;
    private final byte byteFlag;

    /**
     * A sentinel with index -1, flag byte 0 and hash 0; the Builder-and-ordinal constructor
     * rejects a zero flag byte.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private CustomFlagSource() {
        super(0);
        this.id = "none";
        this.index = -1;
        this.name = "none";
        this.byteFlag = 0;
    }

    /**
     * The entry hash comes from the id, which matches fastEquals comparing ids only. The flag byte
     * must pass CustomFlagSources.isCustomFlagSource.
     */
    CustomFlagSource(String id, String name, int index, byte byteFlag) {
        super(Arguments.require
                .notNull(id)
                .notNull(name)
                .isTrue(CustomFlagSources.isCustomFlagSource(byteFlag))
                .toSuper(Entry.hash(id)));

        this.id = id;
        this.name = name;
        this.index = index;
        this.byteFlag = byteFlag;
    }

    /**
     * Needs an id and a flag byte other than the default 0, so a builder whose setFlagSourceByte
     * was never called fails here. A missing name falls back to the id.
     */
    CustomFlagSource(Builder builder, int ordinal) {
        this(
                Arguments.require
                        .notNull(builder.id)
                        .notEquals(0, builder.flagSourceByte)
                        .toSuper(builder.id),
                TextUtils.defaultIfNull(builder.name, builder.id),
                ordinal,
                builder.flagSourceByte
        );
    }

    public static final class Builder {
        private final Function<Builder, CustomFlagSource> factory;
        @Nullable private String id = null;
        @Nullable private String name = null;
        private byte flagSourceByte = 0;

        Builder(Function<Builder,CustomFlagSource> factory) {
            this.factory = factory;
        }

        public Builder setId(String id) {
            // Rejects null and any id for which IdsCompressUtils.containsSpecialChar returns true.
            Arguments.require.notNullAndNot(IdsCompressUtils::containsSpecialChar, id);
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setFlagSourceByte(byte flagSourceByte) {
            Arguments.require.isTrue(CustomFlagSources.isCustomFlagSource(flagSourceByte));
            this.flagSourceByte = flagSourceByte;
            return this;
        }

        public CustomFlagSource build() {
            // Only the id is checked here; any other checks are left to the factory.
            ExceptionUtils.illegalStateWhen(id == null, "id == null");
            return factory.apply(this);
        }
    }

    @Override
    public String toString() {
        if(this == NONE){
            return "NONE";
        }
        return name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public byte toByte(){
        return byteFlag;
    }

    /**
     * Maps the signed byte to 0..255, so a byte of -1 becomes 255.
     */
    public int toUnsignedByte(){
        return Byte.toUnsignedInt(byteFlag);
    }

    @Override
    public boolean fastEquals(@Nullable CustomFlagSource other) {
        if(other == null){
            return false;
        }
        return TextUtils.equals(this.id, other.id);
    }

    /**
     * Orders by unsigned flag value, so a byte of -128, read as 128, sorts after 127.
     */
    @Override
    public int compareToEntry(CustomFlagSource o) {
        return Integer.compare(toUnsignedByte(), o.toUnsignedByte());
    }

    public long getMemorySize() {
        // Returns 0 for an object that MemorySizeUtils has already counted, so a shared instance
        // is not counted twice.
        if(MemorySizeUtils.isAlreadyCounted(this))
            return 0;

        long size = clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(id);
        // the name is only counted when it is not the same interned string as the id
        if(!TextUtils.internEquals(id, name)){
            size += MemorySizeUtils.sizeOf(name);
        }
        return size;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}

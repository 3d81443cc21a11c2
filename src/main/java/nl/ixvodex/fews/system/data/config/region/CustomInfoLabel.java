/*
 * Pairs an info label text with a location and a set of date/time attribute values that can
 * overrule default times for that location. getOverrulingDateTime finds a value by attribute id
 * with a linear scan and asks that value for its time. getMemorySize adds each stored value's own
 * memory size to this object's shallow size.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class CustomInfoLabel implements MemorySizeProvider {

    public static final Clasz<CustomInfoLabel> clasz = Clasz.get(CustomInfoLabel.class);

    private final String infoLabel;

    private final Location location;

    private final Set<UnmodifiedDateTimeAttributeValue> unmodifiedDateTimeAttributeValues;

    public CustomInfoLabel(final String infoLabel, final Location location, final Set<UnmodifiedDateTimeAttributeValue> modifiedValues) {
        this.infoLabel = infoLabel;
        this.location = location;
        this.unmodifiedDateTimeAttributeValues = ObjectUtils.unsafe(modifiedValues);
    }

    public String getInfoLabel() {
        return infoLabel;
    }

    public Location getLocation() {
        return location;
    }

    public long getOverrulingDateTime(String attributeId, long defaultValue) {
        final UnmodifiedDateTimeAttributeValue attributeValue = get(attributeId);
        // An id with no stored value yields Long.MIN_VALUE, not defaultValue; defaultValue is only
        // passed on to a value that exists.
        return attributeValue == null ? Long.MIN_VALUE : attributeValue.getTime(defaultValue);
    }

    @Nullable
    private UnmodifiedDateTimeAttributeValue get(String attributeId) {
        // Returns the first value whose attribute id equals the given id, or null when none does.
        for (UnmodifiedDateTimeAttributeValue attributeValue : unmodifiedDateTimeAttributeValues) {
            if (TextUtils.equals(attributeId, attributeValue.getAttributeId()))
                return attributeValue;
        }
        return null;
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0L;

        long memorySize = clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(infoLabel)
                + MemorySizeUtils.getShallowSizeOf(unmodifiedDateTimeAttributeValues);

        // Each value's size is asked for separately, because only the shallow size of the set
        // itself is counted above.
        for (UnmodifiedDateTimeAttributeValue dateTimeAttributeValue : unmodifiedDateTimeAttributeValues) {
            memorySize += dateTimeAttributeValue.getMemorySize();
        }
        return memorySize;
    }
}

/*
 * Models one enumeration value: an integer code and a description, plus a label that is either
 * fixed text or a TextAttributeFunction whose text depends on location and time. Each constructor
 * sets exactly one of label and labelFunction, and getLabel, isAvailable, getTimes and toString
 * branch on which one is present. createFromCastor builds a value from config and uses a function
 * whenever the label contains '@'.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.EnumerationValueComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

public final class EnumerationValue implements MemorySizeProvider {

    private static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(EnumerationValue.class);

    public static final EnumerationValue[] EMPTY_ARRAY = new EnumerationValue[0];

    private final int code;
    private final String label;
    /**
     * Set only when label is null; the constructors keep exactly one of the two non-null.
     */
    private final TextAttributeFunction labelFunction;
    private final String description;

    EnumerationValue(int code, String label, String description) {
        if (label == null)
            throw new IllegalArgumentException("label == null");
        if (description == null)
            throw new IllegalArgumentException("description == null");
        this.code = code;
        this.label = label;
        this.labelFunction = null;
        this.description = description;
    }

    EnumerationValue(int code, TextAttributeFunction labelFunction, String description) {
        if (labelFunction == null)
            throw new IllegalArgumentException("labelFunction == null");
        if (description == null)
            throw new IllegalArgumentException("description == null");
        this.code = code;
        this.label = null;
        this.labelFunction = labelFunction;
        this.description = description;
    }


    public int getCode() {
        return code;
    }

    /**
     * A fixed label ignores location and time; otherwise the function supplies the text for that
     * place and moment.
     */
    public String getLabel(Location location, long time) {
        if (label != null) return label;
        assert labelFunction != null;
        return labelFunction.getText(location, time);
    }

    /**
     * A fixed label counts as available for any location and time.
     */
    public boolean isAvailable(Location location, long time) {
        if (label != null) return true;
        assert labelFunction != null;
        return labelFunction.hasValue(location, time);
    }

    /**
     * A fixed label reports a single time, Long.MIN_VALUE, in a new array on each call.
     */
    public long[] getTimes(Location location) {
        if (labelFunction == null) return new long[]{Long.MIN_VALUE};
        else return labelFunction.getTimes(location);
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        if (label != null) return code + " " + label;
        return code + " " + labelFunction;
    }

    /**
     * Adds the sizes of the boxed code, both strings and the label function to the shallow size.
     */
    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.sizeOf(Integer.valueOf(code));
        res += MemorySizeUtils.sizeOf(label);
        res += MemorySizeUtils.sizeOf(description);
        res += MemorySizeUtils.sizeOf(labelFunction);
        return res;
    }

    public static EnumerationValue createFromCastor(final EnumerationValueComplexType castor, final ConfigFile configFile) {
        TextAttributeFunction labelTextFunction = createLabelTextFunction(castor, configFile);
        String description = TextUtils.intern(castor.getDescription(), "");
        // A label such as "plain" has no '@', so no function is made and the text is stored as a
        // fixed label.
        if (labelTextFunction != null) return new EnumerationValue(castor.getCode(), labelTextFunction, description);
        else {
            String label = castor.getLabel();
            return new EnumerationValue(castor.getCode(), label, description);
        }
    }

    /**
     * Returns null for a plain label; the config label must be non-null here, since indexOf is
     * called on it.
     */
    private static TextAttributeFunction createLabelTextFunction(final EnumerationValueComplexType castor, final ConfigFile configFile) {
        if (castor.getLabel().indexOf('@') == -1) return null;
        else return new TextAttributeFunction(TaskRunDescriptor.NONE, castor.getLabel(), configFile, "enumeration label %1$s", castor.getLabel());
    }
}

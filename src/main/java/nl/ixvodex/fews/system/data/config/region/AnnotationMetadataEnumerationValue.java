/*
 * Holds one allowed value of an annotation enumeration: its code, display label, description, and
 * an optional enumeration id and code that constrain it. Instances come from the dBase parser or
 * from createFromCastor, and they report their memory footprint so that a label equal to its code
 * is counted only once.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AnnotationEnumerationValueComplexType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

public final class AnnotationMetadataEnumerationValue implements MemorySizeProvider {
	public static final Clasz<AnnotationMetadataEnumerationValue> clasz = Clasz.get(AnnotationMetadataEnumerationValue.class);

    private final String code;
    private final String label;
    private final String description;
    @Nullable private final String constraintEnumerationId;
    @Nullable private final String constraintEnumerationCode;

    /**
     * Package-private, so outside this package a value is only built through createFromCastor.
     */
    AnnotationMetadataEnumerationValue(String code, String label, String description, @Nullable String constraintEnumerationId, @Nullable String constraintEnumerationCode) {
        // When the label equals the code, the code's String instance is stored for both, so the
        // two fields share one object.
        if (TextUtils.equals(code, label)) label = code;
        this.code = code;
        this.label = label;
        this.description = description;
        this.constraintEnumerationId = constraintEnumerationId;
        this.constraintEnumerationCode = constraintEnumerationCode;
    }

    public String getCode() {
        return code;
    }

    boolean codeEquals(@Nullable String code) {
        return TextUtils.equals(this.code, code);
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    @Nullable public String getConstraintEnumerationId() {
        return constraintEnumerationId;
    }

    @Nullable public String getConstraintEnumerationCode() {
        return constraintEnumerationCode;
    }

    /**
     * Returns 0 when this object was already counted, so a value shared by several owners is not
     * counted twice. A label equal to the code adds nothing: with code "A" and label "A", only the
     * shallow size, the code, the description and the two constraint strings are summed.
     */
    @Override public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long size = clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(code);
        if (!TextUtils.internEquals(code, label)) size += MemorySizeUtils.sizeOf(label);
        size += MemorySizeUtils.sizeOf(description) +
                MemorySizeUtils.sizeOf(constraintEnumerationId) +
                MemorySizeUtils.sizeOf(constraintEnumerationCode);
        return size;
    }

    public static AnnotationMetadataEnumerationValue createFromCastor(AnnotationEnumerationValueComplexType type) {
        return new AnnotationMetadataEnumerationValue(
                type.getCode(),
                type.getLabel(),
                type.getDescription(),
                type.getConstraintEnumerationId(),
                type.getConstraintEnumerationCode());
    }
}

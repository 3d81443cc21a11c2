/*
 * Represents one value of an enumeration: an integer code, a description and a label. The label is
 * either fixed text or a TextAttributeFunction resolved for a location and a time.
 * createFromCastor chooses between them: a config label containing '@' becomes a function built
 * from the attribute definitions and location relations, and any other label is kept as text. The
 * two constructors make sure exactly one of label and labelFunction is non-null, and getLabel,
 * isAvailable and getTimes branch on whichever one is set.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.EnumerationValueComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class EnumerationValue implements MemorySizeProvider {
    /**
     * Supplies the shallow memory size used by getMemorySize.
     */
    public static final Clasz<EnumerationValue> clasz = Clasz.get(EnumerationValue.class);

    private final int code;
    @Nullable
    private final String label;
    @Nullable
    private final TextAttributeFunction labelFunction;
    private final String description;

    /**
     * Fixed-text form: the label is set and labelFunction stays null.
     */
    EnumerationValue(int code, String shortName, String description) {
        Arguments.require.notNull(shortName).notNull(description);
        this.code = code;
        this.label = shortName;
        this.labelFunction = null;
        this.description = description;
    }

    /**
     * Function form, used only by createFromCastor: label stays null.
     */
    private EnumerationValue(int code, TextAttributeFunction textFunction, String description) {
        Arguments.require.notNull(textFunction).notNull(description);
        this.code = code;
        this.label = null;
        this.labelFunction = textFunction;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getLabel(Location location, long scriptTime) {
        if (label != null) return label;
        assert labelFunction != null;
        // When the function has no text for this location and time, the label is "?".
        return Objects.requireNonNullElse(labelFunction.getText(location, scriptTime), "?");
    }

    public boolean isAvailable(Location location, long scriptTime) {
        // A fixed label counts as available at every location and time.
        if (label != null) return true;
        assert labelFunction != null;
        return labelFunction.hasValue(location, scriptTime);
    }

    public long[] getTimes(Location location) {
        // A fixed label gives a one-element array holding Long.MIN_VALUE instead of times from a
        // function.
        if (labelFunction == null) return new long[]{Long.MIN_VALUE};
        return labelFunction.getTimes(location);
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        if (label != null) return String.format("%d %s", code, label);
        return String.format("%d %s", code, labelFunction);
    }

    @Override
    public long getMemorySize() {
        // An object already counted adds 0, so an instance reached twice is not counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return
                clasz.getShallowMemorySize() +
                        MemorySizeUtils.sizeOf(Integer.valueOf(code)) +
                        MemorySizeUtils.sizeOf(label) +
                        MemorySizeUtils.sizeOf(description) +
                        MemorySizeUtils.sizeOf(labelFunction);
    }

    public static EnumerationValue createFromCastor(AttributeDefs attributeDefinitions, LocationRelations locationRelations, EnumerationValueComplexType enumerationValueCastor, ConfigFile configFile) {
        TextAttributeFunction labelFunction = createLabelTextFunction(attributeDefinitions, locationRelations, enumerationValueCastor, configFile);
        String description = TextUtils.intern(enumerationValueCastor.getDescription(), "");

        // A function is built only when the label refers to attributes; otherwise the raw label is
        // used, and that constructor rejects a null label.
        if (labelFunction != null) {
            return new EnumerationValue(enumerationValueCastor.getCode(), labelFunction, description);
        } else {
            String label = enumerationValueCastor.getLabel();
            return new EnumerationValue(enumerationValueCastor.getCode(), label, description);
        }
    }

    @Nullable
    private static TextAttributeFunction createLabelTextFunction(AttributeDefs attributeDefinitions, LocationRelations locationRelations, EnumerationValueComplexType enumerationValueCastor, ConfigFile configFile) {
        // labels without an '@' are plain text, not attribute references
        if (enumerationValueCastor.getLabel().indexOf('@') == -1) return null;

        // TaskRunDescriptor.NONE is passed as the task run, and the raw label text serves as the
        // attribute expression.
        return new TextAttributeFunction(
                attributeDefinitions,
                locationRelations,
                TaskRunDescriptor.NONE,
                enumerationValueCastor.getLabel(),
                configFile,
                TextUtils.lazyFormat("enumeration label %s", enumerationValueCastor.getLabel())
        );
    }
}

/*
 * Holds a configured string that is either literal text or, when wrapped in '@' characters, an
 * attribute reference resolved per location through a TextAttributeFunction.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public final class TextOrAttributeReference {
    private final String text;
    private final TextAttributeFunction textFunction;

    public TextOrAttributeReference(RegionConfig regionConfig, TaskRunDescriptor runningTaskRunDescriptor,
                                    String stringValue, ConfigFile file, String category, Object... args) {
        // regionConfig is not checked here; only the value and the task run descriptor must be
        // non-null.
        if (stringValue == null)
            throw new IllegalArgumentException("stringValue is null.");
        if (runningTaskRunDescriptor == null)
            throw new IllegalArgumentException("runningTaskRunDescriptor is null.");

        // Exactly one of text and textFunction is set, and getText relies on this to pick its
        // branch.
        if (useAttributeFunction(stringValue)) {
            textFunction = new TextAttributeFunction(regionConfig, runningTaskRunDescriptor, stringValue, file,
                    category, args);
            text = null;
        } else {
            text = stringValue;
            textFunction = null;
        }
    }

    public String getText(Location location) {
        // Literal text is returned unchanged for every location. A reference is resolved with
        // Long.MAX_VALUE as its time argument.
        return textFunction != null ? textFunction.getText(location, Long.MAX_VALUE) : text;
    }

    private static boolean useAttributeFunction(String stringValue) {
        // True when the value starts and ends with '@', for example "@name@"; a lone "@" also
        // qualifies. An empty value is kept as literal text.
        return stringValue != null && !stringValue.isEmpty() && stringValue.charAt(0) == '@' && stringValue.charAt(stringValue.length() - 1) == '@';
    }

}

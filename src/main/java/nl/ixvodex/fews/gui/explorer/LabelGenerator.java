/*
 * Builds the display label of an item from an ordered list of attribute defs: the first def's text
 * is the main label and later ones are appended in parentheses, with the name as a fallback. Name,
 * description and id come from the arguments; any other def is read from the item's attributes.
 * Fixed def combinations return early.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Arrays;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ObjectUtils;

public class LabelGenerator {
    private AttributeDef[] attributeDefs;
    private long displayTime = Long.MIN_VALUE;

    /**
     * getLabel recognises this instance by identity and returns the name, even if its defs are
     * later replaced.
     */
    public static final LabelGenerator DEFAULT = new LabelGenerator(AttributeDef.Predefined.NAME);

    public LabelGenerator(final AttributeDef... attributeDefs) {
        this.attributeDefs = attributeDefs;
    }

    public AttributeDef[] getAttributeDefs(){
        return attributeDefs;
    }

    public boolean setAttributeDefs(final AttributeDef[] attributeDefs) {
        // Arrays.equals compares elements in order and accepts nulls; returning false lets a
        // caller skip relabelling when nothing changed.
        if (Arrays.equals(this.attributeDefs, attributeDefs)) return false;
        this.attributeDefs = attributeDefs;
        return true;
    }

    public void setDisplayTime(final long displayTime) {
        this.displayTime = displayTime;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public CharSequence getLabel(final Attributes attributes, final String id,
                                 final CharSequence name, final CharSequence description) {
        // Fast paths for the common cases avoid building a string.
        if (this == DEFAULT) return name;
        AttributeDef[] attributeDefs = this.attributeDefs;
        if (attributeDefs.length == 1 && attributeDefs[0] == AttributeDef.Predefined.NAME) return name;
        if (attributeDefs.length == 2 && attributeDefs[0] == AttributeDef.Predefined.NAME && attributeDefs[1] == AttributeDef.Predefined.DESCRIPTION)
            return name + "(" + description + ")";
        if (attributeDefs.length == 1)
            //noinspection ConstantConditions
            return ObjectUtils.defaultIfNull(getText(attributes, attributeDefs[0], id, name, description), name);
        StringBuilder builder = new StringBuilder(16);
        // Defs with null text are skipped. Example: ID "12", an attribute with no value, and
        // DESCRIPTION "North" give "12 (North)"; a null first text with a second text "b" gives "
        // (b)".
        for (int i = 0; i < attributeDefs.length; i++) {
            CharSequence text = getText(attributes, attributeDefs[i], id, name, description);
            if (text != null) {
                if (i > 0) builder.append(" (");
                builder.append(text);
                if (i > 0) builder.append(')');
            }
        }
        // When every def yields null, the name is used.
        if (builder.length() == 0) return name;
        return builder.toString();
    }

    private static CharSequence getText(final Attributes attributes, final AttributeDef attributeDef,
                                        final String id, final CharSequence name, final CharSequence description) {
        if (attributeDef == AttributeDef.Predefined.DESCRIPTION) return description;
        if (attributeDef == AttributeDef.Predefined.NAME) return name;
        if (attributeDef == AttributeDef.Predefined.ID) return id;
        // Any def other than the three predefined ones is read from the attributes with
        // TaskRunDescriptor.NONE and may yield null.
        return attributes.getTextAsCharSequence(TaskRunDescriptor.NONE, attributeDef);
    }
}

/*
 * Holds the editing settings of one modifiable location attribute: whether it is read-only and
 * visible, its selection options, a conditional selection, a comment, and related attribute
 * definitions and time series set. Selection options come from the fixed list when one was
 * configured, and otherwise from the conditional selection.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;

import nl.ixvodex.util.Clasz;

public final class SingleModifiableLocationAttributeConfig
{
    public static final Clasz<SingleModifiableLocationAttributeConfig> clasz = Clasz.get(SingleModifiableLocationAttributeConfig[]::new);
    private final boolean readOnly;
    private final boolean visible;
    private final String[] options;
    private final ConditionalSelection conditionalSelection;
    private final AttributeDef attributeDef;
    private final String comment;
    private final AttributeDef optionsLocationsAttribute;
    private final TimeSeriesSet attributeTimeSeriesSet;

    public SingleModifiableLocationAttributeConfig(TimeSeriesSet attributeTimeSeriesSet, AttributeDef optionsLocationsAttribute, boolean readOnly, boolean visible, ArrayList<String> options,
                                                   ConditionalSelectionOption[] conditionalOptions, AttributeDef attributeDef, String comment) {
        this.readOnly = readOnly;
        this.attributeTimeSeriesSet = attributeTimeSeriesSet;
        this.visible = visible;
        // An empty list is stored as null, so getSelectionOptions can fall through to the
        // conditional options.
        this.options = options.isEmpty() ? null : options.toArray(new String[options.size()]);
        this.attributeDef = attributeDef;
        // The conditional selection is only created when conditional options were given; otherwise
        // it stays null.
        this.conditionalSelection = conditionalOptions != null ? new ConditionalSelection(conditionalOptions) : null;
        this.comment = comment;
        this.optionsLocationsAttribute = optionsLocationsAttribute;
    }

    public TimeSeriesSet getAttributeTimeSeriesSet() {
        return attributeTimeSeriesSet;
    }

    public String getComment()
    {
        return comment;
    }
    
    /**
     * Without a conditional selection nothing is disabled; otherwise the ConditionalSelection
     * decides for the given attribute and value.
     */
    public boolean disableAttributeByConditionalSelection(AttributeDef attributeDef, String value) {
        if (conditionalSelection == null) {
            return false;
        }

        return conditionalSelection.getConditionalValue(attributeDef, value);
    }

    public AttributeDef getOptionsLocationsAttribute() {
        return optionsLocationsAttribute;
    }

    public AttributeDef getAttributeDef() {
        return attributeDef;
    }

    /**
     * Fixed options take precedence over conditional ones; null means neither was configured.
     */
    public String[] getSelectionOptions() {
        if (options != null) return options;
        if (conditionalSelection != null) return conditionalSelection.getOptions();
        return null;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isVisible() {
        return visible;
    }
}

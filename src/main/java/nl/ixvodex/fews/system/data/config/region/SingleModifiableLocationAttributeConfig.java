/*
 * Holds the settings for one editable location attribute, which is bound either to a single
 * attribute definition or to a whole attribute table, never both. The constructor settles that
 * choice and turns empty option lists into null arrays. The selection-option getters then read
 * those fields in a fixed order of precedence. Callers ask the attribute itself whether a choice
 * made on some other attribute disables it, through the conditional selection it wraps. The shared
 * NONE instance stands for "no attribute config" and is recognised only by identity in isNone.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

public final class SingleModifiableLocationAttributeConfig implements None {
    public static final Clasz<SingleModifiableLocationAttributeConfig> clasz = Clasz.get(SingleModifiableLocationAttributeConfig.class);
    /**
     * Sentinel built by the private constructor; isNone compares against it by reference, so an
     * equal-looking instance built elsewhere is not NONE.
     */
    public static final SingleModifiableLocationAttributeConfig NONE = new SingleModifiableLocationAttributeConfig();
    private final boolean readOnly;
    private final boolean visible;
    private final String[] options;
    private final Integer[] intOptions;
    private final boolean useSystemTimeAsDefaultValue;
    private final ConditionalSelection conditionalSelection;
    private final AttributeDef attributeDef;
    private final ModifiableLocationAttributeTableConfig attributeTable;
    private final String comment;
    private final AttributeDef optionsLocationsAttribute;
    private final String optionsLocationsAttributeType;
    private final TimeSeriesSet attributeTimeSeriesSet;
    private final TimeSeriesSet useDateOfFirstReliableValueTimeSeriesSet;

    @NoneConstructor(ReferencesOtherNones.YES)
    private SingleModifiableLocationAttributeConfig() {
        // Passes an empty ConditionalSelectionOption array rather than null, so even NONE gets a
        // ConditionalSelection, built over no options.
        this(ModifiableLocationAttributeTableConfig.NONE, TimeSeriesSet.NONE, TimeSeriesSet.NONE, AttributeDef.NONE, "",
                true, false, new ArrayList<String>(), new ArrayList<Integer>(),
                Clasz.get(ConditionalSelectionOption.class).emptyArray(),
                AttributeDef.NONE, null, false);
    }

    public SingleModifiableLocationAttributeConfig(ModifiableLocationAttributeTableConfig attributeTable, TimeSeriesSet useDateOfFirstReliableValueTimeSeriesSet, TimeSeriesSet attributeTimeSeriesSet, AttributeDef optionsLocationsAttribute,
                                                   String optionsLocationsAttributeType, boolean readOnly, boolean visible,
                                                   ArrayList<String> optionList, ArrayList<Integer> intOptionList, ConditionalSelectionOption[] options,
     AttributeDef attributeDef, String comment, boolean useSystemTimeAsDefaultValue) {
        // Keeps exactly one binding meaningful: when a real table is given, any attributeDef
        // argument is dropped for AttributeDef.NONE, and with no table the given attributeDef is
        // kept and the table is the NONE sentinel.
        if (attributeTable.isNone()) {
            this.attributeDef = attributeDef;
            this.attributeTable = ModifiableLocationAttributeTableConfig.NONE;
        } else {
            this.attributeDef = AttributeDef.NONE;
            this.attributeTable = attributeTable;
        }
        this.readOnly = readOnly;
        this.useSystemTimeAsDefaultValue = useSystemTimeAsDefaultValue;
        this.attributeTimeSeriesSet = attributeTimeSeriesSet;
        this.visible = visible;
        // An empty list becomes null rather than an empty array, so getSelectionOptions can use
        // null to fall through to the conditional selection's options; the list itself must not be
        // null.
        this.options = optionList.isEmpty() ? null : optionList.toArray(new String[optionList.size()]);
        this.intOptions = intOptionList.isEmpty() ? null : intOptionList.toArray(new Integer[0]);
        // Only a null array leaves conditionalSelection null, which
        // isDisableAttributeByConditionalSelection and getSelectionOptions treat as "no
        // conditional options".
        this.conditionalSelection = options != null ? new ConditionalSelection(options) : null;
        this.comment = comment;
        this.optionsLocationsAttribute = optionsLocationsAttribute;
        this.optionsLocationsAttributeType = optionsLocationsAttributeType;
        this.useDateOfFirstReliableValueTimeSeriesSet = useDateOfFirstReliableValueTimeSeriesSet;
    }

    public boolean isNone() {
        return this == NONE;
    }

    public boolean isDateTimeWithCheckBoxAttribute() {
        // True if either date source is configured; for NONE, the flag is false and the set is
        // TimeSeriesSet.NONE, so the result is false.
        return this.useSystemTimeAsDefaultValue || !this.useDateOfFirstReliableValueTimeSeriesSet.isNone();
    }

    public boolean isUseSystemTimeAsDefaultValue() {
        return useSystemTimeAsDefaultValue;
    }

    public TimeSeriesSet getUseDateOfFirstReliableValueTimeSeriesSet() {
        return useDateOfFirstReliableValueTimeSeriesSet;
    }

    public TimeSeriesSet getAttributeTimeSeriesSet() {
        return attributeTimeSeriesSet;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Since other attributes can trigger conditional selection, we have to ask the attribute for this information.
     */
    public boolean isDisableAttributeByConditionalSelection(AttributeDef def, String option) {
        // With no conditional selection configured, nothing can disable this attribute.
        if (conditionalSelection == null) {
            return false;
        }
        return conditionalSelection.isDisabledByConditionalSelection(def, option);
    }

    public AttributeDef getOptionsLocationsAttribute() {
        return optionsLocationsAttribute;
    }

    public String getOptionsLocationsAttributeType() {
        return optionsLocationsAttributeType;
    }

    public AttributeDef getAttributeDef() {
        return attributeDef;
    }

    public String[] getSelectionOptions() {
        // Precedence is table first, then explicit string options, then the conditional
        // selection's options; a table-bound attribute never offers options.
        if (hasAttributeTable()) return null;
        if (options != null) return options;
        return conditionalSelection != null ? conditionalSelection.getOptions() : null;
    }
    
    public Integer[] getSelectionOptionsInts() {
        // Same table rule as getSelectionOptions, but with no conditional fallback; null also
        // means the integer list was empty.
        if (hasAttributeTable()) return null;
        if (intOptions != null) return intOptions;
        return null;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean hasAttributeTable() {
        return !attributeTable.isNone();
    }

    public String getTableId(){
        // Delegates to the table config; for a definition-bound attribute this is asked of
        // ModifiableLocationAttributeTableConfig.NONE.
        return attributeTable.getId();
    }

    public String getTableName() { return attributeTable.getName(); }

    public ModifiableLocationAttributeTableConfig getAttributeTable() {
        return attributeTable;
    }
}

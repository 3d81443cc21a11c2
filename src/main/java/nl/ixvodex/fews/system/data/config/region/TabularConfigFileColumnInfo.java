/*
 * Describes one column of a tabular configuration file: its name, its display name, and either an
 * attribute definition with a location relation or an attribute definition with allowed enum
 * values and a validation pattern. One constructor fills the location-relation form and the other
 * fills the validation form; each leaves the other form's fields at NONE, empty or match-all. An
 * optional dBase expression sits alongside, and an empty one counts as the simple case. The NONE
 * sentinel fills every field with placeholders, and getMemorySize estimates the footprint of the
 * instance.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.regex.Pattern;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

public final class TabularConfigFileColumnInfo implements None, MemorySizeProvider {
    public static final Clasz<TabularConfigFileColumnInfo> clasz = Clasz.get(TabularConfigFileColumnInfo.class);
    /**
     * Recognised by identity in isNone; its column name is the text "none", so a real column of
     * that name is not NONE.
     */
    public static final TabularConfigFileColumnInfo NONE = new TabularConfigFileColumnInfo();
    private final String columnName;
    private final String displayName;
    private final AttributeDef attributeDef;
    private final LocationRelation locationRelation;
    private final boolean required;    
    private final String[] enumValues;
    private final Pattern regularExpression;
    private final String dBaseExpression;
    @Nullable private final String description;

    @NoneConstructor(ReferencesOtherNones.YES)
    private TabularConfigFileColumnInfo() {
         columnName = "none";
         displayName = "none";
         attributeDef = AttributeDef.NONE;
         locationRelation = LocationRelation.NONE;
         dBaseExpression = "none";
         // Even the nullable description gets a placeholder here, so NONE never returns null from
         // getDescription.
         description = "none";
         enumValues = Clasz.strings.emptyArray();
         required = false;
         regularExpression = TextUtils.MATCH_ALL;
    }
    
     public TabularConfigFileColumnInfo(final String columnName, @Nullable final String displayName, final AttributeDef attributeDef, final LocationRelation locationRelation, final boolean required, final String dBaseExpression, @Nullable final String description) {
        this.columnName = columnName;
        // A null display name falls back to the column name, so column "ID" with no display name
        // shows "ID".
        this.displayName = TextUtils.defaultIfNull(displayName, columnName);
        this.attributeDef = attributeDef;
        this.locationRelation = locationRelation;
        this.dBaseExpression = dBaseExpression;
        this.description = description;
        // This form has no enum restriction and a match-all pattern, so only the location relation
        // shapes the column.
        this.enumValues = Clasz.strings.emptyArray();
        this.required = required;
        this.regularExpression = TextUtils.MATCH_ALL;
    }

    public TabularConfigFileColumnInfo(final String columnName, @Nullable final String displayName, final AttributeDef attributeDef, final boolean required, final String[] enumValues, final Pattern regularExpression, final String dBaseExpression, @Nullable final String description) {
        // The pattern is required here, while enumValues and the other arguments are not checked.
        Arguments.require.notNull(regularExpression);
        this.columnName = columnName;
        this.displayName = TextUtils.defaultIfNull(displayName, columnName);
        this.attributeDef = attributeDef;
        // The validation form carries no location relation.
        this.locationRelation = LocationRelation.NONE;
        this.required = required;
        this.enumValues = ObjectUtils.unsafe(enumValues);
        this.regularExpression = regularExpression;
        this.dBaseExpression = dBaseExpression;
        this.description = description;
    }

    boolean columnNameEquals(final String aColumnName) {
        // Package-private lookup helper that compares the stored name with TextUtils.equals.
        return TextUtils.equals(columnName, aColumnName);
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnDisplayName() {
        return displayName;
    }

    public AttributeDef getAttributeDef() {
        return attributeDef;
    }

    public LocationRelation getLocationRelation() {
        return locationRelation;
    }

    @Nullable public String getDescription() {
        return description;
    }

    public boolean isRequired() {
        return required;
    }


    public UnmodifiableList<String> getEnumValues() {
       // Wraps the stored array as an unmodifiable list; both the NONE instance and the
       // location-relation form give an empty list.
       return Clasz.strings.listUnsafe(enumValues);
    }

    public Pattern getRegularExpression() {
        return regularExpression;
    }

    public String getDBaseExpression() {
        return dBaseExpression;
    }

    public boolean isUsingSimpleDBaseExpression() {
        // True only for an empty expression; NONE holds "none" and so reports false.
        return dBaseExpression.isEmpty();
    }

    public String toString() {
        return columnName;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

    @Override
    public long getMemorySize() {
        // Sums the shallow size of the instance, the enum array and the compiled pattern; the
        // strings and referenced definitions are not added.
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(enumValues) +
                MemorySizeUtils.sizeOf(regularExpression);
    }
}

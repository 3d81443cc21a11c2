/*
 * Defines attribute definitions: an id, display name, index, value type, description, "automatic"
 * marker and, unless predefined, the owning AttributeDefs. Definitions in Predefined have negative
 * indices and no parent. Definitions created through AttributeDefs.addIfAbsent get their position
 * in that registry as index. Beside the fixed fields, each instance carries runtime state shared
 * across threads: source-flag bits OR'd in by callers, a modifier-available marker set by
 * AttributeDefs.updateModifiersAvailable, and a multiple-values marker. Instances order by name,
 * while fastEquals compares only by index.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class AttributeDef extends ComparableEntry<AttributeDef>
        implements IdentityKeyProvider, Identifiable, None {
    public static final Clasz<AttributeDef> clasz = Clasz.get(AttributeDef.class);
    /**
     * Sentinel built by the private constructor, with id "None", index -1 and no parent; isNone
     * recognises only this exact instance.
     */
    public static final AttributeDef NONE = new AttributeDef();
    public static final AttributeDef[] EMPTY_ARRAY = new AttributeDef[0];
    /**
     * The source flags are distinct bits (1, 2, 4, 8), so several can be OR'd into one int and
     * tested one by one with hasFlag.
     */
    public static final int LOCATION_FLAG = 1;
    public static final int PARAMETER_FLAG = 2;
    static final int QUALIFIER_FLAG = 4;
    public static final int MODULE_INSTANCE_FLAG = 8;

    public interface Predefined {

        /**
         * Predefined definitions all have a null parent, so isPredefined is true for them and
         * getParent throws.
         */
        AttributeDef NAME = new AttributeDef("Name", -2, Type.TEXT, "Name", "Name", false, null);
        AttributeDef ID = new AttributeDef("Id", -3, Type.TEXT, "Id", "Id", false, null);
        AttributeDef DESCRIPTION = new AttributeDef("Description", -4, Type.TEXT, "Description", "Description", false, null);
        AttributeDef X = new AttributeDef("X", -5, Type.NUMBER, "X", "X coordinate", false, null);
        AttributeDef Y = new AttributeDef("Y", -6, Type.NUMBER, "Y", "Y coordinate", false, null);
        AttributeDef Z = new AttributeDef("Z", -7, Type.NUMBER, "Z", "Z coordinate", false, null);
        AttributeDef LAST_EDIT_USER = new AttributeDef("LastEditUser", -8, Type.TEXT, "LastEditUser", "LastEditUser", true, null);
        AttributeDef LAST_EDIT_TIME = new AttributeDef("LastEditTime", -9, Type.DATETIME, "LastEditTime", "LastEditTime", true, null);
        AttributeDef REFERENCED_ID = new AttributeDef("ReferencedId", -10, Type.TEXT, "ReferencedId", "Name", false, null);
        AttributeDef REFERENCED_NAME = new AttributeDef("ReferencedName", -11, Type.TEXT, "ReferencedName", "Name", true, null);
        AttributeDef PARENT_NAME = new AttributeDef("ParentName", -12, Type.TEXT, "ParentName", "ParentName", true, null);
        AttributeDef PARENT_ID = new AttributeDef("ParentId", -13, Type.TEXT, "ParentId", "ParentName", false, null);
        AttributeDef EXPRESSION_ID = new AttributeDef("ExpressionId", -14, Type.TEXT, "ExpressionId", "ExpressionId", true, null);
        AttributeDef EXPRESSION_NAME = new AttributeDef("ExpressionName", -14, Type.TEXT, "ExpressionId", "ExpressionId", true, null);
        AttributeDef EXPRESSION_REFERENCED_ID = new AttributeDef("ExpressionReferencedId", -10, Type.TEXT, "ExpressionReferencedId", "ExpressionReferencedId", true, null);
        AttributeDef EXPRESSION_PARENT_ID = new AttributeDef("ExpressionParentId", -15, Type.TEXT, "ExpressionParentId", "ExpressionParentId", true, null);
        AttributeDef BED_LEVEL = new AttributeDef("BedLevel", -16, Type.TEXT, "BedLevel", "BedLevel", false, null);
        AttributeDef LAYER_SIGMA_COORDINATE = new AttributeDef("LayerSigmaCoordinate", -17, Type.TEXT, "LayerSigmaCoordinate", "LayerSigmaCoordinate", false, null);
        AttributeDef AREA = new AttributeDef("Area", -18, Type.TEXT, "Area", "Area", false, null);

        AttributeDef SHORT_NAME = new AttributeDef("ShortName", -2, Type.TEXT, "ShortName", "ShortName", false, null);
        AttributeDef SIMULATED_HISTORICAL_ID = new AttributeDef("simulatedHistoricalParameterId", -4, Type.TEXT, "simulatedHistoricalParameterId", "simulatedHistoricalParameterId", false, null);
        AttributeDef GROUP = new AttributeDef("group", -19, Type.TEXT, "group", "group", false, null);
        AttributeDef GROUP_NAME = new AttributeDef("GroupName", -20, Type.TEXT, "GroupName", "GroupName", false, null);
        AttributeDef ENUMERATION_ID = new AttributeDef("enumerationId", -21, Type.TEXT, "enumerationId", "enumerationId", false, null);
        AttributeDef ALLOWED_VALUES_ATTRIBUTE_ID = new AttributeDef("allowedValuesAttributeId", -21, Type.TEXT, "allowedValuesAttributeId", "allowedValuesAttributeId", false, null);
        AttributeDef PARAMETER_TYPE = new AttributeDef("parameterType", -22, Type.TEXT, "parameterType", "parameterType", false, null);
        AttributeDef UNIT = new AttributeDef("unit", -4, Type.TEXT, "unit", "unit", false, null);
        AttributeDef DISPLAY_UNIT = new AttributeDef("displayUnit", -4, Type.TEXT, "displayUnit", "displayUnit", false, null);
        AttributeDef VALUE_RESOLUTION = new AttributeDef("valueResolution", -23, Type.NUMBER, "valueResolution", "valueResolution", false, null);
        AttributeDef STANDARD_NAME = new AttributeDef("standardName", -24, Type.TEXT, "standardName", "standardName", false, null);
        AttributeDef STANDARD_MODIFIER = new AttributeDef("standardModifier", -25, Type.TEXT, "standardModifier", "standardModifier", false, null);
        AttributeDef CELL_METHOD = new AttributeDef("cellMethod", -26, Type.TEXT, "cellMethod", "cellMethod", false, null);
        AttributeDef VERTICAL_POSITIVE_DIRECTION = new AttributeDef("verticalPositiveDirection", -27, Type.TEXT, "verticalPositiveDirection", "verticalPositiveDirection", false, null);
        AttributeDef USES_DATUM = new AttributeDef("usesDatum", -28, Type.BOOLEAN, "usesDatum", "usesDatum", false, null);
        AttributeDef ALLOW_MISSING = new AttributeDef("allowMissing", -29, Type.BOOLEAN, "allowMissing", "allowMissing", false, null);
        AttributeDef UPDATE_MODULE_RUN_TIMES_ON_COMPLETION = new AttributeDef("updateModuleRunTimesOnCompletion", -30, Type.BOOLEAN, "updateModuleRunTimesOnCompletion", "updateModuleRunTimesOnCompletion", false, null);
        AttributeDef WATER_COACH_EXTERNAL_FORECAST_DELAY_HOURS = new AttributeDef("waterCoachExternalForecastDelayHours", -31, Type.BOOLEAN, "waterCoachExternalForecastDelayHours", "waterCoachExternalForecastDelayHours", false, null);
    }

    public static enum Type {
        TEXT, NUMBER, BOOLEAN, DATETIME
    }

    /**
     * Taken from IdentityKey.next() once per instance at construction and returned unchanged by
     * getIdentityKey.
     */
    private final long identityKey = IdentityKey.next();
    private final String id;
    private final String name;
    private final int index;
    private final Type type;
    private final String description;
    private final boolean automatic;
    @Nullable
    private final AttributeDefs parent;
    /**
     * Volatile so hasFlag and the lock-free check in addSourceFlags see the latest bits; writes
     * still go through the instance lock.
     */
    private volatile int sourceFlags = 0;
    private volatile boolean modifierAvailable = false;
    /**
     * Written only by markMultipleValues, which can set it to true but never back to false.
     */
    private boolean multipleValues = false;

    @SuppressWarnings("ConstantConditions")
    @NoneConstructor(ReferencesOtherNones.NO)
    private AttributeDef() {
        super(0);
        this.id = TextUtils.intern("None");
        this.name = id;
        this.automatic = false;
        this.index = -1;
        this.type = Type.TEXT;
        this.description = id;
        this.parent = null;
    }

    @SuppressWarnings("ConstantConditions")
    AttributeDef(String id, int index, Type type, String description, String name, boolean automatic, @Nullable AttributeDefs parent) {
        // The argument checks are evaluated inside the super-call argument, so they run before the
        // superclass constructor; the value passed up comes from hash(id).
        super(Arguments.require.notNull(id).notNull(type).notNull(name).notNull(description).nullable(parent).toSuper(hash(id)));
        this.id = TextUtils.intern(id);
        // An empty name, or one equal to the id, is replaced by the interned id itself, so name
        // and id are then the same object.
        this.name = name.isEmpty() || TextUtils.equals(id, name) ? id : name;
        this.index = index;
        this.type = type;
        this.description = description;
        this.automatic = automatic;
        this.parent = parent;
    }

    
    public String getName() {
        return name;
    }

    
    public String getDescription() {
        return description;
    }

    
    @Override
    public String getId() {
        return id;
    }

    
    public int getIndex() {
        return index;
    }

    
    public Type getType() {
        return type;
    }

    
    public boolean isAutomatic() {
        return automatic;
    }

    
    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean fastEquals(@Nullable AttributeDef o) {
        if (this == o) return true;
        if (o == null) return false;
        return index == o.index;
    }

    /**
     * Returns without locking when any of the given bits is already present; otherwise ORs them in
     * under the instance lock, because a compound |= on a volatile field is not atomic on its own.
     */
    public void addSourceFlags(int flags) {
        if ((sourceFlags & flags) != 0) return;
        synchronized (this) {
            sourceFlags |= flags;
        }
    }

    /**
     * True when any bit of the argument is set, so passing a combined mask tests for at least one
     * of them.
     */
    public boolean hasFlag(int flag) {
        return (sourceFlags & flag) != 0;
    }

    /**
     * ORs together the flags of every definition in the array; an empty array yields 0.
     */
    static int getSourceFlags(AttributeDef[] attributeDefs) {
        int flags = 0;
        for (AttributeDef def : attributeDefs) flags |= def.sourceFlags;
        return flags;
    }

    void markMultipleValues() {
        this.multipleValues = true;
    }

    public boolean isMultipleValues() {
        return multipleValues;
    }

    @Override
    public int compareToEntry(AttributeDef o) {
        return this.name.compareTo(o.name);
    }

    
    /**
     * Compares the arrays element by element by reference, so both must hold the same instances in
     * the same order; the same array object, or two empty arrays, count as equal.
     */
    public static boolean internEquals(AttributeDef[] as, AttributeDef[] bs) {
        if (as == bs) return true;
        int length = as.length;
        if (bs.length != length) return false;
        for (int i = 0; i < length; i++) if (as[i] != bs[i]) return false;
        return true;
    }

    public boolean isModifierAvailable() {
        return modifierAvailable;
    }

    /**
     * Package-private because AttributeDefs.updateModifiersAvailable sets it for every definition
     * in one pass; the volatile field lets readers on other threads see the new value.
     */
    void setModifierAvailable(boolean modifierAvailable) {
        this.modifierAvailable = modifierAvailable;
    }

    
    public long getIdentityKey() {
        return identityKey;
    }

    
    public boolean isNone() {
        return this == NONE;
    }


    /**
     * True for the Predefined constants and for NONE, since both are built without a parent.
     */
    public boolean isPredefined() {
        return parent == null;
    }

    
    /**
     * Only definitions created through an AttributeDefs registry have a parent; for the others
     * this throws instead of returning null.
     */
    public AttributeDefs getParent() {
        AttributeDefs attributeDefs = this.parent;
        if (attributeDefs == null)
            throw new UnsupportedOperationException("getParent() not supported for predefined AttributeDef");
        return attributeDefs;
    }

}

/*
 * Looks up the names of the module parameters that a modifier needs, from either a configured
 * region modifier type or a Castor modifier complex type. Each overload checks the argument's
 * class in a fixed order, and the first match wins. A match yields either one of the shared
 * constant name lists or the ids that the modifier itself holds. The constant lists are built once
 * and are read-only, so callers can share them but not change them.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.castor.BlendingStepsModifierComplexType;
import nl.ixvodex.fews.castor.ChangeOrdinatesModifierComplexType;
import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.fews.castor.ModuleParameterModifierComplexType;
import nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType;
import nl.ixvodex.fews.castor.SampleYearsModifierComplexType;
import nl.ixvodex.fews.castor.TimeShiftConstantModifierComplexType;
import nl.ixvodex.fews.system.data.config.region.AdjustQBlendingStepsModifierType;
import nl.ixvodex.fews.system.data.config.region.ChangeOrdinatesModifierType;
import nl.ixvodex.fews.system.data.config.region.ChangeWeightModifierType;
import nl.ixvodex.fews.system.data.config.region.DisableAdjustQModifierType;
import nl.ixvodex.fews.system.data.config.region.MergeSimpleReverseOrderModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModuleParameterModifierType;
import nl.ixvodex.fews.system.data.config.region.MultipleModelParameterModifierType;
import nl.ixvodex.fews.system.data.config.region.SampleHistoricalModifierType;
import nl.ixvodex.fews.system.data.config.region.TableModuleParameterModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeShiftConstantModifierType;

/**
 * Static helper only; the private constructor below blocks instantiation.
 */
public class ModuleParameterModifiersUtil {

    private ModuleParameterModifiersUtil() {
    }

    /**
     * Parameter names for blending-steps modifiers; both overloads return this same read-only
     * list.
     */
    public static final List<String> BLENDING_STEPS_PARAMETER_NAMES = Collections
            .unmodifiableList(Arrays.asList("blendingSteps", "interpolationType"));

    public static final List<String> SAMPLE_YEARS_PARAMETER_NAMES = Collections.unmodifiableList(
            Arrays.asList("startYear", "firstEnsembleMemberIndex", "ensembleMemberCount", "startWaterYear"));

    public static final List<String> REVERSE_ORDER_PARAMETER_NAMES = Collections
            .unmodifiableList(Arrays.asList("reverseOrderInputTimeSeries"));

    public static final List<String> TIME_SHIFT_CONSTANT_PARAMETER_NAMES = Collections
            .unmodifiableList(Arrays.asList("numberOfTimeSteps"));

    public static final List<String> CHANGE_ORDINATES_PARAMETER_NAMES = Collections.unmodifiableList(
            Arrays.asList("UHG_DURATION", "UNIT", "UHG_INTERVAL", "DRAINAGE_AREA", "CONSTANT_BASE_FLOW", "UHG_ORDINATES"));

    /**
     * Kept private because only the ModifierType overload uses it; the Castor overload has no case
     * for disable-adjustment modifiers.
     */
    private static final List<String> DISABLE_ADJUSTMENT_PARAMETER_NAMES =
            Collections.unmodifiableList(Collections.singletonList("disableAdjustment"));

    private static final List<String> CHANGE_WEIGHT_TIMES_PARAMETER_NAMES =
            Collections.unmodifiableList(Arrays.asList("relativeTimeUnit", "relativeTimeValue", "weight"));

    /**
     * Maps a region modifier type to its parameter names through a chain of instanceof checks. A
     * type that matches more than one check gets the list of the earliest one.
     */
    public static List<String> getRequiredModuleParameters(final ModifierType type)
    {
        // Wrapping an already unmodifiable list again gives another read-only view of the same
        // names.
        if (type instanceof AdjustQBlendingStepsModifierType)
            return Collections.unmodifiableList(BLENDING_STEPS_PARAMETER_NAMES);

        if (type instanceof DisableAdjustQModifierType)
            return Collections.unmodifiableList(DISABLE_ADJUSTMENT_PARAMETER_NAMES);

        if (type instanceof SampleHistoricalModifierType)
            return Collections.unmodifiableList(SAMPLE_YEARS_PARAMETER_NAMES);

        if (type instanceof MergeSimpleReverseOrderModifierType)
            return Collections.unmodifiableList(REVERSE_ORDER_PARAMETER_NAMES);

        if (type instanceof TimeShiftConstantModifierType)
            return Collections.unmodifiableList(TIME_SHIFT_CONSTANT_PARAMETER_NAMES);

        if (type instanceof ChangeOrdinatesModifierType)
            return Collections.unmodifiableList(CHANGE_ORDINATES_PARAMETER_NAMES);

        if (type instanceof ChangeWeightModifierType)
            return Collections.unmodifiableList(CHANGE_WEIGHT_TIMES_PARAMETER_NAMES);

        // The next two cases return the modifier's own id list as is, without the read-only
        // wrapper used for the constant lists.
        if (type instanceof MultipleModelParameterModifierType) {
            return ((MultipleModelParameterModifierType) type).getParameterIds();
        }

        if (type instanceof ModuleParameterModifierType) {
            return ((ModuleParameterModifierType) type).getModuleParameterIds();
        }

        // Table modifiers name a single parameter, so the result is a new mutable one-element list
        // holding whatever getParameterId returns, even null.
        if (type instanceof TableModuleParameterModifierType) {
            TableModuleParameterModifierType tableType = (TableModuleParameterModifierType) type;
            final ArrayList<String> list = new ArrayList<>(1);
            list.add(tableType.getParameterId());
            return list;
        }

        // Reached for any other modifier type and for a null argument, since instanceof is false
        // for null.
        return Collections.emptyList();
    }

    /**
     * Castor counterpart of the method above; the five known complex types return the shared
     * constant lists directly, without extra wrapping.
     */
    public static List<String> getRequiredModuleParameters(ModifierBaseComplexType modifierBaseComplexType) {
        if (modifierBaseComplexType instanceof BlendingStepsModifierComplexType)
            return BLENDING_STEPS_PARAMETER_NAMES;
        else if (modifierBaseComplexType instanceof SampleYearsModifierComplexType)
            return SAMPLE_YEARS_PARAMETER_NAMES;
        else if (modifierBaseComplexType instanceof ReverseOrderModifiersComplexType)
            return REVERSE_ORDER_PARAMETER_NAMES;
        else if (modifierBaseComplexType instanceof TimeShiftConstantModifierComplexType)
            return TIME_SHIFT_CONSTANT_PARAMETER_NAMES;
        else if (modifierBaseComplexType instanceof ChangeOrdinatesModifierComplexType)
            return CHANGE_ORDINATES_PARAMETER_NAMES;
        else {
            // Every type not matched above is expected to be a module parameter modifier; with
            // assertions disabled, any other type fails at the cast below with a
            // ClassCastException.
            assert modifierBaseComplexType instanceof ModuleParameterModifierComplexType;
            ModuleParameterModifierComplexType moduleParameterModifierComplexType = (ModuleParameterModifierComplexType)modifierBaseComplexType;
            // Without a filter no parameter is named, so the result is empty rather than a list
            // holding null.
            if (moduleParameterModifierComplexType.getFilter() == null)
                return Collections.emptyList();
            else
                return Arrays.asList(moduleParameterModifierComplexType.getFilter().getModuleParameterId());
        }
    }
}

package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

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

/**
 * Maps a modifier type to the module parameter ids it needs. The five dedicated modifier types get
 * fixed lists, and every other type is handled as a generic module parameter modifier.
 */
public class ModuleParameterModifiersUtil {

    private ModuleParameterModifiersUtil() {
    }

    /**
     * The lists are unmodifiable because every caller shares these constants, so no caller can
     * alter them for the others.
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
            // With assertions disabled, any other type gets past this line and fails at the cast
            // with a ClassCastException.
            assert modifierBaseComplexType instanceof ModuleParameterModifierComplexType;
            ModuleParameterModifierComplexType moduleParameterModifierComplexType = (ModuleParameterModifierComplexType)modifierBaseComplexType;
            // Without a filter nothing is required, and the shared immutable empty list is
            // returned.
            if (moduleParameterModifierComplexType.getFilter() == null)
                return Collections.emptyList();
            else
                return Arrays.asList(moduleParameterModifierComplexType.getFilter().getModuleParameterId());
        }
    }
}

/*
 * Describes a kind of modifier: its id, display name, class name, default modifier object and
 * several behaviour flags. Equality and hashing look only at the id, so two instances with the
 * same id but different flags compare equal. The NONE sentinel is built by the private constructor
 * with null id, name, class name and default modifier and every flag false, and it prints as
 * "NONE". Two of the flags are non-final fields with default initialisers, so the private
 * constructor leaves them false.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.util.TextUtils;

public class CompoundModifierType implements ModifierType {

    /**
     * A shared sentinel that toString recognises by identity, not by comparing fields.
     */
    public static final CompoundModifierType NONE = new CompoundModifierType();

    private final String id;
    private final String name;
    private final String className;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final boolean enableApplyToButton;
    private ModifierBaseComplexType modifierBaseComplexType;
    private final Object defaultModifier;
    /**
     * These two are not final, so the private constructor can leave them at their false
     * initialisers instead of assigning them.
     */
    private boolean injectDataForEntireForecastPeriod=false;
    private boolean useLocationLongName=false;

    @Override
    public int hashCode() {
        // A null id, as in NONE, hashes to 0, which keeps hashCode consistent with the id-only
        // equals.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // instanceof is false for null, so equals(null) returns false without reaching the typed
        // overload.
        if (obj instanceof CompoundModifierType)
            return equals((CompoundModifierType) obj);
        else
            return false;
    }

    private boolean equals(final CompoundModifierType o) {
        // Name, class name, default modifier and every flag are ignored, so changing a flag never
        // changes equality.
        return TextUtils.equals(o.id, id);
    }

    @Override
    public boolean isInjectDataForEntireForecastPeriod() {
        return injectDataForEntireForecastPeriod;
    }

    @Override
    public boolean isEnableApplyToButton() {
        return enableApplyToButton;
    }

    @Override
    public boolean hasMultipleParameters() {
        return multipleParameters;
    }

    @Override
    public boolean hasMultipleModuleInstances() {
        return multipleModuleInstances;
    }

    private CompoundModifierType() {
        id = null;
        name = null;
        className = null;
        defaultModifier = null;
        multipleParameters = false;
        multipleModuleInstances = false;
        enableApplyToButton = false;
    }

    /**
     * The argument order is easy to get wrong: useLocationLongName comes third, before className,
     * while the other booleans come after defaultModifier.
     */
    public CompoundModifierType(String id, String name,boolean useLocationLongName, String className, Object defaultModifier, boolean multipleParameters,
                                boolean multipleModuleInstances, boolean enableApplyToButton, boolean injectDataForEntireForecastPeriod) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.defaultModifier = defaultModifier;
        this.multipleParameters = multipleParameters;
        this.multipleModuleInstances = multipleModuleInstances;
        this.enableApplyToButton = enableApplyToButton;
        this.injectDataForEntireForecastPeriod = injectDataForEntireForecastPeriod;
        this.useLocationLongName = useLocationLongName;
    }


    public boolean isUseLocationLongName()
    {
        return useLocationLongName;
    }


    public String getClassName() {
        return className;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }



    @Override
    public Object getDefaultModifier() {
        return defaultModifier;
    }

    @Override
    public String toString() {
        // The sentinel is detected by reference. Any other instance shows its name, or its id when
        // the name is null.
        if (this == NONE)
            return "NONE";

        return name != null ? name : id;
    }

}

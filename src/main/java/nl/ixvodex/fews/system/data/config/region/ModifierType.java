package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Clasz;

/**
 * Common view of a modifier type. Unless overridden, a type is not spatial, shows the selection
 * panel, and does not limit itself to the last applied modifier.
 */
public interface ModifierType {
    Clasz<ModifierType> clasz = Clasz.get(ModifierType.class);

    boolean isInjectDataForEntireForecastPeriod();

    boolean isEnableApplyToButton();

    boolean hasMultipleParameters();

    boolean hasMultipleModuleInstances();

    /**
     * Whether this modifier is a spatial modifier.
     * @return true for spatial modifiers
     */
    default boolean isSpatialModifier() {
        return false;
    }

    /**
     * Class name
     *
     * @return modifier class name
     */
    String getClassName();

    /**
     * Id
     *
     * @return modifier id
     */
    String getId();

    /**
     * Name
     *
     * @return modifier name
     */
    String getName();

    /**
     * Gets the default data modifier instance
     *
     * @return Default instance of the modifier
     */
    Object getDefaultModifier();

    /**
     * Whether to show the selection panel
     */
    default boolean showSelectionPanel() {
        return true;
    }

    /**
     * Whether only the last applied modifier is used
     */
    default boolean isOnlyApplyLastModifier() {
        return false;
    }

}

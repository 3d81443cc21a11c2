package nl.ixvodex.fews.gui.explorer;

/**
 * How the explorer starts again after FewsExplorerEnvironment.exit(RestartChoice).
 */
public enum RestartChoice {
    /**
     * Start again on the same local data store and configuration.
     */
    RESTART,
    /**
     * Start again on the water coach scenario's local data store (localDataStore/local.tmp).
     */
    SWITCH_TO_ANOTHER_LOCAL_DATASTORE,
    /**
     * As SWITCH_TO_ANOTHER_LOCAL_DATASTORE, and on the scenario's configuration
     * (Config/Config.tmp.zip).
     */
    SWITCH_TO_WATER_COACH_DATA_STORE_AND_CONFIG_ZIP
}

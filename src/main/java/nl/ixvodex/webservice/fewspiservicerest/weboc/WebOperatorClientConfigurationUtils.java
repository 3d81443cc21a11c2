/*
 * Produces the web operator client configuration as a castor object, either read from a system
 * config file or built in code. When no file name is given but a data store is, the default file
 * named WebOperatorClient is used if it exists. A resolved name is looked up among the data
 * store's default system config files and unmarshalled. The result is checked so that each of the
 * seven component kinds appears at most once. Without a resolved name, a fallback configuration is
 * assembled with a general title plus a schematic status display, a spatial display and a topology
 * display.
 */
package nl.ixvodex.webservice.fewspiservicerest.weboc;

import nl.ixvodex.fews.castor.WebOperatorClientComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientComponentChoice;
import nl.ixvodex.fews.castor.WebOperatorClientComponentsComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientGeneralComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientSchematicStatusDisplayComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientSpatialDisplayComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientTopologyDisplayComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;

/**
 * Holds static helpers only; the private constructor prevents instances.
 */
public final class WebOperatorClientConfigurationUtils {
    private WebOperatorClientConfigurationUtils() {
    }

    /**
     * Returns a non-null configuration or throws. IllegalArgumentException is thrown when a named
     * file is not among the defaults, and IllegalStateException when a component kind repeats.
     * DataStoreException is declared for the data store and unmarshalling calls.
     */
    public static WebOperatorClientComplexType getWebOperatorClientConfiguration(String configurationFileString, DataStore dataStore) throws DataStoreException {
        WebOperatorClientComplexType webOperatorClientComplexType = null;
        // An explicit name always wins. The default file is probed only when the caller passed
        // none, and if it is absent the name stays null and the built-in fallback is used.
        if (configurationFileString == null && dataStore != null) {
            ConfigFile webOperatorClientConfigFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get("WebOperatorClient");
            if (webOperatorClientConfigFile != null) {
                configurationFileString = "WebOperatorClient";
            }
        }

        if (configurationFileString != null) {
            // Explicit names are checked against the same defaults map, so a name that is not a
            // default system config file is rejected rather than ignored.
            ConfigFile webOperatorClientConfigFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(configurationFileString);
            if (webOperatorClientConfigFile == null) {
                throw new IllegalArgumentException("The configured WebOperatorClient config file does not exist");
            }
            webOperatorClientComplexType  = webOperatorClientConfigFile.unmarshal(WebOperatorClientComplexType.class);

            // One counter per component kind, each filled by a single pass over the component
            // choices.
            int numberOfTimeSeriesDisplays = 0;
            int numberOfSystemMonitors = 0;
            int numberOfSchematicStatusDisplays = 0;
            int numberOfSpatialDisplays = 0;
            int numberOfDataViewers = 0;
            int numberOfArchiveDisplays = 0;
            int numberOfTopologyDisplays = 0;

            // Each kind is tested separately, so a choice carrying more than one kind is counted
            // for each of them.
            for (int i = 0; i < webOperatorClientComplexType.getComponents().getWebOperatorClientComponentChoiceCount(); i++) {
                WebOperatorClientComponentChoice choice = webOperatorClientComplexType.getComponents().getWebOperatorClientComponentChoice(i);
                if (choice.getTimeSeriesDisplay() != null) {
                    numberOfTimeSeriesDisplays++;
                }
                if (choice.getSystemMonitor() != null) {
                    numberOfSystemMonitors++;
                }
                if (choice.getSchematicStatusDisplay() != null) {
                    numberOfSchematicStatusDisplays++;
                }
                if (choice.getSpatialDisplay() != null) {
                    numberOfSpatialDisplays++;
                }
                if (choice.getDataViewer() != null) {
                    numberOfDataViewers++;
                }
                if (choice.getArchiveDisplay() != null) {
                    numberOfArchiveDisplays++;
                }
                if (choice.getTopologyDisplay() != null) {
                    numberOfTopologyDisplays++;
                }
            }
            // The checks run in a fixed order and only the first violation is reported. For
            // example, a file with two archive displays and three data viewers fails with the
            // archive display message alone.
            if (numberOfArchiveDisplays > 1) {
                throw new IllegalStateException("Config.Error: maximum number of archiveDisplays = 1");
            } else if (numberOfDataViewers > 1) {
                throw new IllegalStateException("Config.Error: maximum number of numberOfDataViewers = 1");
            } else if (numberOfSpatialDisplays > 1) {
                throw new IllegalStateException("Config.Error: maximum number of numberOfSpatialDisplays = 1");
            } else if (numberOfSchematicStatusDisplays > 1) {
                throw new IllegalStateException("Config.Error: maximum number of numberOfSchematicStatusDisplays = 1");
            } else if (numberOfSystemMonitors > 1) {
                throw new IllegalStateException("Config.Error: maximum number of numberOfSystemMonitors = 1");
            } else if (numberOfTimeSeriesDisplays > 1) {
                throw new IllegalStateException("Config.Error: maximum number of numberOfTimeSeriesDisplays = 1");
            }  else if (numberOfTopologyDisplays > 1) {
                throw new IllegalStateException("Config.Error: maximum number of topologyDisplays = 1");
            }
        } else {
            // Reached when no name was given and either no data store was passed or it has no
            // default WebOperatorClient file.
            webOperatorClientComplexType = new WebOperatorClientComplexType();

            WebOperatorClientGeneralComplexType webOperatorClientGeneralComplexType = new WebOperatorClientGeneralComplexType();
            webOperatorClientGeneralComplexType.setTitle("Delft-FEWS Web OC");
            webOperatorClientComplexType.setGeneral(webOperatorClientGeneralComplexType);

            WebOperatorClientComponentsComplexType webOperatorClientComponentsComplexType = new WebOperatorClientComponentsComplexType();
            // Each component is wrapped in its own choice, which holds exactly one display kind.
            WebOperatorClientComponentChoice webOperatorClientComponentSchematicStatusDisplayChoice = new WebOperatorClientComponentChoice();
            WebOperatorClientSchematicStatusDisplayComplexType webOperatorClientSchematicStatusDisplayComplexType = new WebOperatorClientSchematicStatusDisplayComplexType();
            webOperatorClientSchematicStatusDisplayComplexType.setTitle("Schematic Status Display");
            webOperatorClientComponentSchematicStatusDisplayChoice.setSchematicStatusDisplay(webOperatorClientSchematicStatusDisplayComplexType);
            // Components are added in the order schematic status, spatial, topology, and keep that
            // order in the components list.
            webOperatorClientComponentsComplexType.addWebOperatorClientComponentChoice(webOperatorClientComponentSchematicStatusDisplayChoice);

            WebOperatorClientComponentChoice webOperatorClientComponentSpatialDisplayChoice = new WebOperatorClientComponentChoice();
            WebOperatorClientSpatialDisplayComplexType webOperatorClientSpatialDisplayComplexType = new WebOperatorClientSpatialDisplayComplexType();
            webOperatorClientSpatialDisplayComplexType.setTitle("Spatial Display");
            webOperatorClientComponentSpatialDisplayChoice.setSpatialDisplay(webOperatorClientSpatialDisplayComplexType);
            webOperatorClientComponentsComplexType.addWebOperatorClientComponentChoice(webOperatorClientComponentSpatialDisplayChoice);

            WebOperatorClientComponentChoice webOperatorClientComponentTopologyDisplayChoice = new WebOperatorClientComponentChoice();
            WebOperatorClientTopologyDisplayComplexType webOperatorClientTopologyDisplayComplexType = new WebOperatorClientTopologyDisplayComplexType();
            webOperatorClientTopologyDisplayComplexType.setTitle("Topology Display");
            webOperatorClientComponentTopologyDisplayChoice.setTopologyDisplay(webOperatorClientTopologyDisplayComplexType);
            webOperatorClientComponentsComplexType.addWebOperatorClientComponentChoice(webOperatorClientComponentTopologyDisplayChoice);
            webOperatorClientComplexType.setComponents(webOperatorClientComponentsComplexType);
        }
        return webOperatorClientComplexType;
    }
}

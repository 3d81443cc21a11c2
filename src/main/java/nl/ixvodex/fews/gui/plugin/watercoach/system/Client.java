package nl.ixvodex.fews.gui.plugin.watercoach.system;

import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;

/**
 * A participant of a game that is not run stand-alone: it plays the scenario and script that the
 * application config selects. Creating it reads that script, so an application config whose
 * selection cannot be read is reported at once.
 */
public class Client {
    public Client(ApplicationConfig config) throws Exception {
        WaterCoachUtils.getScript(config.getScenarioDatabasePath(), config.getSelectedScenario(), config.getSelectedScript(), config.getFewsEnvironment().getRegionConfig());
    }
}

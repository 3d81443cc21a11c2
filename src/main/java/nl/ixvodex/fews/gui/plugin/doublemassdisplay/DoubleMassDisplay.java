/*
 * Explorer plugin that only tracks a lifecycle flag. run checks and stores the environment and
 * marks the plugin alive, dispose clears the flag, and the toFront, selection and config-file
 * callbacks do nothing.
 */
package nl.ixvodex.fews.gui.plugin.doublemassdisplay;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DoubleMassDisplay extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer, FewsExplorerSelectionConsumer {

    private final static Logger log = LogManager.getLogger();

    /**
     * False before run succeeds and again after dispose, which is what isAlive reports.
     */
    private boolean alive = false;
    private FewsEnvironment environment = null;

    public void run(FewsEnvironment environment, String argument) {
        // A null environment is rejected before any state changes, so alive stays false after this
        // exception.
        if (environment == null) throw new IllegalArgumentException("Argument 'environment' is null.");
        this.environment = environment;

        alive = true;
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
    }

    public void setFewsExplorerSelection(FewsExplorerSelection fewsExplorerSelection) {
    }

    public void setConfigFile(ConfigFile configFile) {
    }

    public void dispose() {
        alive = false;
    }
}

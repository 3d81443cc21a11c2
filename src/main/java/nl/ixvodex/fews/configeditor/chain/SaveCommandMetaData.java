package nl.ixvodex.fews.configeditor.chain;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;

/**
 * A command that writes one configuration file; the review dialog lists the files that will change.
 */
public interface SaveCommandMetaData {

    /**
     * @return the <code>ConfigFile</code> this command saves.
     */
    ConfigFile getConfigFile();
}

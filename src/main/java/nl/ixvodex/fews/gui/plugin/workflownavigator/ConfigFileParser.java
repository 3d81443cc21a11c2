/*
 * Adds a parse step that fills a navigator object config from a config file.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;

public interface ConfigFileParser extends NavigatorObjectConfig {
	void parse(ConfigFile safeClone) throws IOException;
}

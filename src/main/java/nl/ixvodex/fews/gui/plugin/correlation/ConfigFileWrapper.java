/*
 * Wraps a config file for list display. toString gives the file's name, or null when there is no
 * file, and two wrappers are equal when they hold the identical file instance.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;

public class ConfigFileWrapper {

	private final ConfigFile configFile;

	public ConfigFileWrapper( ConfigFile configFile ) {
		this.configFile = configFile;
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	public String toString() {
		return configFile == null ? null : configFile.getName();
	}

	public boolean equals( Object object ) {
		if( object instanceof ConfigFileWrapper ) {
			return ((ConfigFileWrapper)object).getConfigFile() == configFile;
		}
		return false;
	}

}

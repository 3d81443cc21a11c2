/*
 * Callback through which an implementer is handed a ConfigFile.
 */
package nl.ixvodex.fews.system.data.config.files;

public interface ConfigFileConsumer {

    void setConfigFile(ConfigFile configFile);

}

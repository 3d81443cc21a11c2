/*
 * Interface for reaching configuration: the default region configuration, default flag and unit
 * conversions and id maps per module instance id, and four groups of configuration files.
 */
package nl.ixvodex.fews.openapi;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;

public interface Config {

    RegionConfig getDefaultRegionConfig();

    FlagConversions getDefaultFlagConversions(final String moduleInstanceId);

    UnitConversions getDefaultUnitConversions(final String moduleInstanceId);

    IdMap getDefaultIdMap(final String moduleInstanceId);

    ConfigFiles getPiClientConfigFiles();

    ConfigFiles getPiServiceConfigFiles();

    ConfigFiles getRootConfigFiles();

    ConfigFiles getSystemConfigFiles();
}

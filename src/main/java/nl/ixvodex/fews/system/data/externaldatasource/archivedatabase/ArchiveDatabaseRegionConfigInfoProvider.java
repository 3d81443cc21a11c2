/*
 * Lookup of location and parameter information by id, handed to plugins through the environment
 * settings.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.LocationInfo;

public interface ArchiveDatabaseRegionConfigInfoProvider {

	LocationInfo getLocationInfo(String locationId);

	ParameterInfo getParameterInfo(String parameterId);
}

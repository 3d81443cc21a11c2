package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

/**
 * Looks up location and parameter info by id.
 */
public interface ArchiveDatabaseRegionConfigInfoProvider {

	LocationInfo getLocationInfo(String locationId);

	ParameterInfo getParameterInfo(String parameterId);
}

package nl.ixvodex.webservice.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.PlotComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExportContent;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.webservice.common.utils.WebserviceSearchPeriodUtils;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;

/**
 * Data access of the web services: the keys of their properties and the conversions (id map,
 * unit and flag conversions) that a property names in the region configuration.
 */
public final class DacUtils {

	/**
	 * Keys of the web service properties; the key is the constant's name.
	 */
	public enum ConfigProperties {
		DATE_FORMAT,
		TIME_ZONE,
		TIME_ZONE_ID,
		TIME_STEP,
		MISSING_VALUE,
		ENABLE_PERMISSIONS,
		PERMISSIONS_DEFAULT_USER,
		READONLY_MODE,
		EXPORT_IDMAP_ID,
		EXPORT_UNITCONVERSION_ID,
		EXPORT_FLAGCONVERSION_ID,
		IMPORT_IDMAP_ID,
		IMPORT_UNITCONVERSION_ID,
		UPDATE_FREQUENCY_ARCHIVE_SYNCHRONIZER,
		WEB_OPERATOR_CLIENT_CONFIGURATION
	}

	/**
	 * What a user wants to do with the time series of a filter.
	 */
	public enum PermissionType {
		VIEW,
		EDIT
	}

	private DacUtils() {
	}

	/**
	 * The active id map of the id; no id (property not set) gives null, i.e. ids are not mapped.
	 * An unknown id is logged by the configuration and also gives null.
	 */
	public static IdMap getIdMap(DataStore dataStore, String idMapId) {
		if (idMapId == null) return null;
		return dataStore.getConfig().getDefaultIdMap(idMapId);
	}

	/**
	 * Like getIdMap for unit conversions: null means units are not converted.
	 */
	public static UnitConversions getUnitConversions(DataStore dataStore, String unitConversionsId) {
		if (unitConversionsId == null) return null;
		return dataStore.getConfig().getDefaultUnitConversions(unitConversionsId);
	}

	/**
	 * Like getIdMap for flag conversions: null means flags are not converted.
	 */
	public static FlagConversions getFlagConversions(DataStore dataStore, String flagConversionsId) {
		if (flagConversionsId == null) return null;
		return dataStore.getConfig().getDefaultFlagConversions(flagConversionsId);
	}

	/**
	 * True when the region's active web services configuration file of the name changed after
	 * the check time (Long.MIN_VALUE: never read, so any existing file counts as changed); false
	 * when the region has no such file.
	 */
	public static boolean isWebServiceSysteConfigUpdated(DataStore dataStore, String webServicesConfigFileName, long checkTime) {
		ConfigFile configFile = dataStore.getConfig().getPiServiceConfigFiles().getDefaults().get(webServicesConfigFileName);
		if (configFile == null) return false;
		return checkTime == Long.MIN_VALUE || configFile.getModifiedTime() > checkTime;
	}

	/**
	 * The time series sets of the filter that the permissions allow (VIEW: the filter's view
	 * permission, EDIT: its edit permission; no permissions object or no permission configured:
	 * allowed). No filter id: the sets of all filters of the region. An unknown filter, or one the
	 * user may not see, gives TimeSeriesSets.NONE.
	 */
	public static TimeSeriesSets getTimeSeriesSetsForFilter(String filterId, DataStore dataStore, Properties properties,
															 Permissions permissions, PermissionType permissionType) {
		Filters filters = dataStore.getConfig().unmarshalRegionConfig().getFilters();
		if (filterId == null) {
			List<TimeSeriesSets> sets = new ArrayList<>();
			for (int i = 0; i < filters.size(); i++) {
				if (FilterUtils.isAllowed(filters.get(i), permissions, permissionType)) sets.add(filters.get(i).getTimeSeriesSets());
			}
			return new TimeSeriesSets(sets.toArray(new TimeSeriesSets[0]));
		}
		Filter filter = filters.get(filterId);
		if (filter == null || !FilterUtils.isAllowed(filter, permissions, permissionType)) return TimeSeriesSets.NONE;
		return filter.getTimeSeriesSets();
	}


	/**
	 * The time series of the request: the sets of its filter narrowed to its parameters and
	 * locations, read for the request period (start/end time; an open side is unbounded) at
	 * timeZero, with the export id map, unit and flag conversions the properties (or the request)
	 * name. No matching set gives empty content. The archive flag, plot and last flag are taken for
	 * the archive and display group requests; the content of the data store does not depend on them.
	 */
	public static TimeSeriesContent getTimeSeriesContent(QueryParameters qp, DataStore dataStore, Permissions permissions,
														  Properties properties, TimeZone timeZone, boolean archive,
														  PlotComplexType plotComplexType, boolean readValues, long timeZero) {
		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
		TimeSeriesSets sets = getTimeSeriesSetsForFilter(qp.getFilterId(), dataStore, properties, permissions, PermissionType.VIEW);
		if (qp.getParameterIds() != null && !qp.getParameterIds().isEmpty()) {
			List<Parameter> parameters = new ArrayList<>();
			for (String id : qp.getParameterIds()) {
				Parameter parameter = regionConfig.getParameters().get(id);
				if (parameter != null) parameters.add(parameter);
			}
			sets = sets.extractSubSets(ParameterUtils.asList(parameters));
		}
		if (qp.getLocationIds() != null && !qp.getLocationIds().isEmpty()) {
			List<Location> locations = new ArrayList<>();
			for (String id : qp.getLocationIds()) {
				Location location = regionConfig.getLocations().get(id);
				if (location != null) locations.add(location);
			}
			sets = sets.extractSubSets(LocationUtils.asList(locations));
		}
		String idMapId = qp.getExportIdMap() != null ? qp.getExportIdMap() : properties.getProperty(ConfigProperties.EXPORT_IDMAP_ID.toString(), null);
		String unitConversionsId = qp.getExportUnitConversionId() != null ? qp.getExportUnitConversionId() : properties.getProperty(ConfigProperties.EXPORT_UNITCONVERSION_ID.toString(), null);
		float missingValue = Float.parseFloat(properties.getProperty(ConfigProperties.MISSING_VALUE.toString(), "NaN"));
		try {
			TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, timeZero);
			if (qp.getStartTime() != null || qp.getEndTime() != null) {
				Period period = WebserviceSearchPeriodUtils.getSearchPeriod(qp.getStartTime(), qp.getEndTime());
				timeSeriesView.setOverrulingViewPeriod(period);
				timeSeriesView.setOverruleViewPeriodAlways(true);
			}
			timeSeriesView.setThresholdsVisible(qp.isShowThresholds());
			TimeSeriesArrays arrays = timeSeriesView.read(sets);
			return new TimeSeriesExportContent(arrays, timeZone, getFlagConversions(dataStore, properties.getProperty(ConfigProperties.EXPORT_FLAGCONVERSION_ID.toString(), null)),
					getUnitConversions(dataStore, unitConversionsId), getIdMap(dataStore, idMapId), missingValue, qp.isConvertDatum(), qp.isOmitMissing());
		} catch (DataStoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * The value types of the series that the time series requests of the service deliver: scalar
	 * series (samples, grids and profiles have requests of their own).
	 */
	public static TimeSeriesValueType[] getTimeSeriesValueTypes(Properties properties) {
		return new TimeSeriesValueType[]{TimeSeriesValueType.SCALAR};
	}

	/**
	 * The period of the values a request asks for: its start and end time (an open side is
	 * unbounded). The forecast and creation time search periods select series, not values.
	 */
	public static Period getRequestPeriod(QueryParameters qp, Period forecastSearchPeriod, Period creationPeriod) {
		return WebserviceSearchPeriodUtils.getSearchPeriod(qp.getStartTime(), qp.getEndTime());
	}

	/**
	 * Orders headers by location id, then parameter id, qualifier set and ensemble member.
	 */
	public static int comparator(FewsTimeSeriesHeader first, FewsTimeSeriesHeader second) {
		int locationCompare = first.getLocationId().compareTo(second.getLocationId());
		if (locationCompare != 0) return locationCompare;
		int parameterCompare = first.getParameterId().compareTo(second.getParameterId());
		if (parameterCompare != 0) return parameterCompare;
		int qualifierCompare = first.getQualifierSet().compareToEntry(second.getQualifierSet());
		if (qualifierCompare != 0) return qualifierCompare;
		return first.getEnsembleMember().compareTo(second.getEnsembleMember());
	}

	/**
	 * The visible workflows of the region that the permissions allow to view (no permissions
	 * object or no view permission configured: allowed), in configuration order.
	 */
	public static WorkflowDescriptor[] getWorkflowDescriptors(DataStore dataStore, Permissions permissions) {
		WorkflowDescriptors workflowDescriptors = dataStore.getConfig().unmarshalRegionConfig().getWorkflowDescriptors();
		List<WorkflowDescriptor> result = new ArrayList<>();
		for (int i = 0; i < workflowDescriptors.size(); i++) {
			WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(i);
			if (!workflowDescriptor.isVisible()) continue;
			String permission = workflowDescriptor.getViewPermission();
			if (permissions == null || permission == null || permissions.hasPermission(permission)) result.add(workflowDescriptor);
		}
		return result.toArray(new WorkflowDescriptor[0]);
	}

	/**
	 * The region's workflow of the id; an unknown id is an IllegalArgumentException.
	 */
	public static WorkflowDescriptor getWorkflowDescriptorByDataStore(DataStore dataStore, String workflowId) {
		WorkflowDescriptor workflowDescriptor = dataStore.getConfig().unmarshalRegionConfig().getWorkflowDescriptors().get(workflowId);
		if (workflowDescriptor == null) throw new IllegalArgumentException("Workflow " + workflowId + " does not exist");
		return workflowDescriptor;
	}
}

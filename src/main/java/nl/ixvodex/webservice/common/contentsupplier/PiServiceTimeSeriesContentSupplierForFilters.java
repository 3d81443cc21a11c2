package nl.ixvodex.webservice.common.contentsupplier;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesHeaderFactory;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;

/**
 * The header filter of the PI service time series requests (time series, interval statistics,
 * samples) that select through filters.
 */
public final class PiServiceTimeSeriesContentSupplierForFilters {

	private PiServiceTimeSeriesContentSupplierForFilters() {
	}

	/**
	 * The headers of the request's value types, locations, parameters, qualifiers, module instances,
	 * ensemble and ensemble member; a list the request leaves empty restricts nothing. Ids are the
	 * region's own (as DacUtils selects them; the export id map is not applied back); unknown ids are
	 * left out, so a request of only unknown ids selects no header of that kind. The headers
	 * carry no creation time, so the creation period is not applied here.
	 */
	public static TimeSeriesHeaderFactory.FactoryFilter createHeaderFactoryFilter(QueryParameters qp, DataStore dataStore, IdMap idMap,
			EnumSet<TimeSeriesValueType> valueTypes, Period creationPeriod, TimeSeriesView timeSeriesView) {
		RegionConfig regionConfig = timeSeriesView.getRegionConfig();
		Locations locations = null;
		if (isGiven(qp.getLocationIds())) {
			List<Location> list = new ArrayList<>();
			for (String id : qp.getLocationIds()) {
				Location location = regionConfig.getLocations().get(id);
				if (location != null) list.add(location);
			}
			locations = LocationUtils.asList(list);
		}
		Parameters parameters = null;
		if (isGiven(qp.getParameterIds())) {
			List<Parameter> list = new ArrayList<>();
			for (String id : qp.getParameterIds()) {
				Parameter parameter = regionConfig.getParameters().get(id);
				if (parameter != null) list.add(parameter);
			}
			parameters = ParameterUtils.asList(list);
		}
		Qualifiers qualifiers = null;
		if (isGiven(qp.getQualifierIds())) {
			List<Qualifier> list = new ArrayList<>();
			for (String id : qp.getQualifierIds()) {
				Qualifier qualifier = regionConfig.getQualifiers().get(id);
				if (qualifier != null) list.add(qualifier);
			}
			qualifiers = QualifierUtils.asList(list);
		}
		ModuleInstanceDescriptors moduleInstances = null;
		if (isGiven(qp.getModuleInstanceIds())) {
			List<ModuleInstanceDescriptor> list = new ArrayList<>();
			for (String id : qp.getModuleInstanceIds()) {
				ModuleInstanceDescriptor moduleInstance = regionConfig.getModuleInstanceDescriptors().get(id);
				if (moduleInstance != null) list.add(moduleInstance);
			}
			moduleInstances = ModuleInstanceUtils.asList(list);
		}
		return new TimeSeriesHeaderFactory.FactoryFilter(null, false, valueTypes == null || valueTypes.isEmpty() ? null : valueTypes, null,
				locations, parameters, qualifiers, moduleInstances, null, Long.MIN_VALUE, qp.getEnsembleId(), qp.getEnsembleMemberId());
	}

	private static boolean isGiven(List<String> ids) {
		return ids != null && !ids.isEmpty();
	}
}

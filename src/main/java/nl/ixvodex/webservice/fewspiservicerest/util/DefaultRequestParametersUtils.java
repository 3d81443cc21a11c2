package nl.ixvodex.webservice.fewspiservicerest.util;

import java.util.Arrays;

import nl.ixvodex.fews.castor.DefaultRequestParametersComplexType;
import nl.ixvodex.fews.castor.PiRestServiceComplexType;
import nl.ixvodex.fews.castor.WebServicesComplexType;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;

/**
 * The default request parameters of the PI REST service (WebServices.xml, piRestService section):
 * a named set of request values that a time series request takes over with
 * defaultRequestParametersId.
 */
public final class DefaultRequestParametersUtils {

	private DefaultRequestParametersUtils() {
	}

	/**
	 * The configured default request parameters of the id; null when the id is null, the
	 * configuration has no PI REST service section or no set of the id.
	 */
	public static DefaultRequestParametersComplexType getDefaultRequestParameters(WebServicesComplexType webServicesConfiguration, String id) {
		if (id == null || webServicesConfiguration == null) return null;
		PiRestServiceComplexType piRestService = webServicesConfiguration.getPiRestService();
		if (piRestService == null) return null;
		for (DefaultRequestParametersComplexType defaultRequestParameters : piRestService.getDefaultRequestParameters()) {
			if (id.equals(defaultRequestParameters.getId())) return defaultRequestParameters;
		}
		return null;
	}

	/**
	 * Copies the configured values onto the query where the request gave none. The export id map
	 * and unit conversion are taken from the defaults unless the request named them itself
	 * (overruled).
	 */
	public static void applyDefaultRequestParameters(boolean exportIdMapOverruled, boolean exportUnitConversionOverruled,
													 QueryParameters qp, DefaultRequestParametersComplexType defaults) {
		if (qp.getFilterId() == null && defaults.getFilterId() != null) qp.setFilterId(defaults.getFilterId());
		if (isEmpty(qp.getLocationIds()) && defaults.getLocationId().length > 0) qp.setLocationIds(Arrays.asList(defaults.getLocationId()));
		if (isEmpty(qp.getParameterIds()) && defaults.getParameterId().length > 0) qp.setParameterIds(defaults.getParameterId());
		if (isEmpty(qp.getQualifierIds()) && defaults.getQualifierId().length > 0) qp.setQualifierIds(defaults.getQualifierId());
		if (isEmpty(qp.getModuleInstanceIds()) && defaults.getModuleInstanceId().length > 0) qp.setModuleInstanceIds(defaults.getModuleInstanceId());
		if (qp.getEnsembleId() == null && defaults.getEnsembleId() != null) qp.setEnsembleId(defaults.getEnsembleId());
		if (qp.getEnsembleMemberId() == null && defaults.getEnsembleMemberId() != null) qp.setEnsembleMemberId(defaults.getEnsembleMemberId());
		if (qp.getTimeStepId() == null && defaults.getTimeStepId() != null) qp.setTimeStepId(defaults.getTimeStepId());
		if (!exportIdMapOverruled && defaults.getExportIdMap() != null) qp.setExportIdMap(defaults.getExportIdMap());
		if (!exportUnitConversionOverruled && defaults.getExportUnitConversionId() != null) qp.setExportUnitConversionId(defaults.getExportUnitConversionId());
	}

	private static boolean isEmpty(java.util.List<String> ids) {
		return ids == null || ids.isEmpty();
	}
}

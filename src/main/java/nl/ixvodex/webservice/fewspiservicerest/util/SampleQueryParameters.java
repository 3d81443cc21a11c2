package nl.ixvodex.webservice.fewspiservicerest.util;

import java.util.List;

import nl.ixvodex.webservice.data.dac.common.QueryParameters;

/**
 * The parameters of a samples request: those of a time series request plus the requested
 * (external) sample ids and whether only the time series within a sample are returned.
 */
public class SampleQueryParameters extends QueryParameters {

	private String[] sampleIds = null;
	private boolean filterTimeSeriesWithinSample = false;

	public SampleQueryParameters() {
	}

	/**
	 * Null (not requested) stays null.
	 */
	public void setSampleIds(List<String> sampleIds) {
		this.sampleIds = sampleIds == null ? null : sampleIds.toArray(new String[0]);
	}

	public String[] getSampleIds() {
		return sampleIds;
	}

	public void setFilterTimeSeriesWithinSample(boolean filterTimeSeriesWithinSample) {
		this.filterTimeSeriesWithinSample = filterTimeSeriesWithinSample;
	}

	public boolean isFilterTimeSeriesWithinSample() {
		return filterTimeSeriesWithinSample;
	}
}

package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Collections;
import java.util.Map;

/**
 * A forecast in an external netcdf storage of the archive: the storage, the forecast time and the
 * requested attributes of the forecast with their values.
 */
public class ExternalNetcdfStorageForecast {

	private final String externalStorageId;
	private final long forecastTime;
	private final Map<String, String> attributes;

	public ExternalNetcdfStorageForecast(String externalStorageId, long forecastTime, Map<String, String> attributes) {
		this.externalStorageId = externalStorageId;
		this.forecastTime = forecastTime;
		this.attributes = attributes;
	}

	public String getExternalStorageId() {
		return externalStorageId;
	}

	public long getForecastTime() {
		return forecastTime;
	}

	public Map<String, String> getAttributes() {
		return Collections.unmodifiableMap(attributes);
	}
}

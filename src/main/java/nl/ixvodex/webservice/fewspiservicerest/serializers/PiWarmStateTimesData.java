package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Map;

/**
 * The warm state times per module instance id, for the warmstates/times request.
 */
public class PiWarmStateTimesData {

	private final Map<String, long[]> warmStateTimes;

	public PiWarmStateTimesData(Map<String, long[]> warmStateTimes) {
		this.warmStateTimes = warmStateTimes;
	}

	public Map<String, long[]> getWarmStateTimes() {
		return warmStateTimes;
	}
}

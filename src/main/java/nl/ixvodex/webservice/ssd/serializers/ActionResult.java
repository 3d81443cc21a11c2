package nl.ixvodex.webservice.ssd.serializers;

import java.util.Collections;
import java.util.Map;

import nl.ixvodex.webservice.common.PiActionRequests;
import nl.ixvodex.webservice.ssd.server.actions.timeseriesdisplay.ActionConfig;

/**
 * One action of an actions answer: its type ("PI": data read through PI REST requests), its title
 * (none: null), its requests by key (the key of the time series set they read) and the display
 * configuration (none: null).
 */
public class ActionResult {

	private final String type;
	private final String title;
	private final Map<String, PiActionRequests> requests;
	private final ActionConfig config;

	public ActionResult(String type, String title, Map<String, PiActionRequests> requests, ActionConfig config) {
		this.type = type;
		this.title = title;
		this.requests = requests;
		this.config = config;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public Map<String, PiActionRequests> getRequests() {
		return Collections.unmodifiableMap(requests);
	}

	public ActionConfig getConfig() {
		return config;
	}
}

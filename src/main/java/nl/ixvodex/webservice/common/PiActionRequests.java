package nl.ixvodex.webservice.common;

/**
 * The PI REST request of an action: the request (relative to the web application, e.g.
 * "rest/fewspiservice/v1/timeseries/grid?…") with which a client reads the action's data.
 */
public class PiActionRequests {

	private final String request;

	public PiActionRequests(String request) {
		this.request = request;
	}

	public String getRequest() {
		return request;
	}
}

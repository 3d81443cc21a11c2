package nl.ixvodex.webservice.ssd.server.actions.timeseriesdisplay;

/**
 * The display configuration that comes with the requests of a time series display action: its
 * title (none: null).
 */
public class ActionConfig {

	private final String title;

	public ActionConfig(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}

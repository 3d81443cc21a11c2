package nl.ixvodex.webservice.ssd.serializers;

import java.util.Collections;
import java.util.List;

/**
 * The actions answer of a PI REST actions request: its action results.
 */
public class ActionContent {

	private final List<ActionResult> results;

	public ActionContent(List<ActionResult> results) {
		this.results = results;
	}

	/**
	 * An answer without actions (the flag tells that the selection has nothing to show; the callers
	 * only give true).
	 */
	public ActionContent(boolean empty) {
		this.results = Collections.emptyList();
	}

	public List<ActionResult> getResults() {
		return Collections.unmodifiableList(results);
	}
}

package nl.ixvodex.webservice.fewspiservicerest.serializers;

/**
 * The status code of a task run (the one-letter id of the run status, e.g. "C") as the taskrunstatus
 * request returns it.
 */
public class TaskrunStatus {

	private final String code;

	public TaskrunStatus(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}

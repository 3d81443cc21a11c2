package nl.ixvodex.webservice.fewspiservicerest.serializers;

/**
 * An ensemble and the ids of its members, as the REST service's ensemble members request returns
 * them (the main ensemble and unknown ensembles have no member ids).
 */
public class PiEnsembleMembersData {
	private final String ensembleId;
	private final String[] memberIds;

	public PiEnsembleMembersData(String ensembleId, String[] memberIds) {
		this.ensembleId = ensembleId;
		this.memberIds = memberIds;
	}

	public String getEnsembleId() {
		return ensembleId;
	}

	public String[] getMemberIds() {
		return memberIds;
	}
}

package nl.ixvodex.fews.common.ai.systemstatus;

/**
 * How the shells of a fss group hibernate: not at all, or as Azure virtual machines that the MC
 * deallocates (an azure element of the MC configuration names the group).
 */
public enum FssGroupHibernate {
	NONE("none"),
	AZURE("azure");

	private final String code;

	FssGroupHibernate(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}

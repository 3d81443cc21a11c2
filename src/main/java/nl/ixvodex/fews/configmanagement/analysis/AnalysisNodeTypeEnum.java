package nl.ixvodex.fews.configmanagement.analysis;

/**
 * This class <code>AnalysisNodeTypeEnum</code> is enumeration class for type
 * of Analysis Node.
 */
public class AnalysisNodeTypeEnum {
	private String mName;

	/* These are not public constructor, but a private constructor. */
	private AnalysisNodeTypeEnum(String name) {
		// Only the constants below are ever created. Node types are compared with ==, which relies
		// on this.
		this.mName = name;
	}

	/**
	 * Returns the name of the Analysis Node type.
	 */
	public String toString() {
		// The name is display text only. Identity, not the name, decides equality.
		return mName;
	}

	public static final AnalysisNodeTypeEnum ROOTNODE = new AnalysisNodeTypeEnum(
			"RootNode");
	public static final AnalysisNodeTypeEnum WORKFLOW = new AnalysisNodeTypeEnum(
			"WorkFlow");
	public static final AnalysisNodeTypeEnum MODULEINSTANCE = new AnalysisNodeTypeEnum(
			"ModuleInstance");
	public static final AnalysisNodeTypeEnum TIMESERIES = new AnalysisNodeTypeEnum(
			"TimeSeries");

//	 All Analysis Node Types
	public static final AnalysisNodeTypeEnum[] AnalysisNodeType = { AnalysisNodeTypeEnum.ROOTNODE,
			AnalysisNodeTypeEnum.WORKFLOW, AnalysisNodeTypeEnum.MODULEINSTANCE,
			AnalysisNodeTypeEnum.TIMESERIES };
}

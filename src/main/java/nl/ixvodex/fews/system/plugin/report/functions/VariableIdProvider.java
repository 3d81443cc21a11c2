package nl.ixvodex.fews.system.plugin.report.functions;

/**
 * TemplateFunctions that have a TimeSeriesArray as argument
 * should implement this interface if they need access to the variableId.
 */
public interface VariableIdProvider {
	/**
	 * args are the same array parse receives. Each implementation decides which position holds the
	 * variable id.
	 */
	String getVariableId(String[] args);
}

package nl.ixvodex.fews.openapi.transformationmodule;

/**
 * A float variant of Aggregation; implementers must still provide addInput and every other
 * inherited method.
 */
public interface AggregationFloats extends Aggregation {
	/**
	 * Add the float value in the current step from the input to this calculation.
	 */
	void addFloatsInput() throws Exception;
}

package nl.ixvodex.fews.openapi.transformationmodule;

/**
 * Every method declares Exception, so each caller must catch or rethrow it; times are GMT
 * milliseconds.
 */
public interface Aggregation {
	void startCalculation(int modelStep) throws Exception;

	/**
	 * Add the current step from the input to this calculation.
	 * @param modelStep the step going through the model
	 */
	void addInput(int modelStep) throws Exception;

	/**
	 * Returns the start time for this aggregation period
	 *
	 * @return start time (GMT millis) of aggregation period
	 */
	long getStartTime() throws Exception;

	/**
	 * Returns the end time for this aggregation period
	 *
	 * @return end time (GMT millis) of aggregation period
	 */
	long getEndTime() throws Exception;

	/**
	 * Count boundary type for current aggregation period start.
	 */
	InputBoundary getStartBoundary() throws Exception;

	/**
	 * Count boundary type for current aggregation period end.
	 */
	InputBoundary getEndBoundary() throws Exception;

	/**
	 * Identifies the boundary type for the current aggregation period.
	 */
	enum InputBoundary {
		/**
		 * Three constants pair a match with a fallback (previous, missing, next); NEXT alone has
		 * no match option.
		 */
		MATCH_OR_PREVIOUS,
		MATCH_OR_MISSING,
		MATCH_OR_NEXT,
		NEXT
	}
}

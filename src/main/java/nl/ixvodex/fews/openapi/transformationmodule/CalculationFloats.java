package nl.ixvodex.fews.openapi.transformationmodule;

/**
 * Implementers must supply both calculate and calculateFloats, because this extends Calculation.
 */
public interface CalculationFloats extends Calculation {

	/**
	 * Do the calculation, writing the output float valued.
	 */
	void calculateFloats() throws Exception;
}

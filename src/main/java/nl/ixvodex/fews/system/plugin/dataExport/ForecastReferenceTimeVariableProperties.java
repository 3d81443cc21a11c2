/*
 * Holds a single variable name that stays null until it is set; the class has no other state or
 * behaviour.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

public class ForecastReferenceTimeVariableProperties {
	private String forecastReferenceTimeVariableName = null;
	
	public String getForecastReferenceTimeVariableName() {
		return forecastReferenceTimeVariableName;
	}

	public void setForecastReferenceTimeVariableName(String forecastReferenceTimeVariableName) {
		this.forecastReferenceTimeVariableName = forecastReferenceTimeVariableName;
	}
}

/*
 * Holds eleven values, five strings and six nested complex types, that Castor maps to and from
 * XML. The accessors only store and return the fields and check nothing themselves. The required
 * fields, string lengths and patterns are set by
 * ForecastThresholdCrossingXmlComplexTypeDescriptor, whose getJavaClass names this class. Castor's
 * Validator, Marshaller and Unmarshaller apply those rules when validate, isValid, marshal and the
 * static unmarshal method run.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

@SuppressWarnings ( { "unchecked", "serial" })
public class ForecastThresholdCrossingXmlComplexType implements java.io.Serializable {
	// Mapped to the fileName attribute, which the descriptor makes required and limits to 1 to 64
	// characters.
	private String _fileName;
	// An optional attribute, like the next field; when present, the descriptor limits it to 1 to
	// 64 characters.
	private String _locationNameAttribute;
	private String _externalLocationIdAttribute;
	// A required element of at most 255 characters; the descriptor's pattern forbids it from being
	// empty or starting or ending with whitespace.
	private String _forecastThresholdCrossingXmlTemplate;
	// A required element; the descriptor sets no length limit or pattern for it.
	private String _forecastEnsembleTimeSeries;
	private ForecastScenariosComplexType _forecastScenarios;
	private ThresholdCrossingXmlExceedanceComplexType _exceedance;
	private FormattedTimeSeriesComplexType _currentLevelTimeSeries;
	private FloodClassesComplexType _floodClasses;
	// The only complex field that the descriptor does not mark as required and gives no minOccurs.
	private AdditionalThresholdsComplexType _additionalThresholds;
	// The last element in the descriptor's sequence, so it is expected after all the other
	// elements.
	private ThresholdCrossingXmlSiteFiguresComplexType _siteFigures;

	public AdditionalThresholdsComplexType getAdditionalThresholds() {
		return this._additionalThresholds;
	}

	public FormattedTimeSeriesComplexType getCurrentLevelTimeSeries() {
		return this._currentLevelTimeSeries;
	}

	public ThresholdCrossingXmlExceedanceComplexType getExceedance() {
		return this._exceedance;
	}

	public String getExternalLocationIdAttribute() {
		return this._externalLocationIdAttribute;
	}

	public String getFileName() {
		return this._fileName;
	}

	public FloodClassesComplexType getFloodClasses() {
		return this._floodClasses;
	}

	public String getForecastEnsembleTimeSeries() {
		return this._forecastEnsembleTimeSeries;
	}

	public ForecastScenariosComplexType getForecastScenarios() {
		return this._forecastScenarios;
	}

	public String getForecastThresholdCrossingXmlTemplate() {
		return this._forecastThresholdCrossingXmlTemplate;
	}

	public String getLocationNameAttribute() {
		return this._locationNameAttribute;
	}

	public ThresholdCrossingXmlSiteFiguresComplexType getSiteFigures() {
		return this._siteFigures;
	}

	// Only a ValidationException becomes false; any other exception thrown during validation still
	// reaches the caller.
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}

		return true;
	}

	// Marshalling can fail with ValidationException, so set the required values before calling it.
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setAdditionalThresholds(final AdditionalThresholdsComplexType additionalThresholds) {
		this._additionalThresholds = additionalThresholds;
	}

	public void setCurrentLevelTimeSeries(final FormattedTimeSeriesComplexType currentLevelTimeSeries) {
		this._currentLevelTimeSeries = currentLevelTimeSeries;
	}

	// The parameter has the same name as the field, so the this. qualifier is what makes the
	// assignment reach the field.
	public void setExceedance(final ThresholdCrossingXmlExceedanceComplexType _exceedance) {
		this._exceedance = _exceedance;
	}

	public void setExternalLocationIdAttribute(final String externalLocationIdAttribute) {
		this._externalLocationIdAttribute = externalLocationIdAttribute;
	}

	public void setFileName(final String fileName) {
		this._fileName = fileName;
	}

	public void setFloodClasses(final FloodClassesComplexType floodClasses) {
		this._floodClasses = floodClasses;
	}

	public void setForecastEnsembleTimeSeries(final String forecastEnsembleTimeSeries) {
		this._forecastEnsembleTimeSeries = forecastEnsembleTimeSeries;
	}

	public void setForecastScenarios(final ForecastScenariosComplexType forecastScenarios) {
		this._forecastScenarios = forecastScenarios;
	}

	public void setForecastThresholdCrossingXmlTemplate(final String forecastThresholdCrossingXmlTemplate) {
		this._forecastThresholdCrossingXmlTemplate = forecastThresholdCrossingXmlTemplate;
	}

	public void setLocationNameAttribute(final String locationNameAttribute) {
		this._locationNameAttribute = locationNameAttribute;
	}

	public void setSiteFigures(final ThresholdCrossingXmlSiteFiguresComplexType siteFigures) {
		this._siteFigures = siteFigures;
	}

	// Builds a new instance from the XML the reader supplies; the cast holds because the class
	// passed in is this type.
	public static ForecastThresholdCrossingXmlComplexType unmarshalForecastThresholdCrossingXmlComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, ValidationException {
		return (ForecastThresholdCrossingXmlComplexType) Unmarshaller.unmarshal(ForecastThresholdCrossingXmlComplexType.class, reader);
	}

	// A new Validator is created on each call and checks this object against the rules that its
	// class descriptor registers.
	public void validate() throws ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

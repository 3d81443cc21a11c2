package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * class mapping SoilMoistureCoefficientsComplexType
 */
@SuppressWarnings("all")
public class SoilMoistureCoefficientsComplexType implements Serializable {

	// --------------------/
	// - Instance Members -/
	// -------------------/

	private float _soilPorosity = 0.44f;

	/**
	 * Each float field has a matching _has_ flag. The flags start false, so a getter returns the
	 * declared default while the matching has-method still reports the value as unset.
	 */
	private boolean _has_soilPorosity;

	private float _frequency = 10.65f;

	private boolean _has_frequency;

	private float _soilMoisture = 0.13f;

	private boolean _has_soilMoisture;

	private float _incidenceAngle = 0.024315f;

	private boolean _has_incidenceAngle;

	private float _scatteringAlbedo = 0.06f;

	private boolean _has_scatteringAlbedo;

	private float _atmosphericOpacity = 0.01f;

	private boolean _has_atmosphericOpacity;

	private float _polarizationFraction = 0.127f;

	private boolean _has_polarizationFraction;

	private float _roughness = 0.18f;

	private boolean _has_roughness;

	// -----------/
	// - Methods -/
	// ----------/

	public void deleteAtmosphericOpacity() {
		// Each delete method clears only its flag. The field keeps the value last set and does not
		// fall back to its declared default.
		this._has_atmosphericOpacity = false;
	}

	public void deleteFrequency() {
		this._has_frequency = false;
	}

	public void deleteIncidenceAngle() {
		this._has_incidenceAngle = false;
	}

	public void deletePolarizationFraction() {
		this._has_polarizationFraction = false;
	}

	public void deleteRoughness() {
		this._has_roughness = false;
	}

	public void deleteScatteringAlbedo() {
		this._has_scatteringAlbedo = false;
	}

	public void deleteSoilMoisture() {
		this._has_soilMoisture = false;
	}

	public void deleteSoilPorosity() {
		this._has_soilPorosity = false;
	}

	/**
	 * Returns the value of field 'atmosphericOpacity'.
	 * 
	 * @return the value of field 'AtmosphericOpacity'.
	 */
	public float getAtmosphericOpacity() {
		// The getters never look at the flags. Use the matching has-method to tell a set value
		// from the default.
		return this._atmosphericOpacity;
	}

	/**
	 * Returns the value of field 'frequency'.
	 * 
	 * @return the value of field 'Frequency'.
	 */
	public float getFrequency() {
		return this._frequency;
	}

	/**
	 * Returns the value of field 'incidenceAngle'.
	 * 
	 * @return the value of field 'IncidenceAngle'.
	 */
	public float getIncidenceAngle() {
		return this._incidenceAngle;
	}

	/**
	 * Returns the value of field 'polarizationFraction'.
	 * 
	 * @return the value of field 'PolarizationFraction'.
	 */
	public float getPolarizationFraction() {
		return this._polarizationFraction;
	}

	/**
	 * Returns the value of field 'roughness'.
	 * 
	 * @return the value of field 'Roughness'.
	 */
	public float getRoughness() {
		return this._roughness;
	}

	/**
	 * Returns the value of field 'scatteringAlbedo'.
	 * 
	 * @return the value of field 'ScatteringAlbedo'.
	 */
	public float getScatteringAlbedo() {
		return this._scatteringAlbedo;
	}

	/**
	 * Returns the value of field 'soilMoisture'.
	 * 
	 * @return the value of field 'SoilMoisture'.
	 */
	public float getSoilMoisture() {
		return this._soilMoisture;
	}

	/**
	 * Returns the value of field 'soilPorosity'.
	 * 
	 * @return the value of field 'SoilPorosity'.
	 */
	public float getSoilPorosity() {
		return this._soilPorosity;
	}

	/**
	 * Method hasAtmosphericOpacity.
	 * 
	 * @return true if AtmosphericOpacity has been set
	 */
	public boolean hasAtmosphericOpacity() {
		return this._has_atmosphericOpacity;
	}

	/**
	 * Method hasFrequency.
	 * 
	 * @return true if Frequency has been set
	 */
	public boolean hasFrequency() {
		return this._has_frequency;
	}

	/**
	 * Method hasIncidenceAngle.
	 * 
	 * @return true if IncidenceAngle has been set
	 */
	public boolean hasIncidenceAngle() {
		return this._has_incidenceAngle;
	}

	/**
	 * Method hasPolarizationFraction.
	 * 
	 * @return true if PolarizationFraction has been set
	 */
	public boolean hasPolarizationFraction() {
		return this._has_polarizationFraction;
	}

	/**
	 * Method hasRoughness.
	 * 
	 * @return true if Roughness has been set
	 */
	public boolean hasRoughness() {
		return this._has_roughness;
	}

	/**
	 * Method hasScatteringAlbedo.
	 * 
	 * @return true if ScatteringAlbedo has been set
	 */
	public boolean hasScatteringAlbedo() {
		return this._has_scatteringAlbedo;
	}

	/**
	 * Method hasSoilMoisture.
	 * 
	 * @return true if SoilMoisture has been set
	 */
	public boolean hasSoilMoisture() {
		return this._has_soilMoisture;
	}

	/**
	 * Method hasSoilPorosity.
	 * 
	 * @return true if SoilPorosity has been set
	 */
	public boolean hasSoilPorosity() {
		return this._has_soilPorosity;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only a ValidationException is turned into false. Any other exception still propagates.
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(Writer out) throws MarshalException, ValidationException {
		// Writes this object as XML through Castor's static marshaller. Failures surface as the
		// declared exceptions.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'atmosphericOpacity'.
	 * 
	 * @param atmosphericOpacity
	 *            the value of field 'atmosphericOpacity'.
	 */
	public void setAtmosphericOpacity(float atmosphericOpacity) {
		this._atmosphericOpacity = atmosphericOpacity;
		// The flag is raised after the value is stored. The matching has-method then reports true
		// even when the new value equals the default.
		this._has_atmosphericOpacity = true;
	}

	/**
	 * Sets the value of field 'frequency'.
	 * 
	 * @param frequency
	 *            the value of field 'frequency'.
	 */
	public void setFrequency(float frequency) {
		this._frequency = frequency;
		this._has_frequency = true;
	}

	/**
	 * Sets the value of field 'incidenceAngle'.
	 * 
	 * @param incidenceAngle
	 *            the value of field 'incidenceAngle'.
	 */
	public void setIncidenceAngle(float incidenceAngle) {
		this._incidenceAngle = incidenceAngle;
		this._has_incidenceAngle = true;
	}

	/**
	 * Sets the value of field 'polarizationFraction'.
	 * 
	 * @param polarizationFraction
	 *            the value of field 'polarizationFraction'.
	 */
	public void setPolarizationFraction(float polarizationFraction) {
		this._polarizationFraction = polarizationFraction;
		this._has_polarizationFraction = true;
	}

	/**
	 * Sets the value of field 'roughness'.
	 * 
	 * @param roughness
	 *            the value of field 'roughness'.
	 */
	public void setRoughness(float roughness) {
		this._roughness = roughness;
		this._has_roughness = true;
	}

	/**
	 * Sets the value of field 'scatteringAlbedo'.
	 * 
	 * @param scatteringAlbedo
	 *            the value of field 'scatteringAlbedo'.
	 */
	public void setScatteringAlbedo(float scatteringAlbedo) {
		this._scatteringAlbedo = scatteringAlbedo;
		this._has_scatteringAlbedo = true;
	}

	/**
	 * Sets the value of field 'soilMoisture'.
	 * 
	 * @param soilMoisture
	 *            the value of field 'soilMoisture'.
	 */
	public void setSoilMoisture(float soilMoisture) {
		this._soilMoisture = soilMoisture;
		this._has_soilMoisture = true;
	}

	/**
	 * Sets the value of field 'soilPorosity'.
	 * 
	 * @param soilPorosity
	 *            the value of field 'soilPorosity'.
	 */
	public void setSoilPorosity(float soilPorosity) {
		this._soilPorosity = soilPorosity;
		this._has_soilPorosity = true;
	}

	/**
	 * Method unmarshalSoilMoistureCoefficientsComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.SoilMoistureCoefficientsComplexType.
	 */
	public static nl.ixvodex.fews.castor.SoilMoistureCoefficientsComplexType unmarshalSoilMoistureCoefficientsComplexType(
			Reader reader) throws MarshalException, ValidationException {
		// The target class is passed explicitly, and the cast relies on the unmarshaller returning
		// an instance of it.
		return (nl.ixvodex.fews.castor.SoilMoistureCoefficientsComplexType) Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.SoilMoistureCoefficientsComplexType.class, reader);
	}

	/**
	 * Method validate.
	 */
	public void validate() throws ValidationException {
		// A fresh Validator is made on every call. It throws ValidationException when a field
		// breaks a rule of the descriptor.
		Validator validator = new Validator();
		validator.validate(this);
	}

}

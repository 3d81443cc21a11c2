/*
 * Holds settings for animated vector particles with schema defaults, and binds them to XML through
 * Castor. Each primitive setting pairs its value with a has flag. The flag starts false and turns
 * true on the first setter call, so code such as the marshaller can tell a value given explicitly
 * from the built-in default. The particle colour is an object field with no flag, and the
 * constructor sets it to its default again.
 */
package nl.ixvodex.fews.castor;

public class AnimatedVectorsType implements java.io.Serializable {
	private int _numberOfParticles = 1000;
	/**
	 * Flags are never reset: once a setter has run, the value counts as present even if it equals
	 * the default. For example, setNumberOfParticles(1000) leaves the value at 1000 but makes
	 * hasNumberOfParticles return true.
	 */
	private boolean _has_numberOfParticles;

	private int _particleSize = 4;
	private boolean _has_particleSize;

	private float _fadeAmount = 3f;
	private boolean _has_fadeAmount;

	/**
	 * For this object field, null can stand for absence, so it has no has flag; setParticleColor
	 * accepts null.
	 */
	private java.lang.String _particleColor = "FFFFFF";

	private float _speedFactor = 0.2F;
	private boolean _has_speedFactor;

	private float _speedExponent = 1.0F;
	private boolean _has_speedExponent;

	private boolean _coloredParticles = false;
	private boolean _has_coloredParticles;

	public AnimatedVectorsType() {
		super();
		// Sets, through the setter, the same default that the field initializer already gave.
		setParticleColor("FFFFFF");
	}

	/**
	 * Returns false both when the value is unset and when it is set to false; use
	 * hasColoredParticles to tell these apart.
	 */
	public boolean getColoredParticles() {
		return this._coloredParticles;
	}

	public float getFadeAmount() {
		return this._fadeAmount;
	}

	public int getNumberOfParticles() {
		return this._numberOfParticles;
	}

	public java.lang.String getParticleColor() {
		return this._particleColor;
	}

	public int getParticleSize() {
		return this._particleSize;
	}

	public float getSpeedExponent() {
		return this._speedExponent;
	}

	public float getSpeedFactor() {
		return this._speedFactor;
	}

	public boolean hasColoredParticles() {
		return this._has_coloredParticles;
	}

	public boolean hasFadeAmount() {
		return this._has_fadeAmount;
	}

	public boolean hasNumberOfParticles() {
		return this._has_numberOfParticles;
	}

	public boolean hasParticleSize() {
		return this._has_particleSize;
	}

	public boolean hasSpeedExponent() {
		return this._has_speedExponent;
	}

	public boolean hasSpeedFactor() {
		return this._has_speedFactor;
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setColoredParticles(boolean coloredParticles) {
		this._coloredParticles = coloredParticles;
		this._has_coloredParticles = true;
	}

	public void setFadeAmount(float fadeAmount) {
		this._fadeAmount = fadeAmount;
		this._has_fadeAmount = true;
	}

	public void setNumberOfParticles(int numberOfParticles) {
		this._numberOfParticles = numberOfParticles;
		this._has_numberOfParticles = true;
	}

	public void setParticleColor(java.lang.String particleColor) {
		this._particleColor = particleColor;
	}

	public void setParticleSize(int particleSize) {
		this._particleSize = particleSize;
		this._has_particleSize = true;
	}

	public void setSpeedExponent(float speedExponent) {
		this._speedExponent = speedExponent;
		this._has_speedExponent = true;
	}

	public void setSpeedFactor(float speedFactor) {
		this._speedFactor = speedFactor;
		this._has_speedFactor = true;
	}

	public static nl.ixvodex.fews.castor.AnimatedVectorsType unmarshalAnimatedVectorsType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.AnimatedVectorsType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AnimatedVectorsType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

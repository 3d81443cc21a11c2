package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Describes a shape file by path, geodatum and attribute names, an optional area multiplier, and a
 * choice object holding shapes and a shape id function.
 */
public class EsriShapeFileComplexType implements java.io.Serializable {
	private String _file;
	private String _geoDatum;
	private String _shapeIdAttributeName;
	private String _areaAttributeName;
	/**
	 * Defaults to 1.0, but hasAreaMultiplier stays false until setAreaMultiplier is called. A
	 * value of 1.0 therefore does not tell whether it was set.
	 */
	private double _areaMultiplier = 1.0;

	private boolean _has_areaMultiplier;
	private EsriShapeFileComplexTypeChoice _esriShapeFileComplexTypeChoice;

	/**
	 * Clears only the presence flag. The stored value is kept and getAreaMultiplier still returns
	 * it.
	 */
	public void deleteAreaMultiplier() {
		this._has_areaMultiplier = false;
	}

	/**
	 * Returns the value of field 'areaAttributeName'.
	 * 
	 * @return the value of field 'areaAttributeName'.
	 */
	public String getAreaAttributeName() {
		return this._areaAttributeName;
	}

	/**
	 * Returns the value of field 'areaMultiplier'.
	 * 
	 * @return the value of field 'areaMultiplier'.
	 */
	public double getAreaMultiplier() {
		// Returns the stored value even when hasAreaMultiplier is false, for example 1.0 on a
		// fresh instance.
		return this._areaMultiplier;
	}

	/**
	 * Returns the value of field 'esriShapeFileComplexTypeChoice'.
	 * 
	 * @return the value of field 'esriShapeFileComplexTypeChoice'.
	 */
	public EsriShapeFileComplexTypeChoice getEsriShapeFileComplexTypeChoice() {
		return this._esriShapeFileComplexTypeChoice;
	}

	/**
	 * The shapes listed in the choice; 0 when the shape id function is used instead.
	 */
	public int getShapeCount() {
		return _esriShapeFileComplexTypeChoice == null ? 0 : _esriShapeFileComplexTypeChoice.getShapeCount();
	}

	public EsriShapeComplexType getShape(int index) throws IndexOutOfBoundsException {
		if (_esriShapeFileComplexTypeChoice == null) throw new IndexOutOfBoundsException("getShape: Index value '" + index + "' not in range [0..-1]");
		return _esriShapeFileComplexTypeChoice.getShape(index);
	}

	/**
	 * Returns the value of field 'file'.
	 * 
	 * @return the value of field 'file'.
	 */
	public String getFile() {
		return this._file;
	}

	/**
	 * Returns the value of field 'geoDatum'.
	 * 
	 * @return the value of field 'geoDatum'.
	 */
	public String getGeoDatum() {
		return this._geoDatum;
	}

	/**
	 * Returns the value of field 'shapeIdAttributeName'.
	 * 
	 * @return the value of field 'shapeIdAttributeName'.
	 */
	public String getShapeIdAttributeName() {
		return this._shapeIdAttributeName;
	}

	/**
	 * Method hasAreaMultiplier.
	 * 
	 * @return true if the areaMultiplier has been set
	 */
	public boolean hasAreaMultiplier() {
		// Use this, not the value, to tell whether areaMultiplier was given.
		return this._has_areaMultiplier;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Reports validity only. The reason for a failure is dropped with the caught exception.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according
	 *         to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown
	 *         during marshaling
	 */
	public void marshal(ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'areaAttributeName'.
	 * 
	 * @param areaAttributeName the value of field 'areaAttributeName'.
	 */
	public void setAreaAttributeName(String areaAttributeName) {
		this._areaAttributeName = areaAttributeName;
	}

	/**
	 * Sets the value of field 'areaMultiplier'.
	 * 
	 * @param areaMultiplier the value of field 'areaMultiplier'.
	 */
	public void setAreaMultiplier(double areaMultiplier) {
		this._areaMultiplier = areaMultiplier;
		// The flag is set even when the value equals the default, so setAreaMultiplier(1.0) marks
		// it present.
		this._has_areaMultiplier = true;
	}

	/**
	 * Sets the value of field 'esriShapeFileComplexTypeChoice'.
	 * 
	 * @param esriShapeFileComplexTypeChoice the value of field 'esriShapeFileComplexTypeChoice'.
	 */
	public void setEsriShapeFileComplexTypeChoice(EsriShapeFileComplexTypeChoice esriShapeFileComplexTypeChoice) {
		this._esriShapeFileComplexTypeChoice = esriShapeFileComplexTypeChoice;
	}

	/**
	 * Sets the value of field 'file'.
	 * 
	 * @param file the value of field 'file'.
	 */
	public void setFile(String file) {
		this._file = file;
	}

	/**
	 * Sets the value of field 'geoDatum'.
	 * 
	 * @param geoDatum the value of field 'geoDatum'.
	 */
	public void setGeoDatum(String geoDatum) {
		this._geoDatum = geoDatum;
	}

	/**
	 * Sets the value of field 'shapeIdAttributeName'.
	 * 
	 * @param shapeIdAttributeName the value of field 'shapeIdAttributeName'.
	 */
	public void setShapeIdAttributeName(String shapeIdAttributeName) {
		this._shapeIdAttributeName = shapeIdAttributeName;
	}

	/**
	 * Method unmarshalEsriShapeFileComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown
	 *         during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according
	 *         to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.EsriShapeFileComplexType
	 */
	public static EsriShapeFileComplexType unmarshalEsriShapeFileComplexType(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (EsriShapeFileComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.EsriShapeFileComplexType.class,
				reader);
	}

	/**
	 * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according
	 *         to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on each call and checks this object against its Castor
		// descriptor.
		Validator validator = new Validator();
		validator.validate(this);
	}
}

package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ExportManualChangesComplexType.
 */
public class ExportManualChangesComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Field _manualDbChangeViewPeriod */
	private TimeSpanComplexType _manualDbChangeViewPeriod;

	/** Field _exportNewManualEntries */
	private boolean _exportNewManualEntries;

	/** keeps track of state for field: _exportNewManualEntries */
	private boolean _has_exportNewManualEntries;

	/** Field _exportManualFlagChanges */
	private boolean _exportManualFlagChanges;

	/** keeps track of state for field: _exportManualFlagChanges */
	private boolean _has_exportManualFlagChanges;

	/** Field _exportManualValueChanges */
	private boolean _exportManualValueChanges;

	/** keeps track of state for field: _exportManualValueChanges */
	private boolean _has_exportManualValueChanges;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ExportManualChangesComplexType() {
		// All three flags start false with their has-flags false, and the view period starts null.
		super();
	} // -- nl.ixvodex.fews.castor.ExportManualChangesComplexType()

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getExportManualFlagChanges.
	 * 
	 * @return the value of field 'ExportManualFlagChanges'.
	 */
	public boolean getExportManualFlagChanges() {
		// Returns false both when explicitly set to false and when never set. Use
		// hasExportManualFlagChanges to tell the two apart.
		return this._exportManualFlagChanges;
	} // -- boolean getExportManualFlagChanges()

	/**
	 * Method getExportManualValueChanges.
	 * 
	 * @return the value of field 'ExportManualValueChanges'.
	 */
	public boolean getExportManualValueChanges() {
		return this._exportManualValueChanges;
	} // -- boolean getExportManualValueChanges()

	/**
	 * Method getExportNewManualEntries.
	 * 
	 * @return the value of field 'ExportNewManualEntries'.
	 */
	public boolean getExportNewManualEntries() {
		return this._exportNewManualEntries;
	} // -- boolean getExportNewManualEntries()

	/**
	 * Returns the value of field 'ManualDbChangeViewPeriod'.
	 * 
	 * @return the value of field 'ManualDbChangeViewPeriod'.
	 */
	public TimeSpanComplexType getManualDbChangeViewPeriod() {
		return this._manualDbChangeViewPeriod;
	} // -- TimeSpanComplexType getManualDbChangeViewPeriod()

	/**
	 * Method hasExportManualFlagChanges.
	 * 
	 * @return true if at least one ExportManualFlagChanges has been added
	 */
	public boolean hasExportManualFlagChanges() {
		// Becomes true on the first setExportManualFlagChanges call and never reverts, since this
		// class has no delete method for it.
		return this._has_exportManualFlagChanges;
	} // -- boolean hasExportManualFlagChanges()

	/**
	 * Method hasExportManualValueChanges.
	 * 
	 * @return true if at least one ExportManualValueChanges has been added
	 */
	public boolean hasExportManualValueChanges() {
		return this._has_exportManualValueChanges;
	} // -- boolean hasExportManualValueChanges()

	/**
	 * Method hasExportNewManualEntries.
	 * 
	 * @return true if at least one ExportNewManualEntries has been added
	 */
	public boolean hasExportNewManualEntries() {
		return this._has_exportNewManualEntries;
	} // -- boolean hasExportNewManualEntries()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException is turned into false; any other exception thrown during
		// validation still propagates.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Sets the value of field 'ExportManualFlagChanges'.
	 * 
	 * @param exportManualFlagChanges the value of field
	 *                                'ExportManualFlagChanges'.
	 */
	public void setExportManualFlagChanges(
			boolean exportManualFlagChanges) {
		this._exportManualFlagChanges = exportManualFlagChanges;
		// The has-flag is set even when the value is false, so an explicit false stays distinct
		// from an unset field.
		this._has_exportManualFlagChanges = true;
	} // -- void setExportManualFlagChanges(boolean)

	/**
	 * Sets the value of field 'ExportManualValueChanges'.
	 * 
	 * @param exportManualValueChanges the value of field
	 *                                 'ExportManualValueChanges'.
	 */
	public void setExportManualValueChanges(
			boolean exportManualValueChanges) {
		this._exportManualValueChanges = exportManualValueChanges;
		this._has_exportManualValueChanges = true;
	} // -- void setExportManualValueChanges(boolean)

	/**
	 * Sets the value of field 'ExportNewManualEntries'.
	 * 
	 * @param exportNewManualEntries the value of field
	 *                               'ExportNewManualEntries'.
	 */
	public void setExportNewManualEntries(boolean exportNewManualEntries) {
		this._exportNewManualEntries = exportNewManualEntries;
		this._has_exportNewManualEntries = true;
	} // -- void setExportNewManualEntries(boolean)

	/**
	 * Sets the value of field 'ManualDbChangeViewPeriod'.
	 * 
	 * @param manualDbChangeViewPeriod the value of field
	 *                                 'ManualDbChangeViewPeriod'.
	 */
	public void setManualDbChangeViewPeriod(
			TimeSpanComplexType manualDbChangeViewPeriod) {
		// Null is accepted and clears the period; this field has no separate has-flag, so null
		// means unset.
		this._manualDbChangeViewPeriod = manualDbChangeViewPeriod;
	} // -- void setManualDbChangeViewPeriod(TimeSpanComplexType)

	/**
	 * Method unmarshalExportManualChangesComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled nl.ixvodex.fews.castor.ExportManualChangesComplexType
	 */
	public static ExportManualChangesComplexType unmarshalExportManualChangesComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The target class is passed to the unmarshaller, and the result is cast straight to it.
		return (ExportManualChangesComplexType) Unmarshaller.unmarshal(ExportManualChangesComplexType.class,
				reader);
	} // -- nl.ixvodex.fews.castor.ExportManualChangesComplexType
		// unmarshalExportManualChangesComplexType(java.io.Reader)

	/**
	 * Method validate.
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		// A new Validator is built on each call, so no state carries over between validations.
		Validator validator = new Validator();
		validator.validate(this);
	} // -- void validate()

}

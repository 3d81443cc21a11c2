/*
 * Holds a sub directory, a date-time format, a prefix and a zip flag as a bean that Castor's
 * Marshaller, Unmarshaller and Validator read and write through its getters and setters. The zip
 * flag is a primitive boolean, so a second boolean records whether it was ever set: setZipReports
 * sets both, and deleteZipReports clears only that record. Objects are read from XML by the static
 * unmarshal method and written back by either marshal overload, which can reject an invalid object
 * with a ValidationException.
 */
package nl.ixvodex.fews.castor;

public class ExportSystemStatusReportsComplexTypeChoiceSequence implements java.io.Serializable {
	private java.lang.String _exportSystemStatusSubDir;
	private boolean _zipReports = false;
	/**
	 * Presence flag for _zipReports, false on a new object; without it an explicit false could not
	 * be told apart from a value never given.
	 */
	private boolean _has_zipReports;
	private java.lang.String _dateTimeFormat;
	private java.lang.String _prefix;

	public ExportSystemStatusReportsComplexTypeChoiceSequence() {
		super();
	}

	/**
	 * Keeps the stored value, so getZipReports still returns whatever was last set; only
	 * hasZipReports turns false.
	 */
	public void deleteZipReports() {
		this._has_zipReports = false;
	}

	public java.lang.String getDateTimeFormat() {
		return this._dateTimeFormat;
	}

	public java.lang.String getExportSystemStatusSubDir() {
		return this._exportSystemStatusSubDir;
	}

	public java.lang.String getPrefix() {
		return this._prefix;
	}

	public boolean getZipReports() {
		return this._zipReports;
	}

	public boolean hasZipReports() {
		return this._has_zipReports;
	}

	/**
	 * Returns false when validate throws and drops the exception's message; call validate directly
	 * to learn the reason.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setDateTimeFormat(java.lang.String dateTimeFormat) {
		this._dateTimeFormat = dateTimeFormat;
	}

	public void setExportSystemStatusSubDir(java.lang.String exportSystemStatusSubDir) {
		this._exportSystemStatusSubDir = exportSystemStatusSubDir;
	}

	public void setPrefix(java.lang.String prefix) {
		this._prefix = prefix;
	}

	public void setZipReports(boolean zipReports) {
		this._zipReports = zipReports;
		this._has_zipReports = true;
	}

	public static nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexTypeChoiceSequence unmarshalExportSystemStatusReportsComplexTypeChoiceSequence(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexTypeChoiceSequence) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexTypeChoiceSequence.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}

/*
 * Describes one table export as a bean for Castor XML binding: a free-text description, a target
 * file, a table type, an operation, equation conversion parameters and a nested choice object that
 * holds location ids or a location set id. Every field is an object reference that starts as null,
 * and each setter stores the given reference as it is, with no presence flags. validate passes the
 * object to Castor's Validator, isValid turns that failure into false, and the marshal overloads
 * and the static unmarshal method convert between this object and XML.
 */
package nl.ixvodex.fews.castor;

public class ExportTableActivityComplexType implements java.io.Serializable {
	private java.lang.String _description;
	private java.lang.String _exportFile;
	private nl.ixvodex.fews.castor.types.TableTypeType _tableType;
	private nl.ixvodex.fews.castor.types.OperationType _operation;
	private nl.ixvodex.fews.castor.EquationConversionComplexType _parameters;
	/**
	 * Nested object carrying the location selection; null until set, while the list inside a new
	 * choice object starts empty.
	 */
	private nl.ixvodex.fews.castor.ExportTableActivityComplexTypeChoice _exportTableActivityComplexTypeChoice;

	public ExportTableActivityComplexType() {
		super();
	}

	public java.lang.String getDescription() {
		return this._description;
	}

	public java.lang.String getExportFile() {
		return this._exportFile;
	}

	public nl.ixvodex.fews.castor.ExportTableActivityComplexTypeChoice getExportTableActivityComplexTypeChoice() {
		return this._exportTableActivityComplexTypeChoice;
	}

	public nl.ixvodex.fews.castor.types.OperationType getOperation() {
		return this._operation;
	}

	public nl.ixvodex.fews.castor.EquationConversionComplexType getParameters() {
		return this._parameters;
	}

	public nl.ixvodex.fews.castor.types.TableTypeType getTableType() {
		return this._tableType;
	}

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

	public void setDescription(java.lang.String description) {
		this._description = description;
	}

	public void setExportFile(java.lang.String exportFile) {
		this._exportFile = exportFile;
	}

	public void setExportTableActivityComplexTypeChoice(
			nl.ixvodex.fews.castor.ExportTableActivityComplexTypeChoice exportTableActivityComplexTypeChoice) {
		this._exportTableActivityComplexTypeChoice = exportTableActivityComplexTypeChoice;
	}

	public void setOperation(nl.ixvodex.fews.castor.types.OperationType operation) {
		this._operation = operation;
	}

	public void setParameters(nl.ixvodex.fews.castor.EquationConversionComplexType parameters) {
		this._parameters = parameters;
	}

	public void setTableType(nl.ixvodex.fews.castor.types.TableTypeType tableType) {
		this._tableType = tableType;
	}

	/**
	 * Builds a new instance from the XML read from reader; the cast holds because this class is
	 * the one passed to Unmarshaller.
	 */
	public static nl.ixvodex.fews.castor.ExportTableActivityComplexType unmarshalExportTableActivityComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ExportTableActivityComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ExportTableActivityComplexType.class, reader);
	}

	/**
	 * A fresh Validator is created on each call, so no validation state is kept between calls.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}

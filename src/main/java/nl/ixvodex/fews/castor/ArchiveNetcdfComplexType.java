/*
 * Castor-bound bean pairing an original and a target file name with a NetCDF mapping and a
 * time-series set mapping. The setters store references as given, with no checks, so any rules are
 * left to Castor validation, run by validate or isValid. marshal and the static unmarshal method
 * convert to and from XML.
 */
package nl.ixvodex.fews.castor;

public class ArchiveNetcdfComplexType implements java.io.Serializable {
	private java.lang.String _originalfileName;

	private java.lang.String _targetfileName;

	private NetcdfMappingComplexType _netcdfMapping;

	private TimeSeriesSetMappingComplexType _timeSeriesSetMapping;

	/**
	 * Leaves all four fields null until their setters are called.
	 */
	public ArchiveNetcdfComplexType() {
		super();
	}

	public NetcdfMappingComplexType getNetcdfMapping() {
		return this._netcdfMapping;
	}

	public java.lang.String getOriginalfileName() {
		return this._originalfileName;
	}

	public java.lang.String getTargetfileName() {
		return this._targetfileName;
	}

	public TimeSeriesSetMappingComplexType getTimeSeriesSetMapping() {
		return this._timeSeriesSetMapping;
	}

	/**
	 * Reports a ValidationException as false instead of throwing it.
	 */
	public boolean isValid() {
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setNetcdfMapping(NetcdfMappingComplexType netcdfMapping) {
		this._netcdfMapping = netcdfMapping;
	}

	public void setOriginalfileName(java.lang.String originalfileName) {
		this._originalfileName = originalfileName;
	}

	public void setTargetfileName(java.lang.String targetfileName) {
		this._targetfileName = targetfileName;
	}

	public void setTimeSeriesSetMapping(TimeSeriesSetMappingComplexType timeSeriesSetMapping) {
		this._timeSeriesSetMapping = timeSeriesSetMapping;
	}

	/**
	 * Returns a new instance read from reader; failures surface as MarshalException or
	 * ValidationException.
	 */
	public static ArchiveNetcdfComplexType unmarshalArchiveNetcdfComplexType(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (ArchiveNetcdfComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ArchiveNetcdfComplexType.class,
				reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}

package nl.ixvodex.fews.castor;

/**
 * Class GridPlotDataLayerComplexTypeChoice2Sequence4.
 * 
 */
public class GridPlotDataLayerComplexTypeChoice2Sequence4 implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Time series set to store the U-value
	 * 
	 */
	private TimeSeriesSetComplexType _uTimeSeriesSet;

	/**
	 * Time series set to store the V-value
	 * 
	 */
	private TimeSeriesSetComplexType _vTimeSeriesSet;

	/**
	 * Parameter id of the amplitude
	 * 
	 */
	private java.lang.String _uvAmplitudeParameterId;

	/**
	 * Parameter id of the direction.
	 * 
	 */
	private java.lang.String _uvDirectionParameterId;

	/**
	 * The U-V vector can define the direction in two ways: 'to' or 'from'
	 * 
	 */
	private nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType _uvDirectionParameterConvention;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public GridPlotDataLayerComplexTypeChoice2Sequence4() {
		// No defaults: both sets, both parameter ids and the direction convention start null.
		super();
	} // -- nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence4()

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'UTimeSeriesSet'. The field 'UTimeSeriesSet' has
	 * the following description: Time series set to store the U-value
	 * 
	 * 
	 * @return the value of field 'UTimeSeriesSet'.
	 */
	public TimeSeriesSetComplexType getUTimeSeriesSet() {
		// The accessors use capital U and V while the fields are _uTimeSeriesSet and
		// _vTimeSeriesSet. Keep the accessor names when renaming the fields.
		return this._uTimeSeriesSet;
	} // -- TimeSeriesSetComplexType getUTimeSeriesSet()

	/**
	 * Returns the value of field 'uvAmplitudeParameterId'. The field
	 * 'uvAmplitudeParameterId' has the following description: Parameter id of the
	 * amplitude
	 * 
	 * 
	 * @return the value of field 'UvAmplitudeParameterId'.
	 */
	public java.lang.String getUvAmplitudeParameterId() {
		// Null until set; any string is accepted as the parameter id.
		return this._uvAmplitudeParameterId;
	} // -- java.lang.String getUvAmplitudeParameterId()

	/**
	 * Returns the value of field 'uvDirectionParameterConvention'. The field
	 * 'uvDirectionParameterConvention' has the following description: The U-V
	 * vector can define the direction in two ways: 'to' or 'from'
	 * 
	 * 
	 * @return the value of field 'UvDirectionParameterConvention'.
	 */
	public nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType getUvDirectionParameterConvention() {
		// Null when not set. Unlike arrowDirection in GridPlotDataLayerComplexType, there is no
		// "from" default here.
		return this._uvDirectionParameterConvention;
	} // -- nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType
		// getUvDirectionParameterConvention()

	/**
	 * Returns the value of field 'uvDirectionParameterId'. The field
	 * 'uvDirectionParameterId' has the following description: Parameter id of the
	 * direction.
	 * 
	 * 
	 * @return the value of field 'UvDirectionParameterId'.
	 */
	public java.lang.String getUvDirectionParameterId() {
		// Null until set.
		return this._uvDirectionParameterId;
	} // -- java.lang.String getUvDirectionParameterId()

	/**
	 * Returns the value of field 'VTimeSeriesSet'. The field 'VTimeSeriesSet' has
	 * the following description: Time series set to store the V-value
	 * 
	 * 
	 * @return the value of field 'VTimeSeriesSet'.
	 */
	public TimeSeriesSetComplexType getVTimeSeriesSet() {
		// Null until set.
		return this._vTimeSeriesSet;
	} // -- TimeSeriesSetComplexType getVTimeSeriesSet()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException becomes false; unchecked exceptions propagate.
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
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Declares ValidationException, so invalid content can make this throw instead of writing
		// XML.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Sets the value of field 'UTimeSeriesSet'. The field 'UTimeSeriesSet' has the
	 * following description: Time series set to store the U-value
	 * 
	 * 
	 * @param UTimeSeriesSet
	 *            the value of field 'UTimeSeriesSet'.
	 */
	public void setUTimeSeriesSet(TimeSeriesSetComplexType UTimeSeriesSet) {
		// The parameter name starts with a capital U to match the property name. The value is
		// stored as given, null included.
		this._uTimeSeriesSet = UTimeSeriesSet;
	} // -- void setUTimeSeriesSet(TimeSeriesSetComplexType)

	/**
	 * Sets the value of field 'uvAmplitudeParameterId'. The field
	 * 'uvAmplitudeParameterId' has the following description: Parameter id of the
	 * amplitude
	 * 
	 * 
	 * @param uvAmplitudeParameterId
	 *            the value of field 'uvAmplitudeParameterId'.
	 */
	public void setUvAmplitudeParameterId(java.lang.String uvAmplitudeParameterId) {
		// There is no check that the id matches anything; it is stored as given.
		this._uvAmplitudeParameterId = uvAmplitudeParameterId;
	} // -- void setUvAmplitudeParameterId(java.lang.String)

	/**
	 * Sets the value of field 'uvDirectionParameterConvention'. The field
	 * 'uvDirectionParameterConvention' has the following description: The U-V
	 * vector can define the direction in two ways: 'to' or 'from'
	 * 
	 * 
	 * @param uvDirectionParameterConvention
	 *            the value of field 'uvDirectionParameterConvention'.
	 */
	public void setUvDirectionParameterConvention(
			nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType uvDirectionParameterConvention) {
		// Null is accepted and leaves the convention unspecified.
		this._uvDirectionParameterConvention = uvDirectionParameterConvention;
	} // -- void setUvDirectionParameterConvention(nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType)

	/**
	 * Sets the value of field 'uvDirectionParameterId'. The field
	 * 'uvDirectionParameterId' has the following description: Parameter id of the
	 * direction.
	 * 
	 * 
	 * @param uvDirectionParameterId
	 *            the value of field 'uvDirectionParameterId'.
	 */
	public void setUvDirectionParameterId(java.lang.String uvDirectionParameterId) {
		this._uvDirectionParameterId = uvDirectionParameterId;
	} // -- void setUvDirectionParameterId(java.lang.String)

	/**
	 * Sets the value of field 'VTimeSeriesSet'. The field 'VTimeSeriesSet' has the
	 * following description: Time series set to store the V-value
	 * 
	 * 
	 * @param VTimeSeriesSet
	 *            the value of field 'VTimeSeriesSet'.
	 */
	public void setVTimeSeriesSet(TimeSeriesSetComplexType VTimeSeriesSet) {
		// Same as setUTimeSeriesSet, for the V component.
		this._vTimeSeriesSet = VTimeSeriesSet;
	} // -- void setVTimeSeriesSet(TimeSeriesSetComplexType)

	/**
	 * Method unmarshalGridPlotDataLayerComplexTypeChoice2Sequence4.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence4
	 */
	public static nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence4 unmarshalGridPlotDataLayerComplexTypeChoice2Sequence4(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast matches the target class passed to Castor.
		return (nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence4) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence4.class,
						reader);
	} // -- nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence4
		// unmarshalGridPlotDataLayerComplexTypeChoice2Sequence4(java.io.Reader)

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Checks this object against its class descriptor on each call.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} // -- void validate()

}

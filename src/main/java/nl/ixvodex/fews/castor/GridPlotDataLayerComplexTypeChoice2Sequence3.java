package nl.ixvodex.fews.castor;

/**
 * Class GridPlotDataLayerComplexTypeChoice2Sequence3.
 * 
 */
public class GridPlotDataLayerComplexTypeChoice2Sequence3 implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Time series set to determine red color gun
	 * 
	 */
	private TimeSeriesSetComplexType _redTimeSeriesSet;

	/**
	 * Time series set to determine green color gun
	 * 
	 */
	private TimeSeriesSetComplexType _greenTimeSeriesSet;

	/**
	 * Time series set to determine blue color gun
	 * 
	 */
	private TimeSeriesSetComplexType _blueTimeSeriesSet;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public GridPlotDataLayerComplexTypeChoice2Sequence3() {
		// No defaults: all three time series sets start null.
		super();
	} // -- nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence3()

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'blueTimeSeriesSet'. The field
	 * 'blueTimeSeriesSet' has the following description: Time series set to
	 * determine blue color gun
	 * 
	 * 
	 * @return the value of field 'BlueTimeSeriesSet'.
	 */
	public TimeSeriesSetComplexType getBlueTimeSeriesSet() {
		// Null until set or unmarshalled; the same holds for the green and red getters.
		return this._blueTimeSeriesSet;
	} // -- TimeSeriesSetComplexType getBlueTimeSeriesSet()

	/**
	 * Returns the value of field 'greenTimeSeriesSet'. The field
	 * 'greenTimeSeriesSet' has the following description: Time series set to
	 * determine green color gun
	 * 
	 * 
	 * @return the value of field 'GreenTimeSeriesSet'.
	 */
	public TimeSeriesSetComplexType getGreenTimeSeriesSet() {
		return this._greenTimeSeriesSet;
	} // -- TimeSeriesSetComplexType getGreenTimeSeriesSet()

	/**
	 * Returns the value of field 'redTimeSeriesSet'. The field 'redTimeSeriesSet' has
	 * the following description: Time series set to determine red color gun
	 * 
	 * 
	 * @return the value of field 'RedTimeSeriesSet'.
	 */
	public TimeSeriesSetComplexType getRedTimeSeriesSet() {
		return this._redTimeSeriesSet;
	} // -- TimeSeriesSetComplexType getRedTimeSeriesSet()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Turns a ValidationException into false; unchecked exceptions still propagate.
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
		// Elements are written in the red, green, blue order set by the descriptor.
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
	 * Sets the value of field 'blueTimeSeriesSet'. The field 'blueTimeSeriesSet' has
	 * the following description: Time series set to determine blue color gun
	 * 
	 * 
	 * @param blueTimeSeriesSet
	 *            the value of field 'blueTimeSeriesSet'.
	 */
	public void setBlueTimeSeriesSet(TimeSeriesSetComplexType blueTimeSeriesSet) {
		// Accepts null; the missing set is reported only by validate.
		this._blueTimeSeriesSet = blueTimeSeriesSet;
	} // -- void setBlueTimeSeriesSet(TimeSeriesSetComplexType)

	/**
	 * Sets the value of field 'greenTimeSeriesSet'. The field 'greenTimeSeriesSet' has
	 * the following description: Time series set to determine green color gun
	 * 
	 * 
	 * @param greenTimeSeriesSet
	 *            the value of field 'greenTimeSeriesSet'.
	 */
	public void setGreenTimeSeriesSet(TimeSeriesSetComplexType greenTimeSeriesSet) {
		this._greenTimeSeriesSet = greenTimeSeriesSet;
	} // -- void setGreenTimeSeriesSet(TimeSeriesSetComplexType)

	/**
	 * Sets the value of field 'redTimeSeriesSet'. The field 'redTimeSeriesSet' has the
	 * following description: Time series set to determine red color gun
	 * 
	 * 
	 * @param redTimeSeriesSet
	 *            the value of field 'redTimeSeriesSet'.
	 */
	public void setRedTimeSeriesSet(TimeSeriesSetComplexType redTimeSeriesSet) {
		// Accepts null like the other two setters.
		this._redTimeSeriesSet = redTimeSeriesSet;
	} // -- void setRedTimeSeriesSet(TimeSeriesSetComplexType)

	/**
	 * Method unmarshalGridPlotDataLayerComplexTypeChoice2Sequence3.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence3
	 */
	public static nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence3 unmarshalGridPlotDataLayerComplexTypeChoice2Sequence3(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast matches the target class passed to Castor.
		return (nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence3) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence3.class,
						reader);
	} // -- nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence3
		// unmarshalGridPlotDataLayerComplexTypeChoice2Sequence3(java.io.Reader)

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Fails while any of red, green or blue is null, because the descriptor marks all three
		// required.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} // -- void validate()

}

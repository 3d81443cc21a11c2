package nl.ixvodex.fews.castor;

/**
 * Class PeakCorrectionComplexType.
 * 
 */
public class PeakCorrectionComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * PeakNumber is number of the peak in a certain year that is
     * to be used in the calculation. Peak 1 is the highest peak
     * that year, peak 2 the second highest peak that year, etc
     * 
     */
    private int _peakNumber;

    /**
     * keeps track of state for field: _peakNumber
     */
    private boolean _has_peakNumber;

    /**
     * The id of an attribute that gives the major trend lines
     * coefficient
     * 
     */
    private java.lang.String _correctionMultiplicationAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public PeakCorrectionComplexType() {
        // No defaults are applied. peakNumber is 0 and hasPeakNumber is false until setPeakNumber
        // is called.
        super();
    } //-- nl.ixvodex.fews.castor.PeakCorrectionComplexType()


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'correctionMultiplicationAttributeId'. The field
     * 'correctionMultiplicationAttributeId' has the following description: The
     * id of an attribute that gives the major trend lines
     * coefficient
     * 
     * @return the value of field 'CorrectionMultiplicationAttributeId'.
     */
    public java.lang.String getCorrectionMultiplicationAttributeId(
    ) {
        return this._correctionMultiplicationAttributeId;
    } //-- java.lang.String getCorrectionMultiplicationAttributeId() 

    /**
     * Returns the value of field 'peakNumber'. The field
     * 'peakNumber' has the following description: PeakNumber is
     * number of the peak in a certain year that is to be used in
     * the calculation. Peak 1 is the highest peak that year, peak
     * 2 the second highest peak that year, etc
     * 
     * @return the value of field 'PeakNumber'.
     */
    public int getPeakNumber(
    ) {
        // Returns 0 when never set, which is below the first peak number 1. Check hasPeakNumber to
        // tell unset from a stored 0.
        return this._peakNumber;
    } //-- int getPeakNumber() 

    /**
     * Method hasPeakNumber
     */
    public boolean hasPeakNumber(
    ) {
        // This class has no delete method for peakNumber, so once set, the flag stays true for the
        // life of the object.
        return this._has_peakNumber;
    } //-- boolean hasPeakNumber() 

    /**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid(
	) {
	    // Validation failure is reported only as false. Call validate() to see which rule failed.
	    try {
	        validate();
	    } catch (org.exolab.castor.xml.ValidationException vex) {
	        return false;
	    }
	    return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(
	        final java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	
	    org.exolab.castor.xml.Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(
	        final org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	
	    org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
     * Sets the value of field 'correctionMultiplicationAttributeId'. The field
     * 'correctionMultiplicationAttributeId' has the following description: The
     * id of an attribute that gives the major trend lines
     * coefficient
     * 
     * @param correctionMultiplicationAttributeId
     * the value of field 'correctionMultiplicationAttributeId'.
     */
    public void setCorrectionMultiplicationAttributeId(
            final java.lang.String correctionMultiplicationAttributeId) {
        this._correctionMultiplicationAttributeId = correctionMultiplicationAttributeId;
    } //-- void setCorrectionMultiplicationAttributeId(java.lang.String) 

    /**
     * Sets the value of field 'peakNumber'. The field 'peakNumber'
     * has the following description: PeakNumber is number of the
     * peak in a certain year that is to be used in the
     * calculation. Peak 1 is the highest peak that year, peak 2
     * the second highest peak that year, etc
     * 
     * @param peakNumber the value of field 'peakNumber'.
     */
    public void setPeakNumber(
            final int peakNumber) {
        // The value and the flag are set together. Any int is stored here, including 0 and
        // negative numbers.
        this._peakNumber = peakNumber;
        this._has_peakNumber = true;
    } //-- void setPeakNumber(int) 

    /**
     * Method unmarshalPeakCorrectionComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.PeakCorrectionComplexType unmarshalPeakCorrectionComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Unmarshaller returns Object, so the result is cast to this type.
        return (nl.ixvodex.fews.castor.PeakCorrectionComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PeakCorrectionComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.PeakCorrectionComplexType unmarshalPeakCorrectionComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}

package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * The wanted period and whether only gaps are required (OnlyGaps).
 */
@SuppressWarnings("unused")
public class TimeSeriesImportGeneralComplexTypeChoice4Sequence implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private WantedPeriod _wantedPeriod;

    /**
     * A boolean defaults to false. _has_onlyGaps tells an explicit false apart from an absent
     * value.
     */
    private boolean _onlyGaps;

    /**
     * keeps track of state for field: _onlyGaps
     */
    private boolean _has_onlyGaps;


    //----------------/
    //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice4Sequence() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    public void deleteOnlyGaps() {
        // Clears only the flag. getOnlyGaps keeps returning the last stored value.
        this._has_onlyGaps = false;
    }

    /**
     * Returns the value of field 'onlyGaps'.
     *
     * @return the value of field 'OnlyGaps'.
     */
    public boolean getOnlyGaps() {
        // Returns false when never set, so check hasOnlyGaps to know whether false was given.
        return this._onlyGaps;
    }

    /**
     * Returns the value of field 'wantedPeriod'.
     *
     * @return the value of field 'WantedPeriod'.
     */
    public WantedPeriod getWantedPeriod() {
        // Null when no wanted period was set.
        return this._wantedPeriod;
    }

    /**
     * Method hasOnlyGaps.
     *
     * @return true if OnlyGaps has been set
     */
    public boolean hasOnlyGaps() {
        return this._has_onlyGaps;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Failure is reported as false only, and the cause is discarded.
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'onlyGaps'.
     *
     * @param onlyGaps the value of field 'onlyGaps'.
     */
    public void setOnlyGaps(final boolean onlyGaps) {
        this._onlyGaps = onlyGaps;
        // The flag is set for both true and false, so an explicit false is kept as present.
        this._has_onlyGaps = true;
    }

    /**
     * Sets the value of field 'wantedPeriod'.
     *
     * @param wantedPeriod the value of field 'wantedPeriod'.
     */
    public void setWantedPeriod(final WantedPeriod wantedPeriod) {
        // The reference is stored as given. Later changes to that WantedPeriod show through this
        // object, and null clears the field.
        this._wantedPeriod = wantedPeriod;
    }

    /**
     * Method unmarshalTimeSeriesImportGeneralComplexTypeChoice4Sequence.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence
     */
    public static nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence unmarshalTimeSeriesImportGeneralComplexTypeChoice4Sequence(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The requested class and the cast are the same type.
        return (nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        // Checks the fields against this type's descriptor.
        validator.validate(this);
    }

}

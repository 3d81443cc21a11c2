package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Pairs a relative search period with a cardinal time step. The descriptor marks both as required,
 * so a valid instance holds both.
 */
@SuppressWarnings("unused")
public class TimeSeriesImportGeneralComplexTypeChoice4Sequence2 implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private RelativePeriodComplexType _externalForecastTimesSearchRelativePeriod;

    /**
     * Null until set. Validation fails while either field is null.
     */
    private TimeStepComplexType _externalForecastTimesCardinalTimeStep;


    //----------------/
    //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice4Sequence2() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'externalForecastTimesCardinalTimeStep'.
     *
     * @return the value of field 'ExternalForecastTimesCardinalTimeStep'.
     */
    public TimeStepComplexType getExternalForecastTimesCardinalTimeStep() {
        // May return null when the time step was never set.
        return this._externalForecastTimesCardinalTimeStep;
    }

    /**
     * Returns the value of field 'externalForecastTimesSearchRelativePeriod'.
     *
     * @return the value of field 'ExternalForecastTimesSearchRelativePeriod'.
     */
    public RelativePeriodComplexType getExternalForecastTimesSearchRelativePeriod() {
        // May return null when the search period was never set.
        return this._externalForecastTimesSearchRelativePeriod;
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
            // Failure is reported as false only, including when a required field is missing.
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
     * Sets the value of field 'externalForecastTimesCardinalTimeStep'
     *
     * @param externalForecastTimesCardinalTimeStep the value of field 'externalForecastTimesCardinalTimeStep'.
     */
    public void setExternalForecastTimesCardinalTimeStep(final TimeStepComplexType externalForecastTimesCardinalTimeStep) {
        // The reference is stored as given. Passing null makes the object fail validation.
        this._externalForecastTimesCardinalTimeStep = externalForecastTimesCardinalTimeStep;
    }

    /**
     * Sets the value of field 'externalForecastTimesSearchRelativePeriod'
     *
     * @param externalForecastTimesSearchRelativePeriod the value of field 'externalForecastTimesSearchRelativePeriod'.
     */
    public void setExternalForecastTimesSearchRelativePeriod(final RelativePeriodComplexType externalForecastTimesSearchRelativePeriod) {
        // The reference is stored as given. Passing null makes the object fail validation, since
        // this field is required.
        this._externalForecastTimesSearchRelativePeriod = externalForecastTimesSearchRelativePeriod;
    }

    /**
     * Method unmarshalTimeSeriesImportGeneralComplexTypeChoice4Sequence2.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence2
     */
    public static nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence2 unmarshalTimeSeriesImportGeneralComplexTypeChoice4Sequence2(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The requested class and the cast are the same type.
        return (nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence2) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence2.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        // Enforces the required rule on both fields, among other checks.
        validator.validate(this);
    }

}

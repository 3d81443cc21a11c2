package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveEquationComplexTypeChoice.
 */
public class RatingCurveEquationComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence _ratingCurveEquationComplexTypeChoiceSequence;

    private nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence2 _ratingCurveEquationComplexTypeChoiceSequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveEquationComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ratingCurveEquationComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'RatingCurveEquationComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence getRatingCurveEquationComplexTypeChoiceSequence(
    ) {
        return this._ratingCurveEquationComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'ratingCurveEquationComplexTypeChoiceSequence2'.
     * 
     * @return the value of field 'RatingCurveEquationComplexTypeChoiceSequence2'.
     */
    public nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence2 getRatingCurveEquationComplexTypeChoiceSequence2(
    ) {
        return this._ratingCurveEquationComplexTypeChoiceSequence2;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'ratingCurveEquationComplexTypeChoiceSequence'.
     * 
     * @param ratingCurveEquationComplexTypeChoiceSequence the value of field 'ratingCurveEquationComplexTypeChoiceSequence'.
     */
    public void setRatingCurveEquationComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence ratingCurveEquationComplexTypeChoiceSequence) {
        this._ratingCurveEquationComplexTypeChoiceSequence = ratingCurveEquationComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'ratingCurveEquationComplexTypeChoiceSequence2'.
     * 
     * @param ratingCurveEquationComplexTypeChoiceSequence2 the value of field 'ratingCurveEquationComplexTypeChoiceSequence2'.
     */
    public void setRatingCurveEquationComplexTypeChoiceSequence2(
            final nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence2 ratingCurveEquationComplexTypeChoiceSequence2) {
        this._ratingCurveEquationComplexTypeChoiceSequence2 = ratingCurveEquationComplexTypeChoiceSequence2;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

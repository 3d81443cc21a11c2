package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveModifiersComplexType.
 */
public class RatingCurveModifiersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RatingCurveModifierComplexType _shiftMultiplyRatingCurveModifier;

    private nl.ixvodex.fews.castor.RatingCurveModifierComplexType _tableRatingCurveModifier;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveModifiersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RatingCurveModifiersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'shiftMultiplyRatingCurveModifier'.
     * 
     * @return the value of field 'ShiftMultiplyRatingCurveModifier'.
     */
    public nl.ixvodex.fews.castor.RatingCurveModifierComplexType getShiftMultiplyRatingCurveModifier(
    ) {
        return this._shiftMultiplyRatingCurveModifier;
    }

    /**
     * Returns the value of field 'tableRatingCurveModifier'.
     * 
     * @return the value of field 'TableRatingCurveModifier'.
     */
    public nl.ixvodex.fews.castor.RatingCurveModifierComplexType getTableRatingCurveModifier(
    ) {
        return this._tableRatingCurveModifier;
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
     * Sets the value of field 'shiftMultiplyRatingCurveModifier'.
     * 
     * @param shiftMultiplyRatingCurveModifier the value of field 'shiftMultiplyRatingCurveModifier'.
     */
    public void setShiftMultiplyRatingCurveModifier(
            final nl.ixvodex.fews.castor.RatingCurveModifierComplexType shiftMultiplyRatingCurveModifier) {
        this._shiftMultiplyRatingCurveModifier = shiftMultiplyRatingCurveModifier;
    }

    /**
     * Sets the value of field 'tableRatingCurveModifier'.
     * 
     * @param tableRatingCurveModifier the value of field 'tableRatingCurveModifier'.
     */
    public void setTableRatingCurveModifier(
            final nl.ixvodex.fews.castor.RatingCurveModifierComplexType tableRatingCurveModifier) {
        this._tableRatingCurveModifier = tableRatingCurveModifier;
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

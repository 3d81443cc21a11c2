package nl.ixvodex.fews.castor;

/**
 * Class RightAxisElements: the elements of a line that describe its right axis (a rating axis, a
 * lookup axis or a datum axis).
 */
public class RightAxisElements implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RatingAxisComplexType _ratingAxis;

    private nl.ixvodex.fews.castor.LookupAxisComplexType _lookupAxis;

    private nl.ixvodex.fews.castor.ChartDatumAxisComplexType _datumAxis;


      //----------------/
     //- Constructors -/
    //----------------/

    public RightAxisElements() {
        super();
    } //-- nl.ixvodex.fews.castor.RightAxisElements()


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.RatingAxisComplexType getRatingAxis(
    ) {
        return this._ratingAxis;
    }

    public nl.ixvodex.fews.castor.LookupAxisComplexType getLookupAxis(
    ) {
        return this._lookupAxis;
    }

    public nl.ixvodex.fews.castor.ChartDatumAxisComplexType getDatumAxis(
    ) {
        return this._datumAxis;
    }

    /**
     * Method hasDatumAxis.
     * 
     * @return true if field 'datumAxis' has been set
     */
    public boolean hasDatumAxis(
    ) {
        return this._datumAxis != null;
    }

    public void setRatingAxis(
            final nl.ixvodex.fews.castor.RatingAxisComplexType ratingAxis) {
        this._ratingAxis = ratingAxis;
    }

    public void setLookupAxis(
            final nl.ixvodex.fews.castor.LookupAxisComplexType lookupAxis) {
        this._lookupAxis = lookupAxis;
    }

    public void setDatumAxis(
            final nl.ixvodex.fews.castor.ChartDatumAxisComplexType datumAxis) {
        this._datumAxis = datumAxis;
    }

}

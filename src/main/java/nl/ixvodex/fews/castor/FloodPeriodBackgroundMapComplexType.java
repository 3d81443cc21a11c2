package nl.ixvodex.fews.castor;

/**
 * Class FloodPeriodBackgroundMapComplexType.
 */
public class FloodPeriodBackgroundMapComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _bottomLatitude;

    private java.lang.String _topLatitude;

    private java.lang.String _leftLongitude;

    private java.lang.String _rightLongitude;


      //----------------/
     //- Constructors -/
    //----------------/

    public FloodPeriodBackgroundMapComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FloodPeriodBackgroundMapComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'bottomLatitude'.
     * 
     * @return the value of field 'BottomLatitude'.
     */
    public java.lang.String getBottomLatitude(
    ) {
        return this._bottomLatitude;
    }

    /**
     * Returns the value of field 'leftLongitude'.
     * 
     * @return the value of field 'LeftLongitude'.
     */
    public java.lang.String getLeftLongitude(
    ) {
        return this._leftLongitude;
    }

    /**
     * Returns the value of field 'rightLongitude'.
     * 
     * @return the value of field 'RightLongitude'.
     */
    public java.lang.String getRightLongitude(
    ) {
        return this._rightLongitude;
    }

    /**
     * Returns the value of field 'topLatitude'.
     * 
     * @return the value of field 'TopLatitude'.
     */
    public java.lang.String getTopLatitude(
    ) {
        return this._topLatitude;
    }

    /**
     * Sets the value of field 'bottomLatitude'.
     * 
     * @param bottomLatitude the value of field 'bottomLatitude'.
     */
    public void setBottomLatitude(
            final java.lang.String bottomLatitude) {
        this._bottomLatitude = bottomLatitude;
    }

    /**
     * Sets the value of field 'leftLongitude'.
     * 
     * @param leftLongitude the value of field 'leftLongitude'.
     */
    public void setLeftLongitude(
            final java.lang.String leftLongitude) {
        this._leftLongitude = leftLongitude;
    }

    /**
     * Sets the value of field 'rightLongitude'.
     * 
     * @param rightLongitude the value of field 'rightLongitude'.
     */
    public void setRightLongitude(
            final java.lang.String rightLongitude) {
        this._rightLongitude = rightLongitude;
    }

    /**
     * Sets the value of field 'topLatitude'.
     * 
     * @param topLatitude the value of field 'topLatitude'.
     */
    public void setTopLatitude(
            final java.lang.String topLatitude) {
        this._topLatitude = topLatitude;
    }

}

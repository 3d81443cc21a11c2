package nl.ixvodex.fews.castor;

/**
 * Class LatestAvailableData.
 */
public class LatestAvailableData implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DateTimeComplexType _latestAvailableTime;

    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public LatestAvailableData() {
        super();
    } //-- nl.ixvodex.fews.castor.LatestAvailableData()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'latestAvailableTime'.
     * 
     * @return the value of field 'LatestAvailableTime'.
     */
    public nl.ixvodex.fews.castor.DateTimeComplexType getLatestAvailableTime(
    ) {
        return this._latestAvailableTime;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Sets the value of field 'latestAvailableTime'.
     * 
     * @param latestAvailableTime the value of field 'latestAvailableTime'.
     */
    public void setLatestAvailableTime(
            final nl.ixvodex.fews.castor.DateTimeComplexType latestAvailableTime) {
        this._latestAvailableTime = latestAvailableTime;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

}

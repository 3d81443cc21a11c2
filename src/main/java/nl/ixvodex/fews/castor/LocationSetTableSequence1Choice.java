package nl.ixvodex.fews.castor;

/**
 * Class LocationSetTableSequence1Choice.
 */
public class LocationSetTableSequence1Choice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LocationSetTableSequence1ChoiceSequence _locationSetTableSequence1ChoiceSequence;

    private nl.ixvodex.fews.castor.LocationSetTableSequence1ChoiceSequence2 _locationSetTableSequence1ChoiceSequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetTableSequence1Choice() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationSetTableSequence1Choice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationSetTableSequence1ChoiceSequence'.
     * 
     * @return the value of field 'LocationSetTableSequence1ChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.LocationSetTableSequence1ChoiceSequence getLocationSetTableSequence1ChoiceSequence(
    ) {
        return this._locationSetTableSequence1ChoiceSequence;
    }

    /**
     * Returns the value of field 'locationSetTableSequence1ChoiceSequence2'.
     * 
     * @return the value of field 'LocationSetTableSequence1ChoiceSequence2'.
     */
    public nl.ixvodex.fews.castor.LocationSetTableSequence1ChoiceSequence2 getLocationSetTableSequence1ChoiceSequence2(
    ) {
        return this._locationSetTableSequence1ChoiceSequence2;
    }

    /**
     * Sets the value of field 'locationSetTableSequence1ChoiceSequence'.
     * 
     * @param locationSetTableSequence1ChoiceSequence the value of field 'locationSetTableSequence1ChoiceSequence'.
     */
    public void setLocationSetTableSequence1ChoiceSequence(
            final nl.ixvodex.fews.castor.LocationSetTableSequence1ChoiceSequence locationSetTableSequence1ChoiceSequence) {
        this._locationSetTableSequence1ChoiceSequence = locationSetTableSequence1ChoiceSequence;
    }

    /**
     * Sets the value of field 'locationSetTableSequence1ChoiceSequence2'.
     * 
     * @param locationSetTableSequence1ChoiceSequence2 the value of field 'locationSetTableSequence1ChoiceSequence2'.
     */
    public void setLocationSetTableSequence1ChoiceSequence2(
            final nl.ixvodex.fews.castor.LocationSetTableSequence1ChoiceSequence2 locationSetTableSequence1ChoiceSequence2) {
        this._locationSetTableSequence1ChoiceSequence2 = locationSetTableSequence1ChoiceSequence2;
    }

}

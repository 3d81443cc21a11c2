package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedActionEventsComplexType.
 */
public class DeprecatedActionEventsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _maxDuration;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedActionEventsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DeprecatedActionEventsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maxDuration'.
     * 
     * @return the value of field 'MaxDuration'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getMaxDuration(
    ) {
        return this._maxDuration;
    }

    /**
     * Sets the value of field 'maxDuration'.
     * 
     * @param maxDuration the value of field 'maxDuration'.
     */
    public void setMaxDuration(
            final nl.ixvodex.fews.castor.TimeSpanComplexType maxDuration) {
        this._maxDuration = maxDuration;
    }

}

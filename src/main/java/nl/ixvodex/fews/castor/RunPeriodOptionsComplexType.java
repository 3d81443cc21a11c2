package nl.ixvodex.fews.castor;

/**
 * Class RunPeriodOptionsComplexType.
 */
public class RunPeriodOptionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _alwaysFullPeriod;

    /**
     * keeps track of state for field: _alwaysFullPeriod
     */
    private boolean _has_alwaysFullPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public RunPeriodOptionsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RunPeriodOptionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'alwaysFullPeriod'.
     * 
     * @return the value of field 'AlwaysFullPeriod'.
     */
    public boolean getAlwaysFullPeriod(
    ) {
        return this._alwaysFullPeriod;
    }

    /**
     * Method hasAlwaysFullPeriod.
     * 
     * @return true if at least one AlwaysFullPeriod has been added
     */
    public boolean hasAlwaysFullPeriod(
    ) {
        return this._has_alwaysFullPeriod;
    }

    /**
     * Sets the value of field 'alwaysFullPeriod'.
     * 
     * @param alwaysFullPeriod the value of field 'alwaysFullPeriod'.
     */
    public void setAlwaysFullPeriod(
            final boolean alwaysFullPeriod) {
        this._alwaysFullPeriod = alwaysFullPeriod;
        this._has_alwaysFullPeriod = true;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class Continuous.
 */
public class Continuous implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _period;

    private nl.ixvodex.fews.castor.types.SynchPrioritySimpleType _priority;


      //----------------/
     //- Constructors -/
    //----------------/

    public Continuous() {
        super();
    } //-- nl.ixvodex.fews.castor.Continuous()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'period'.
     * 
     * @return the value of field 'Period'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getPeriod(
    ) {
        return this._period;
    }

    /**
     * Returns the value of field 'priority'.
     * 
     * @return the value of field 'Priority'.
     */
    public nl.ixvodex.fews.castor.types.SynchPrioritySimpleType getPriority(
    ) {
        return this._priority;
    }

    /**
     * Sets the value of field 'period'.
     * 
     * @param period the value of field 'period'.
     */
    public void setPeriod(
            final nl.ixvodex.fews.castor.TimeSpanComplexType period) {
        this._period = period;
    }

    /**
     * Sets the value of field 'priority'.
     * 
     * @param priority the value of field 'priority'.
     */
    public void setPriority(
            final nl.ixvodex.fews.castor.types.SynchPrioritySimpleType priority) {
        this._priority = priority;
    }

}

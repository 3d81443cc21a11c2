package nl.ixvodex.fews.castor;

/**
 * Class SampleSpanComplexType.
 */
public class SampleSpanComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private long _amount;

    /**
     * keeps track of state for field: _amount
     */
    private boolean _has_amount;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleSpanComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SampleSpanComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteAmount(
    ) {
        this._has_amount= false;
    }

    /**
     * Returns the value of field 'amount'.
     * 
     * @return the value of field 'Amount'.
     */
    public long getAmount(
    ) {
        return this._amount;
    }

    /**
     * Method hasAmount.
     * 
     * @return true if at least one Amount has been added
     */
    public boolean hasAmount(
    ) {
        return this._has_amount;
    }

    /**
     * Sets the value of field 'amount'.
     * 
     * @param amount the value of field 'amount'.
     */
    public void setAmount(
            final long amount) {
        this._amount = amount;
        this._has_amount = true;
    }

}

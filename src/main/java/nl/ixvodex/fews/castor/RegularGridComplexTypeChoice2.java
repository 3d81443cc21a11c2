package nl.ixvodex.fews.castor;

/**
 * Class RegularGridComplexTypeChoice2.
 */
public class RegularGridComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence _regularGridComplexTypeChoice2Sequence;

    private nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence2 _regularGridComplexTypeChoice2Sequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public RegularGridComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'regularGridComplexTypeChoice2Sequence'.
     * 
     * @return the value of field 'RegularGridComplexTypeChoice2Sequence'.
     */
    public nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence getRegularGridComplexTypeChoice2Sequence(
    ) {
        return this._regularGridComplexTypeChoice2Sequence;
    }

    /**
     * Returns the value of field 'regularGridComplexTypeChoice2Sequence2'.
     * 
     * @return the value of field 'RegularGridComplexTypeChoice2Sequence2'.
     */
    public nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence2 getRegularGridComplexTypeChoice2Sequence2(
    ) {
        return this._regularGridComplexTypeChoice2Sequence2;
    }

    /**
     * Sets the value of field 'regularGridComplexTypeChoice2Sequence'.
     * 
     * @param regularGridComplexTypeChoice2Sequence the value of field 'regularGridComplexTypeChoice2Sequence'.
     */
    public void setRegularGridComplexTypeChoice2Sequence(
            final nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence regularGridComplexTypeChoice2Sequence) {
        this._regularGridComplexTypeChoice2Sequence = regularGridComplexTypeChoice2Sequence;
    }

    /**
     * Sets the value of field 'regularGridComplexTypeChoice2Sequence2'.
     * 
     * @param regularGridComplexTypeChoice2Sequence2 the value of field 'regularGridComplexTypeChoice2Sequence2'.
     */
    public void setRegularGridComplexTypeChoice2Sequence2(
            final nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence2 regularGridComplexTypeChoice2Sequence2) {
        this._regularGridComplexTypeChoice2Sequence2 = regularGridComplexTypeChoice2Sequence2;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class SelectNumberedTidalLowsComplexType.
 */
public class SelectNumberedTidalLowsComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice _selectNumberedTidalLowsComplexTypeChoice;

    private nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice2 _selectNumberedTidalLowsComplexTypeChoice2;

    private nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice3 _selectNumberedTidalLowsComplexTypeChoice3;

    private nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice4 _selectNumberedTidalLowsComplexTypeChoice4;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectNumberedTidalLowsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'selectNumberedTidalLowsComplexTypeChoice'.
     * 
     * @return the value of field 'SelectNumberedTidalLowsComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice getSelectNumberedTidalLowsComplexTypeChoice(
    ) {
        return this._selectNumberedTidalLowsComplexTypeChoice;
    }

    /**
     * Returns the value of field 'selectNumberedTidalLowsComplexTypeChoice2'.
     * 
     * @return the value of field 'SelectNumberedTidalLowsComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice2 getSelectNumberedTidalLowsComplexTypeChoice2(
    ) {
        return this._selectNumberedTidalLowsComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'selectNumberedTidalLowsComplexTypeChoice3'.
     * 
     * @return the value of field 'SelectNumberedTidalLowsComplexTypeChoice3'.
     */
    public nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice3 getSelectNumberedTidalLowsComplexTypeChoice3(
    ) {
        return this._selectNumberedTidalLowsComplexTypeChoice3;
    }

    /**
     * Returns the value of field 'selectNumberedTidalLowsComplexTypeChoice4'.
     * 
     * @return the value of field 'SelectNumberedTidalLowsComplexTypeChoice4'.
     */
    public nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice4 getSelectNumberedTidalLowsComplexTypeChoice4(
    ) {
        return this._selectNumberedTidalLowsComplexTypeChoice4;
    }

    /**
     * Sets the value of field 'selectNumberedTidalLowsComplexTypeChoice'.
     * 
     * @param selectNumberedTidalLowsComplexTypeChoice the value of field 'selectNumberedTidalLowsComplexTypeChoice'.
     */
    public void setSelectNumberedTidalLowsComplexTypeChoice(
            final nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice selectNumberedTidalLowsComplexTypeChoice) {
        this._selectNumberedTidalLowsComplexTypeChoice = selectNumberedTidalLowsComplexTypeChoice;
    }

    /**
     * Sets the value of field 'selectNumberedTidalLowsComplexTypeChoice2'.
     * 
     * @param selectNumberedTidalLowsComplexTypeChoice2 the value of field 'selectNumberedTidalLowsComplexTypeChoice2'.
     */
    public void setSelectNumberedTidalLowsComplexTypeChoice2(
            final nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice2 selectNumberedTidalLowsComplexTypeChoice2) {
        this._selectNumberedTidalLowsComplexTypeChoice2 = selectNumberedTidalLowsComplexTypeChoice2;
    }

    /**
     * Sets the value of field 'selectNumberedTidalLowsComplexTypeChoice3'.
     * 
     * @param selectNumberedTidalLowsComplexTypeChoice3 the value of field 'selectNumberedTidalLowsComplexTypeChoice3'.
     */
    public void setSelectNumberedTidalLowsComplexTypeChoice3(
            final nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice3 selectNumberedTidalLowsComplexTypeChoice3) {
        this._selectNumberedTidalLowsComplexTypeChoice3 = selectNumberedTidalLowsComplexTypeChoice3;
    }

    /**
     * Sets the value of field 'selectNumberedTidalLowsComplexTypeChoice4'.
     * 
     * @param selectNumberedTidalLowsComplexTypeChoice4 the value of field 'selectNumberedTidalLowsComplexTypeChoice4'.
     */
    public void setSelectNumberedTidalLowsComplexTypeChoice4(
            final nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice4 selectNumberedTidalLowsComplexTypeChoice4) {
        this._selectNumberedTidalLowsComplexTypeChoice4 = selectNumberedTidalLowsComplexTypeChoice4;
    }

}

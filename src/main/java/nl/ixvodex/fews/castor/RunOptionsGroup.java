package nl.ixvodex.fews.castor;

/**
 * Class RunOptionsGroup.
 */
public class RunOptionsGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RunOptionsGroupChoice _runOptionsGroupChoice;

    private nl.ixvodex.fews.castor.RunOptionsGroupChoice2 _runOptionsGroupChoice2;

    private nl.ixvodex.fews.castor.RunOptionsGroupSequence _runOptionsGroupSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public RunOptionsGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.RunOptionsGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'runOptionsGroupChoice'.
     * 
     * @return the value of field 'RunOptionsGroupChoice'.
     */
    public nl.ixvodex.fews.castor.RunOptionsGroupChoice getRunOptionsGroupChoice(
    ) {
        return this._runOptionsGroupChoice;
    }

    /**
     * Returns the value of field 'runOptionsGroupChoice2'.
     * 
     * @return the value of field 'RunOptionsGroupChoice2'.
     */
    public nl.ixvodex.fews.castor.RunOptionsGroupChoice2 getRunOptionsGroupChoice2(
    ) {
        return this._runOptionsGroupChoice2;
    }

    /**
     * Returns the value of field 'runOptionsGroupSequence'.
     * 
     * @return the value of field 'RunOptionsGroupSequence'.
     */
    public nl.ixvodex.fews.castor.RunOptionsGroupSequence getRunOptionsGroupSequence(
    ) {
        return this._runOptionsGroupSequence;
    }

    /**
     * Sets the value of field 'runOptionsGroupChoice'.
     * 
     * @param runOptionsGroupChoice the value of field 'runOptionsGroupChoice'.
     */
    public void setRunOptionsGroupChoice(
            final nl.ixvodex.fews.castor.RunOptionsGroupChoice runOptionsGroupChoice) {
        this._runOptionsGroupChoice = runOptionsGroupChoice;
    }

    /**
     * Sets the value of field 'runOptionsGroupChoice2'.
     * 
     * @param runOptionsGroupChoice2 the value of field 'runOptionsGroupChoice2'.
     */
    public void setRunOptionsGroupChoice2(
            final nl.ixvodex.fews.castor.RunOptionsGroupChoice2 runOptionsGroupChoice2) {
        this._runOptionsGroupChoice2 = runOptionsGroupChoice2;
    }

    /**
     * Sets the value of field 'runOptionsGroupSequence'.
     * 
     * @param runOptionsGroupSequence the value of field 'runOptionsGroupSequence'.
     */
    public void setRunOptionsGroupSequence(
            final nl.ixvodex.fews.castor.RunOptionsGroupSequence runOptionsGroupSequence) {
        this._runOptionsGroupSequence = runOptionsGroupSequence;
    }

}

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
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class ParametersTableComplexTypeSequence.
 */
public class ParametersTableComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _standardNameColumn;

    private java.lang.String _standardNameModifierColumn;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParametersTableComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ParametersTableComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'standardNameColumn'.
     * 
     * @return the value of field 'StandardNameColumn'.
     */
    public java.lang.String getStandardNameColumn(
    ) {
        return this._standardNameColumn;
    }

    /**
     * Returns the value of field 'standardNameModifierColumn'.
     * 
     * @return the value of field 'StandardNameModifierColumn'.
     */
    public java.lang.String getStandardNameModifierColumn(
    ) {
        return this._standardNameModifierColumn;
    }

    /**
     * Sets the value of field 'standardNameColumn'.
     * 
     * @param standardNameColumn the value of field 'standardNameColumn'.
     */
    public void setStandardNameColumn(
            final java.lang.String standardNameColumn) {
        this._standardNameColumn = standardNameColumn;
    }

    /**
     * Sets the value of field 'standardNameModifierColumn'.
     * 
     * @param standardNameModifierColumn the value of field 'standardNameModifierColumn'.
     */
    public void setStandardNameModifierColumn(
            final java.lang.String standardNameModifierColumn) {
        this._standardNameModifierColumn = standardNameModifierColumn;
    }

}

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

}

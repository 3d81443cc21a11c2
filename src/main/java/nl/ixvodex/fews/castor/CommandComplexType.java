package nl.ixvodex.fews.castor;

/**
 * Class CommandComplexType.
 */
public class CommandComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CommandComplexTypeSequence _commandComplexTypeSequence;

    private java.lang.String _executable;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommandComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CommandComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'commandComplexTypeSequence'.
     * 
     * @return the value of field 'CommandComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.CommandComplexTypeSequence getCommandComplexTypeSequence(
    ) {
        return this._commandComplexTypeSequence;
    }

    /**
     * Returns the value of field 'executable'.
     * 
     * @return the value of field 'Executable'.
     */
    public java.lang.String getExecutable(
    ) {
        return this._executable;
    }

    /**
     * Sets the value of field 'commandComplexTypeSequence'.
     * 
     * @param commandComplexTypeSequence the value of field 'commandComplexTypeSequence'.
     */
    public void setCommandComplexTypeSequence(
            final nl.ixvodex.fews.castor.CommandComplexTypeSequence commandComplexTypeSequence) {
        this._commandComplexTypeSequence = commandComplexTypeSequence;
    }

    /**
     * Sets the value of field 'executable'.
     * 
     * @param executable the value of field 'executable'.
     */
    public void setExecutable(
            final java.lang.String executable) {
        this._executable = executable;
    }

}

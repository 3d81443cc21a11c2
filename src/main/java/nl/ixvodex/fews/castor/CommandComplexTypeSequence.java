package nl.ixvodex.fews.castor;

/**
 * Class CommandComplexTypeSequence.
 */
public class CommandComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CommandComplexTypeSequenceSequence _commandComplexTypeSequenceSequence;

    private java.lang.String _binDir;

    private java.lang.String _className;

    private java.lang.String _moduleDataSetName;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommandComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.CommandComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'binDir'.
     * 
     * @return the value of field 'BinDir'.
     */
    public java.lang.String getBinDir(
    ) {
        return this._binDir;
    }

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName(
    ) {
        return this._className;
    }

    /**
     * Returns the value of field 'commandComplexTypeSequenceSequence'.
     * 
     * @return the value of field 'CommandComplexTypeSequenceSequence'.
     */
    public nl.ixvodex.fews.castor.CommandComplexTypeSequenceSequence getCommandComplexTypeSequenceSequence(
    ) {
        return this._commandComplexTypeSequenceSequence;
    }

    /**
     * Returns the value of field 'moduleDataSetName'.
     * 
     * @return the value of field 'ModuleDataSetName'.
     */
    public java.lang.String getModuleDataSetName(
    ) {
        return this._moduleDataSetName;
    }

    /**
     * Sets the value of field 'binDir'.
     * 
     * @param binDir the value of field 'binDir'.
     */
    public void setBinDir(
            final java.lang.String binDir) {
        this._binDir = binDir;
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(
            final java.lang.String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'commandComplexTypeSequenceSequence'.
     * 
     * @param commandComplexTypeSequenceSequence the value of field 'commandComplexTypeSequenceSequence'.
     */
    public void setCommandComplexTypeSequenceSequence(
            final nl.ixvodex.fews.castor.CommandComplexTypeSequenceSequence commandComplexTypeSequenceSequence) {
        this._commandComplexTypeSequenceSequence = commandComplexTypeSequenceSequence;
    }

    /**
     * Sets the value of field 'moduleDataSetName'.
     * 
     * @param moduleDataSetName the value of field 'moduleDataSetName'.
     */
    public void setModuleDataSetName(
            final java.lang.String moduleDataSetName) {
        this._moduleDataSetName = moduleDataSetName;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class ExplorerTaskComplexTypeChoice.
 */
public class ExplorerTaskComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _displayConfigFileName;

    private java.lang.String _predefinedDisplay;

    private nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequence _explorerTaskComplexTypeChoiceSequence;

    private java.lang.String _taskClass;

    private java.lang.String _taskExe;

    private java.lang.String _separator;

    private nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequence2 _explorerTaskComplexTypeChoiceSequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerTaskComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayConfigFileName'.
     * 
     * @return the value of field 'DisplayConfigFileName'.
     */
    public java.lang.String getDisplayConfigFileName(
    ) {
        return this._displayConfigFileName;
    }

    /**
     * Returns the value of field 'explorerTaskComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'ExplorerTaskComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequence getExplorerTaskComplexTypeChoiceSequence(
    ) {
        return this._explorerTaskComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'explorerTaskComplexTypeChoiceSequence2'.
     * 
     * @return the value of field 'ExplorerTaskComplexTypeChoiceSequence2'.
     */
    public nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequence2 getExplorerTaskComplexTypeChoiceSequence2(
    ) {
        return this._explorerTaskComplexTypeChoiceSequence2;
    }

    /**
     * Returns the value of field 'predefinedDisplay'.
     * 
     * @return the value of field 'PredefinedDisplay'.
     */
    public java.lang.String getPredefinedDisplay(
    ) {
        return this._predefinedDisplay;
    }

    /**
     * Returns the value of field 'separator'.
     * 
     * @return the value of field 'Separator'.
     */
    public java.lang.String getSeparator(
    ) {
        return this._separator;
    }

    /**
     * Returns the value of field 'taskClass'.
     * 
     * @return the value of field 'TaskClass'.
     */
    public java.lang.String getTaskClass(
    ) {
        return this._taskClass;
    }

    /**
     * Returns the value of field 'taskExe'.
     * 
     * @return the value of field 'TaskExe'.
     */
    public java.lang.String getTaskExe(
    ) {
        return this._taskExe;
    }

    /**
     * Sets the value of field 'separator'.
     * 
     * @param separator the value of field 'separator'.
     */
    public void setSeparator(
            final java.lang.String separator) {
        this._separator = separator;
    }

    /**
     * Sets the value of field 'taskClass'.
     * 
     * @param taskClass the value of field 'taskClass'.
     */
    public void setTaskClass(
            final java.lang.String taskClass) {
        this._taskClass = taskClass;
    }

    /**
     * Sets the value of field 'taskExe'.
     * 
     * @param taskExe the value of field 'taskExe'.
     */
    public void setTaskExe(
            final java.lang.String taskExe) {
        this._taskExe = taskExe;
    }

}

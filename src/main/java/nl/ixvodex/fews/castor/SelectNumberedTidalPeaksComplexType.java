/*
 * Holds the settings of the numbered tidal peaks selection function as a plain bean: two input
 * variables, four choice objects, two output variables and the name of the implementing function
 * class. Every getter returns the stored reference and every setter replaces it, with no checks
 * and no copying. Fields that were never set therefore read as null. Only _className starts
 * non-null, set both by its initializer and again by the constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SelectNumberedTidalPeaksComplexType.
 * 
 * Bound through SelectNumberedTidalPeaksComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class SelectNumberedTidalPeaksComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _numberedTidalPeaks.
     */
    private InputVariableComplexType _numberedTidalPeaks;

    /**
     * Field _continuousLevelSeries.
     */
    private InputVariableComplexType _continuousLevelSeries;

    /**
     * Field _selectNumberedTidalPeaksComplexTypeChoice.
     */
    private SelectNumberedTidalPeaksComplexTypeChoice _selectNumberedTidalPeaksComplexTypeChoice;

    /**
     * Field _selectNumberedTidalPeaksComplexTypeChoice2.
     */
    private SelectNumberedTidalPeaksComplexTypeChoice2 _selectNumberedTidalPeaksComplexTypeChoice2;

    /**
     * Field _selectNumberedTidalPeaksComplexTypeChoice3.
     */
    private SelectNumberedTidalPeaksComplexTypeChoice3 _selectNumberedTidalPeaksComplexTypeChoice3;

    /**
     * Field _selectNumberedTidalPeaksComplexTypeChoice4.
     */
    private SelectNumberedTidalPeaksComplexTypeChoice4 _selectNumberedTidalPeaksComplexTypeChoice4;

    /**
     * Field _highWaterLevelOutput.
     */
    private OutputVariableComplexType _highWaterLevelOutput;

    /**
     * Field _highWaterTideNumberOutput.
     */
    private OutputVariableComplexType _highWaterTideNumberOutput;

    /**
     * Field _className.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectNumberedTidalPeaksFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectNumberedTidalPeaksComplexType() {
        super();
        // Setting the name through the setter after super() leaves _className holding the
        // implementing function's class name once construction ends, the same value the
        // initializer gave it. Later calls to setClassName can still replace it.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectNumberedTidalPeaksFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getClassName() {
        // Returns the fixed function class name unless setClassName has replaced it, possibly with
        // null.
        return this._className;
    }

    /**
     * Returns null until setContinuousLevelSeries has been called; the other variable and choice
     * getters behave the same way.
     */
    public InputVariableComplexType getContinuousLevelSeries() {
        return this._continuousLevelSeries;
    }

    public OutputVariableComplexType getHighWaterLevelOutput() {
        // Kept apart from the tide number output, so either output may be set without the other.
        return this._highWaterLevelOutput;
    }

    public OutputVariableComplexType getHighWaterTideNumberOutput() {
        return this._highWaterTideNumberOutput;
    }

    public InputVariableComplexType getNumberedTidalPeaks() {
        return this._numberedTidalPeaks;
    }

    /**
     * Each of the four choice getters returns its own field. The fields are independent, so any
     * number of them may be set or null at the same time.
     */
    public SelectNumberedTidalPeaksComplexTypeChoice getSelectNumberedTidalPeaksComplexTypeChoice() {
        return this._selectNumberedTidalPeaksComplexTypeChoice;
    }

    public SelectNumberedTidalPeaksComplexTypeChoice2 getSelectNumberedTidalPeaksComplexTypeChoice2() {
        return this._selectNumberedTidalPeaksComplexTypeChoice2;
    }

    public SelectNumberedTidalPeaksComplexTypeChoice3 getSelectNumberedTidalPeaksComplexTypeChoice3() {
        return this._selectNumberedTidalPeaksComplexTypeChoice3;
    }

    public SelectNumberedTidalPeaksComplexTypeChoice4 getSelectNumberedTidalPeaksComplexTypeChoice4() {
        return this._selectNumberedTidalPeaksComplexTypeChoice4;
    }

    /**
     * Accepts any string, including null, with no check that it names an existing class.
     */
    public void setClassName(final java.lang.String className) {
        this._className = className;
    }

    public void setContinuousLevelSeries(final InputVariableComplexType continuousLevelSeries) {
        this._continuousLevelSeries = continuousLevelSeries;
    }

    public void setHighWaterLevelOutput(final OutputVariableComplexType highWaterLevelOutput) {
        this._highWaterLevelOutput = highWaterLevelOutput;
    }

    public void setHighWaterTideNumberOutput(final OutputVariableComplexType highWaterTideNumberOutput) {
        this._highWaterTideNumberOutput = highWaterTideNumberOutput;
    }

    /**
     * Stores the given input variable as is; passing null clears it.
     */
    public void setNumberedTidalPeaks(final InputVariableComplexType numberedTidalPeaks) {
        this._numberedTidalPeaks = numberedTidalPeaks;
    }

    /**
     * Stores the choice object as given. Setting one choice field leaves the other three
     * untouched.
     */
    public void setSelectNumberedTidalPeaksComplexTypeChoice(final SelectNumberedTidalPeaksComplexTypeChoice selectNumberedTidalPeaksComplexTypeChoice) {
        this._selectNumberedTidalPeaksComplexTypeChoice = selectNumberedTidalPeaksComplexTypeChoice;
    }

    public void setSelectNumberedTidalPeaksComplexTypeChoice2(final SelectNumberedTidalPeaksComplexTypeChoice2 selectNumberedTidalPeaksComplexTypeChoice2) {
        this._selectNumberedTidalPeaksComplexTypeChoice2 = selectNumberedTidalPeaksComplexTypeChoice2;
    }

    public void setSelectNumberedTidalPeaksComplexTypeChoice3(final SelectNumberedTidalPeaksComplexTypeChoice3 selectNumberedTidalPeaksComplexTypeChoice3) {
        this._selectNumberedTidalPeaksComplexTypeChoice3 = selectNumberedTidalPeaksComplexTypeChoice3;
    }

    /**
     * Stores the reference directly, so later changes to the passed object show through
     * getSelectNumberedTidalPeaksComplexTypeChoice4.
     */
    public void setSelectNumberedTidalPeaksComplexTypeChoice4(final SelectNumberedTidalPeaksComplexTypeChoice4 selectNumberedTidalPeaksComplexTypeChoice4) {
        this._selectNumberedTidalPeaksComplexTypeChoice4 = selectNumberedTidalPeaksComplexTypeChoice4;
    }

}

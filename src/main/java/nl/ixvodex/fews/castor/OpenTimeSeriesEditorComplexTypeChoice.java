package nl.ixvodex.fews.castor;

/**
 * Class OpenTimeSeriesEditorComplexTypeChoice.
 */
public class OpenTimeSeriesEditorComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DisplayPlotComplexType _display;

    private java.util.List<nl.ixvodex.fews.castor.ScadaVariableComplexType> _variableList;


      //----------------/
     //- Constructors -/
    //----------------/

    public OpenTimeSeriesEditorComplexTypeChoice() {
        super();
        this._variableList = new java.util.ArrayList<nl.ixvodex.fews.castor.ScadaVariableComplexType>();
    } //-- nl.ixvodex.fews.castor.OpenTimeSeriesEditorComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addVariable.
     * 
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVariable(
            final nl.ixvodex.fews.castor.ScadaVariableComplexType vVariable)
    throws java.lang.IndexOutOfBoundsException {
        this._variableList.add(vVariable);
    }

    /**
     * Returns the value of field 'display'.
     * 
     * @return the value of field 'Display'.
     */
    public nl.ixvodex.fews.castor.DisplayPlotComplexType getDisplay(
    ) {
        return this._display;
    }

    /**
     * Method getVariable.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ScadaVariableComplexType[] getVariable(
    ) {
        nl.ixvodex.fews.castor.ScadaVariableComplexType[] array = new nl.ixvodex.fews.castor.ScadaVariableComplexType[0];
        return this._variableList.toArray(array);
    }

    /**
     * Method getVariableCount.
     * 
     * @return the size of this collection
     */
    public int getVariableCount(
    ) {
        return this._variableList.size();
    }

    /**
     * Sets the value of field 'display'.
     * 
     * @param display the value of field 'display'.
     */
    public void setDisplay(
            final nl.ixvodex.fews.castor.DisplayPlotComplexType display) {
        this._display = display;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class Delft3DPostAdapterComplexType.
 */
public class Delft3DPostAdapterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.Delft3DMapStackOutputComplexType _mapOutput;

    private nl.ixvodex.fews.castor.Delft3DTimeSeriesOutputComplexType _timeSeriesOutput;

    private java.util.ArrayList _runCommandList;

    private boolean _invertTimeStamp;

    private boolean _has_invertTimeStamp;


      //----------------/
     //- Constructors -/
    //----------------/

    public Delft3DPostAdapterComplexType() {
        super();
        this._runCommandList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.Delft3DPostAdapterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'invertTimeStamp'.
     * 
     * @return the value of field 'InvertTimeStamp'.
     */
    public boolean getInvertTimeStamp(
    ) {
        return this._invertTimeStamp;
    }

    /**
     * Returns the value of field 'mapOutput'.
     * 
     * @return the value of field 'MapOutput'.
     */
    public nl.ixvodex.fews.castor.Delft3DMapStackOutputComplexType getMapOutput(
    ) {
        return this._mapOutput;
    }

    /**
     * Method getRunCommand.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getRunCommand(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._runCommandList.toArray(array);
    }

    /**
     * Returns the value of field 'timeSeriesOutput'.
     * 
     * @return the value of field 'TimeSeriesOutput'.
     */
    public nl.ixvodex.fews.castor.Delft3DTimeSeriesOutputComplexType getTimeSeriesOutput(
    ) {
        return this._timeSeriesOutput;
    }

    public void addRunCommand(final java.lang.String vRunCommand) {
        this._runCommandList.add(vRunCommand);
    }

    public void deleteInvertTimeStamp() {
        this._has_invertTimeStamp = false;
    }

    public boolean hasInvertTimeStamp() {
        return this._has_invertTimeStamp;
    }

    public void setInvertTimeStamp(final boolean invertTimeStamp) {
        this._invertTimeStamp = invertTimeStamp;
        this._has_invertTimeStamp = true;
    }

    public void setMapOutput(final nl.ixvodex.fews.castor.Delft3DMapStackOutputComplexType mapOutput) {
        this._mapOutput = mapOutput;
    }

    public void setTimeSeriesOutput(final nl.ixvodex.fews.castor.Delft3DTimeSeriesOutputComplexType timeSeriesOutput) {
        this._timeSeriesOutput = timeSeriesOutput;
    }

}

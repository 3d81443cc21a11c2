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

    private java.lang.String _runCommand;

    private java.lang.String _invertTimeStamp;


      //----------------/
     //- Constructors -/
    //----------------/

    public Delft3DPostAdapterComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.Delft3DPostAdapterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'invertTimeStamp'.
     * 
     * @return the value of field 'InvertTimeStamp'.
     */
    public java.lang.String getInvertTimeStamp(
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
     * Returns the value of field 'runCommand'.
     * 
     * @return the value of field 'RunCommand'.
     */
    public java.lang.String getRunCommand(
    ) {
        return this._runCommand;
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

}

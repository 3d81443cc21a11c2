package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogTimeEditorComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class TaskRunDialogTimeEditorComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _defaultTimeSeriesSet.
     */
    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _defaultTimeSeriesSet;

    /**
     * Field _defaultTimeValue.
     */
    private java.lang.Object _defaultTimeValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogTimeEditorComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getDefaultTimeSeriesSet() {
        return this._defaultTimeSeriesSet;
    }

    public java.lang.Object getDefaultTimeValue() {
        return this._defaultTimeValue;
    }

}

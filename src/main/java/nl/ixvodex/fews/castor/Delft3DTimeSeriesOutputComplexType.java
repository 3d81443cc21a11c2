/*
 * Holds an ordered, growable list of Delft3DTimeSeriesComplexType entries, filled one at a time
 * through addTimeSeries and read back as an array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class Delft3DTimeSeriesOutputComplexType.
 */
public class Delft3DTimeSeriesOutputComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _timeSeriesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Delft3DTimeSeriesOutputComplexType() {
        super();
        // The list is created here, so addTimeSeries can append without a null check.
        this._timeSeriesList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.Delft3DTimeSeriesOutputComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getTimeSeries.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.Delft3DTimeSeriesComplexType[] getTimeSeries(
    ) {
        // Passing a zero-length typed array makes toArray allocate a new array of the right type
        // and size. Callers therefore get a copy of the list, and an empty list gives an empty
        // array.
        nl.ixvodex.fews.castor.Delft3DTimeSeriesComplexType[] array = new nl.ixvodex.fews.castor.Delft3DTimeSeriesComplexType[0];
        return (nl.ixvodex.fews.castor.Delft3DTimeSeriesComplexType[]) this._timeSeriesList.toArray(array);
    }

    public void addTimeSeries(final nl.ixvodex.fews.castor.Delft3DTimeSeriesComplexType vTimeSeries) {
        this._timeSeriesList.add(vTimeSeries);
    }

}

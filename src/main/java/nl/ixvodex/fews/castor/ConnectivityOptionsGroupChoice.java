package nl.ixvodex.fews.castor;

/**
 * Class ConnectivityOptionsGroupChoice.
 */
public class ConnectivityOptionsGroupChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _displayGroupIdList;

    private java.lang.String _displayId;

    private java.lang.String _plotId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConnectivityOptionsGroupChoice() {
        super();
        this._displayGroupIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ConnectivityOptionsGroupChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getDisplayGroupId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getDisplayGroupId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._displayGroupIdList.toArray(array);
    }

    /**
     * Returns the value of field 'displayId'.
     * 
     * @return the value of field 'DisplayId'.
     */
    public java.lang.String getDisplayId(
    ) {
        return this._displayId;
    }

    /**
     * Returns the value of field 'plotId'.
     * 
     * @return the value of field 'PlotId'.
     */
    public java.lang.String getPlotId(
    ) {
        return this._plotId;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class FlagSourceColumnsComplexType.
 */
public class FlagSourceColumnsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _columnList;

    private nl.ixvodex.fews.castor.TimeOfValidityComplexType _timeOfValidity;


      //----------------/
     //- Constructors -/
    //----------------/

    public FlagSourceColumnsComplexType() {
        super();
        this._columnList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.FlagSourceColumnsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addColumn.
     * 
     * @param vColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColumn(
            final nl.ixvodex.fews.castor.FlagSourceColumnComplexType vColumn)
    throws java.lang.IndexOutOfBoundsException {
        this._columnList.add(vColumn);
    }

    /**
     * Method getColumn.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.FlagSourceColumnComplexType at the given index
     */
    public nl.ixvodex.fews.castor.FlagSourceColumnComplexType getColumn(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._columnList.size()) {
            throw new IndexOutOfBoundsException("getColumn: Index value '" + index + "' not in range [0.." + (this._columnList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.FlagSourceColumnComplexType) _columnList.get(index);
    }

    /**
     * Method getColumn.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.FlagSourceColumnComplexType[] getColumn(
    ) {
        nl.ixvodex.fews.castor.FlagSourceColumnComplexType[] array = new nl.ixvodex.fews.castor.FlagSourceColumnComplexType[0];
        return (nl.ixvodex.fews.castor.FlagSourceColumnComplexType[]) this._columnList.toArray(array);
    }

    /**
     * Method getColumnCount.
     * 
     * @return the size of this collection
     */
    public int getColumnCount(
    ) {
        return this._columnList.size();
    }

    /**
     * Returns the value of field 'timeOfValidity'.
     * 
     * @return the value of field 'TimeOfValidity'.
     */
    public nl.ixvodex.fews.castor.TimeOfValidityComplexType getTimeOfValidity(
    ) {
        return this._timeOfValidity;
    }

    /**
     * Sets the value of field 'timeOfValidity'.
     * 
     * @param timeOfValidity the value of field 'timeOfValidity'.
     */
    public void setTimeOfValidity(
            final nl.ixvodex.fews.castor.TimeOfValidityComplexType timeOfValidity) {
        this._timeOfValidity = timeOfValidity;
    }

}

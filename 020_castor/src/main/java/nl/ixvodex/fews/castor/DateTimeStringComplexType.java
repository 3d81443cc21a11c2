package nl.ixvodex.fews.castor;

/**
 * Class DateTimeStringComplexType.
 */
public class DateTimeStringComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _timeList;

    private java.util.ArrayList _dateList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DateTimeStringComplexType() {
        super();
        this._timeList = new java.util.ArrayList();
        this._dateList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.DateTimeStringComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addDate.
     * 
     * @param vDate
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDate(
            final java.lang.String vDate)
    throws java.lang.IndexOutOfBoundsException {
        this._dateList.add(vDate);
    }

    /**
     * Method addTime.
     * 
     * @param vTime
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTime(
            final short vTime)
    throws java.lang.IndexOutOfBoundsException {
        this._timeList.add(java.lang.Short.valueOf(vTime));
    }

    /**
     * Method getDate.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getDate(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._dateList.toArray(array);
    }

    /**
     * Method getTime.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public short[] getTime(
    ) {
        int size = this._timeList.size();
        short[] array = new short[size];
        for (int index = 0; index < size; index++) {
            array[index] = ((java.lang.Short) this._timeList.get(index)).shortValue();
        }
        return array;
    }

}

/*
 * Keeps two separate growable lists, int values and TimeSpanComplexType entries, which are filled
 * one item at a time through the add methods and read back as new arrays. Both lists are created
 * in the constructor, so the getters never meet a null list and return empty arrays before any
 * add.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DescriptiveStatisticalFunctionComplexTypeChoice.
 * 
 * Bound through DescriptiveStatisticalFunctionComplexTypeChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class DescriptiveStatisticalFunctionComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _valueList.
     */
    private java.util.ArrayList _valueList;

    /**
     * Field _timeSpanList.
     */
    private java.util.ArrayList _timeSpanList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DescriptiveStatisticalFunctionComplexTypeChoice() {
        super();
        this._valueList = new java.util.ArrayList();
        this._timeSpanList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTimeSpan(final TimeSpanComplexType vTimeSpan) throws java.lang.IndexOutOfBoundsException {
        this._timeSpanList.add(vTimeSpan);
    }

    public void addValue(final int vValue) throws java.lang.IndexOutOfBoundsException {
        // The int is boxed to Integer; this is the only writer of _valueList, so every element is
        // an Integer and the cast in getValue holds.
        this._valueList.add(vValue);
    }

    public TimeSpanComplexType[] getTimeSpan() {
        TimeSpanComplexType[] array = new TimeSpanComplexType[0];
        // A zero-length argument makes toArray allocate a new array of the list's size, so
        // changing the returned array leaves the list untouched.
        return (TimeSpanComplexType[]) this._timeSpanList.toArray(array);
    }

    public int[] getValue() {
        int size = this._valueList.size();
        int[] array = new int[size];
        for (int index = 0; index < size; index++) {
            array[index] = ((java.lang.Integer) _valueList.get(index)).intValue();
        }
        return array;
    }

    public int getValueCount() {
        return this._valueList.size();
    }

}

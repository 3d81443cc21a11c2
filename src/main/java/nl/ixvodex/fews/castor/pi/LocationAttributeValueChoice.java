/*
 * Keeps four lists, for numbers, texts, booleans and date times, each with the same accessors:
 * append, insert at an index, read one by index, read all as an array, replace all from an array,
 * and count. The lists start empty and are never reassigned, so counts start at 0 and the array
 * getters return empty arrays rather than null.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type LocationAttributeValueChoice: the values of a multi-value location attribute modifier (numbers, texts, booleans or date times).
 */
public class LocationAttributeValueChoice implements java.io.Serializable {

    /**
     * Numbers are stored boxed as Double so they fit in an ArrayList, and getNumber() unboxes them
     * into a double array.
     */
    private java.util.ArrayList<java.lang.Double> _numberList = new java.util.ArrayList<java.lang.Double>();

    private java.util.ArrayList<String> _textList = new java.util.ArrayList<String>();

    private java.util.ArrayList<String> _booleanList = new java.util.ArrayList<String>();

    private java.util.ArrayList<nl.ixvodex.fews.castor.pi.DateTimeComplexType> _dateTimeList = new java.util.ArrayList<nl.ixvodex.fews.castor.pi.DateTimeComplexType>();

    public LocationAttributeValueChoice() {
        super();
    }

    public void addNumber(final java.lang.Double vNumber) {
        this._numberList.add(vNumber);
    }

    /**
     * ArrayList.add with an index shifts the later entries up, and an index below 0 or above the
     * count throws IndexOutOfBoundsException. For example, after addNumber(1.5) and then
     * addNumber(0, 2.0), the list is 2.0, 1.5 and getNumberCount returns 2.
     */
    public void addNumber(final int index, final java.lang.Double vNumber) {
        this._numberList.add(index, vNumber);
    }

    public java.lang.Double getNumber(final int index) {
        return this._numberList.get(index);
    }

    public double[] getNumber() {
        double[] res = new double[this._numberList.size()];
        // Each element is unboxed here, so a null entry stored through addNumber throws
        // NullPointerException.
        for (int i = 0; i < res.length; i++) res[i] = this._numberList.get(i);
        return res;
    }

    public void setNumber(final double[] vNumberArray) {
        // Clearing first means the array replaces every earlier number instead of adding to them;
        // only the array's values are kept, not the array itself.
        this._numberList.clear();
        for (int i = 0; i < vNumberArray.length; i++) this._numberList.add(vNumberArray[i]);
    }

    public int getNumberCount() {
        return this._numberList.size();
    }

    public void addText(final String vText) {
        this._textList.add(vText);
    }

    public void addText(final int index, final String vText) {
        this._textList.add(index, vText);
    }

    public String getText(final int index) {
        return this._textList.get(index);
    }

    public String[] getText() {
        // toArray fills a new array, so changing the returned array leaves the list unchanged.
        return this._textList.toArray(new String[this._textList.size()]);
    }

    public void setText(final String[] vTextArray) {
        this._textList.clear();
        for (int i = 0; i < vTextArray.length; i++) this._textList.add(vTextArray[i]);
    }

    public int getTextCount() {
        return this._textList.size();
    }

    public void add_boolean(final String vBoolean) {
        this._booleanList.add(vBoolean);
    }

    public void add_boolean(final int index, final String vBoolean) {
        this._booleanList.add(index, vBoolean);
    }

    public String get_boolean(final int index) {
        return this._booleanList.get(index);
    }

    public String[] get_boolean() {
        return this._booleanList.toArray(new String[this._booleanList.size()]);
    }

    public void set_boolean(final String[] vBooleanArray) {
        this._booleanList.clear();
        for (int i = 0; i < vBooleanArray.length; i++) this._booleanList.add(vBooleanArray[i]);
    }

    public int get_booleanCount() {
        return this._booleanList.size();
    }

    public void addDateTime(final nl.ixvodex.fews.castor.pi.DateTimeComplexType vDateTime) {
        this._dateTimeList.add(vDateTime);
    }

    public void addDateTime(final int index, final nl.ixvodex.fews.castor.pi.DateTimeComplexType vDateTime) {
        this._dateTimeList.add(index, vDateTime);
    }

    public nl.ixvodex.fews.castor.pi.DateTimeComplexType getDateTime(final int index) {
        return this._dateTimeList.get(index);
    }

    public nl.ixvodex.fews.castor.pi.DateTimeComplexType[] getDateTime() {
        return this._dateTimeList.toArray(new nl.ixvodex.fews.castor.pi.DateTimeComplexType[this._dateTimeList.size()]);
    }

    public void setDateTime(final nl.ixvodex.fews.castor.pi.DateTimeComplexType[] vDateTimeArray) {
        this._dateTimeList.clear();
        for (int i = 0; i < vDateTimeArray.length; i++) this._dateTimeList.add(vDateTimeArray[i]);
    }

    public int getDateTimeCount() {
        return this._dateTimeList.size();
    }

}

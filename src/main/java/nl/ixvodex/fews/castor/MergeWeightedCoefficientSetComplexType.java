package nl.ixvodex.fews.castor;

/**
 * An ordered list of weightTime entries added on top of the base coefficient set; the list may be
 * empty in memory, but the descriptor requires at least one entry to pass validation.
 */
public class MergeWeightedCoefficientSetComplexType extends CoefficientSetBaseComplexType implements java.io.Serializable {


	//--------------------------/
    //- Class/Member Variables -/
     //--------------------------/

    private java.util.ArrayList _weightTimeList;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeWeightedCoefficientSetComplexType() {
        super();
        // Starts empty; an object that has never been filled fails validate() on the minimum-one
        // rule.
        this._weightTimeList = new java.util.ArrayList<MergeWeightedWeightTimeComplexType>();
    } //-- nl.ixvodex.fews.castor.MergeWeightedCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vWeightTime
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWeightTime(
            final nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType vWeightTime)
    throws java.lang.IndexOutOfBoundsException {
        // Appends with no size limit; ArrayList.add(E) does not throw IndexOutOfBoundsException
        // despite the declaration.
        this._weightTimeList.add(vWeightTime);
    } //-- void addWeightTime(nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vWeightTime
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWeightTime(
            final int index,
            final nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType vWeightTime)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later entries right; the index must lie in 0..size,
        // otherwise ArrayList throws.
        this._weightTimeList.add(index, vWeightTime);
    } //-- void addWeightTime(int, nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType) 

    /**
     * Method clearWeightTime.
     */
    public void clearWeightTime(
    ) {
        this._weightTimeList.clear();
    } //-- void clearWeightTime() 

    /**
     * Method enumerateWeightTime.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType
     * elements
     */
    public java.util.Enumeration enumerateWeightTime(
    ) {
        // The enumeration walks the live list; adding or removing entries while enumerating makes
        // the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._weightTimeList.iterator());
    } //-- java.util.Enumeration enumerateWeightTime() 

    /**
     * Method getWeightTime.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType getWeightTime(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._weightTimeList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType) _weightTimeList.get(index);
    } //-- nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType getWeightTime(int) 

    /**
     * Method getWeightTime.Returns the contents of the collection
     * in an Array.  <p>Note:  Just in case the collection contents
     * are changing in another thread, we pass a 0-length Array of
     * the correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType[] getWeightTime(
    ) {
        nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType[] array = new nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType[0];
        // The zero-length typed array makes toArray allocate an array of exactly the list size and
        // element type; for example, three entries give length 3, and an empty list gives an empty
        // array, never null.
        return (nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType[]) this._weightTimeList.toArray(array);
    } //-- nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType[] getWeightTime() 

    /**
     * Method getWeightTimeCount.
     * 
     * @return the size of this collection
     */
    public int getWeightTimeCount(
    ) {
        return this._weightTimeList.size();
    } //-- int getWeightTimeCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
	public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    @Override
	public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    @Override
	public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeWeightTime.
     * 
     * @param vWeightTime
     * @return true if the object was removed from the collection.
     */
    public boolean removeWeightTime(
            final nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType vWeightTime) {
        // Removes only the first entry that equals vWeightTime; returns false and leaves the list
        // unchanged if none matches.
        boolean removed = _weightTimeList.remove(vWeightTime);
        return removed;
    } //-- boolean removeWeightTime(nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vWeightTime
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setWeightTime(
            final int index,
            final nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType vWeightTime)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._weightTimeList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces the entry in place; the list size does not change.
        this._weightTimeList.set(index, vWeightTime);
    } //-- void setWeightTime(int, nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType) 

    /**
     * 
     * 
     * @param vWeightTimeArray
     */
    public void setWeightTime(
            final nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType[] vWeightTimeArray) {
        //-- copy array
        _weightTimeList.clear();

        // The list is cleared before the loop, so a null array throws NullPointerException after
        // the old entries are already gone.
        for (int i = 0; i < vWeightTimeArray.length; i++) {
                this._weightTimeList.add(vWeightTimeArray[i]);
        }
    } //-- void setWeightTime(nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType) 

    /**
     * Method unmarshalMergeWeightedCoefficientSetComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.MergeWeightedCoefficientSetComplexType
     */
    public static nl.ixvodex.fews.castor.MergeWeightedCoefficientSetComplexType unmarshalMergeWeightedCoefficientSetComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the target class is passed to the unmarshaller.
        return (nl.ixvodex.fews.castor.MergeWeightedCoefficientSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MergeWeightedCoefficientSetComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.MergeWeightedCoefficientSetComplexType unmarshalMergeWeightedCoefficientSetComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    @Override
	public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call; an empty weightTime list fails here.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}

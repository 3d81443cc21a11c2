package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class TimeSeriesExportRun.
 * 
 */
public class TimeSeriesExportRun implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _exportList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportRun() {
        super();
        // The list exists from construction, so no accessor meets a null list and a new run has an
        // export count of zero.
        this._exportList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportRun()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vExport
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExport(
            final nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType vExport)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. This overload cannot raise the declared IndexOutOfBoundsException,
        // and a null argument is stored as an element.
        this._exportList.add(vExport);
    } //-- void addExport(nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vExport
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExport(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType vExport)
    throws java.lang.IndexOutOfBoundsException {
        // Index may equal the size, which appends. ArrayList throws IndexOutOfBoundsException when
        // index is below 0 or above the size, and it shifts later elements one place right.
        this._exportList.add(index, vExport);
    } //-- void addExport(int, nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType) 

    /**
     * Method clearExport.
     */
    public void clearExport(
    ) {
        this._exportList.clear();
    } //-- void clearExport() 

    /**
     * Method enumerateExport.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateExport(
    ) {
        // The enumeration walks the live list, so changing the list while enumerating can make the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._exportList.iterator());
    } //-- java.util.Enumeration enumerateExport() 

    /**
     * Method getExport.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType at
     * the given index
     */
    public nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType getExport(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._exportList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because every mutator accepts only TimeSeriesExportRunComplexType.
        return (nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType) _exportList.get(index);
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType getExport(int) 

    /**
     * Method getExport.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType[] getExport(
    ) {
        // A zero-length array makes toArray allocate a new array of the list's size. Changing the
        // result does not change the list, though the elements themselves are shared.
        final nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType[]) this._exportList.toArray(array);
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType[] getExport() 

    /**
     * Method getExportCount.
     * 
     * @return the size of this collection
     */
    public int getExportCount(
    ) {
        return this._exportList.size();
    } //-- int getExportCount() 

    /**
     * 
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false. Runtime exceptions raised during validation
            // still propagate.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph are not valid.
     * @throws org.exolab.castor.xml.ValidationException when this
     * object is an invalid document.
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // ValidationException is declared because Castor can validate the object graph while
        // marshalling.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph are not valid.
     * @throws org.exolab.castor.xml.ValidationException when this
     * object is an invalid document.
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeExport.
     * 
     * @param vExport
     * @return true if the object was removed from the collection.
     */
    public boolean removeExport(
            final nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType vExport) {
        // Matches with equals and removes only the first matching element. It returns false and
        // leaves the list unchanged when nothing matches.
        final boolean removed = _exportList.remove(vExport);
        return removed;
    } //-- boolean removeExport(nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vExport
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setExport(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType vExport)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._exportList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, so the size stays the same.
        this._exportList.set(index, vExport);
    } //-- void setExport(int, nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType) 

    /**
     * 
     * 
     * @param vExportArray
     */
    public void setExport(
            final nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType[] vExportArray) {
        //-- copy array
        _exportList.clear();

        // The list is cleared before copying, so a null array throws NullPointerException with the
        // old contents already gone. Elements are copied one by one, and later changes to the
        // array do not reach this list.
        for (int i = 0; i < vExportArray.length; i++) {
                this._exportList.add(vExportArray[i]);
        }
    } //-- void setExport(nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType[]) 

    /**
     * Method unmarshalTimeSeriesExportRun.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesExportRun
     */
    public static nl.ixvodex.fews.castor.TimeSeriesExportRun unmarshalTimeSeriesExportRun(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the object through its descriptor for this class. The cast holds because
        // that class is passed as the target.
        return (nl.ixvodex.fews.castor.TimeSeriesExportRun) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesExportRun.class, reader);
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportRun unmarshalTimeSeriesExportRun(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Each call uses a new Validator, which checks this object and its children against their
        // Castor descriptors.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}

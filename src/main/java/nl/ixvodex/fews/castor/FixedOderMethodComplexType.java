package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.CorrectionModelType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class FixedOderMethodComplexType.
 */
@SuppressWarnings("serial")
public class FixedOderMethodComplexType implements Serializable {


      // ------------------
      // ---- members -----
      // ------------------

    private CorrectionModelType _correctionModel;

      /**
       * Order
       */
    private String _order_ar;

      /**
       * Order
       */
    private String _order_ma;

    /**
     * Null until set; nothing in this class checks that it is present.
     */
    private String _observedTimeSeriesId;

    /**
     * Holds only Strings, since every add and set method takes a String, so the casts in the
     * getters hold. It is assigned once in the constructor and never replaced, so it is never
     * null.
     */
    private ArrayList _simulatedTimeSeriesIdList;

    private String _outputTimeSeriesId;


      //----------------/
     //- Constructors -/
    //----------------/

    public FixedOderMethodComplexType() {
        super();
        // Created here so that count, clear and enumerate work on a new instance. An object read
        // with no simulated ids reports a count of 0 rather than failing.
        this._simulatedTimeSeriesIdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

      /**
     * 
     * 
     * @param vSimulatedTimeSeriesId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSimulatedTimeSeriesId(final String vSimulatedTimeSeriesId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end and keeps insertion order. Duplicates and null are stored as given.
        _simulatedTimeSeriesIdList.add(vSimulatedTimeSeriesId);
    } //-- void addSimulatedTimeSeriesId(String) 

    /**
     * 
     * 
     * @param index
     * @param vSimulatedTimeSeriesId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSimulatedTimeSeriesId(final int index, final String vSimulatedTimeSeriesId)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList takes an index from 0 to size inclusive, and an index equal to size appends.
        // Later elements shift up by one: inserting x at 1 into [a, b] gives [a, x, b].
        _simulatedTimeSeriesIdList.add(index, vSimulatedTimeSeriesId);
    } //-- void addSimulatedTimeSeriesId(int, String) 

    /**
     * Method clearSimulatedTimeSeriesId.
     */
    public void clearSimulatedTimeSeriesId() {
        _simulatedTimeSeriesIdList.clear();
    } //-- void clearSimulatedTimeSeriesId() 

    /**
     * Method enumerateSimulatedTimeSeriesId.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public Enumeration enumerateSimulatedTimeSeriesId() {
        // Backed by the live list's iterator. Adding or removing ids while the enumeration is in
        // use makes the next step throw ConcurrentModificationException.
        return new IteratorEnumeration(_simulatedTimeSeriesIdList.iterator());
    } //-- java.util.Enumeration enumerateSimulatedTimeSeriesId() 

    /**
     * Returns the value of field 'correctionModel'.
     * 
     * @return the value of field 'CorrectionModel'.
     */
    public CorrectionModelType getCorrectionModel(
    ) {
        return this._correctionModel;
    } //-- CorrectionModelType getCorrectionModel() 

    /**
     * Returns the value of field 'observedTimeSeriesId'.
     * 
     * @return the value of field 'ObservedTimeSeriesId'.
     */
    public String getObservedTimeSeriesId(
    ) {
        return this._observedTimeSeriesId;
    } //-- String getObservedTimeSeriesId() 

    /**
     * Returns the value of field 'order_ar'. The field 'order_ar'
     * has the following description: Order
     * 
     * @return the value of field 'Order_ar'.
     */
    public String getOrder_ar(
    ) {
        return this._order_ar;
    } //-- String getOrder_ar() 

    /**
     * Returns the value of field 'order_ma'. The field 'order_ma'
     * has the following description: Order
     * 
     * @return the value of field 'Order_ma'.
     */
    public String getOrder_ma(
    ) {
        return this._order_ma;
    } //-- String getOrder_ma() 

    /**
     * Returns the value of field 'outputTimeSeriesId'.
     * 
     * @return the value of field 'OutputTimeSeriesId'.
     */
    public String getOutputTimeSeriesId(
    ) {
        return this._outputTimeSeriesId;
    } //-- String getOutputTimeSeriesId() 

    /**
     * Method getSimulatedTimeSeriesId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the SimulatedTimeSeriesId at the given
     * index
     */
    public String getSimulatedTimeSeriesId(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _simulatedTimeSeriesIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _simulatedTimeSeriesIdList.get(index);
    } //-- String getSimulatedTimeSeriesId(int) 

    /**
     * Method getSimulatedTimeSeriesId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public String[] getSimulatedTimeSeriesId() {
        int size = _simulatedTimeSeriesIdList.size();
        // A fresh array on every call, so changing it does not change this object. An empty list
        // gives a zero-length array, never null.
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _simulatedTimeSeriesIdList.get(index);
        }
        return mArray;
    } //-- String[] getSimulatedTimeSeriesId() 

    /**
     * Method getSimulatedTimeSeriesIdCount.
     * 
     * @return the size of this collection
     */
    public int getSimulatedTimeSeriesIdCount(
    ) {
        return this._simulatedTimeSeriesIdList.size();
    } //-- int getSimulatedTimeSeriesIdCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException becomes false and its message is dropped. Call validate()
            // directly to learn which rule failed.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final Writer out)
    throws MarshalException, ValidationException {
        // Element names and namespace come from the Castor descriptor for this class, not from
        // this method.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeSimulatedTimeSeriesId.
     * 
     * @param vSimulatedTimeSeriesId
     * @return true if the object was removed from the collection.
     */
    public boolean removeSimulatedTimeSeriesId(final String vSimulatedTimeSeriesId) {
        // Removes only the first String equal to the argument and leaves later duplicates in
        // place. Returns false, with the list unchanged, when nothing matches.
        boolean removed = _simulatedTimeSeriesIdList.remove(vSimulatedTimeSeriesId);
        return removed;
    } //-- boolean removeSimulatedTimeSeriesId(String) 

    /**
     * Sets the value of field 'correctionModel'.
     * 
     * @param correctionModel the value of field 'correctionModel'.
     */
    public void setCorrectionModel(
            final CorrectionModelType correctionModel) {
        this._correctionModel = correctionModel;
    } //-- void setCorrectionModel(CorrectionModelType) 

    /**
     * Sets the value of field 'observedTimeSeriesId'.
     * 
     * @param observedTimeSeriesId the value of field
     * 'observedTimeSeriesId'.
     */
    public void setObservedTimeSeriesId(
            final String observedTimeSeriesId) {
        this._observedTimeSeriesId = observedTimeSeriesId;
    } //-- void setObservedTimeSeriesId(String) 

    /**
     * Sets the value of field 'order_ar'. The field 'order_ar' has
     * the following description: Order
     * 
     * @param order_ar the value of field 'order_ar'.
     */
    public void setOrder_ar(
            final String order_ar) {
        this._order_ar = order_ar;
    } //-- void setOrder_ar(String) 

    /**
     * Sets the value of field 'order_ma'. The field 'order_ma' has
     * the following description: Order
     * 
     * @param order_ma the value of field 'order_ma'.
     */
    public void setOrder_ma(
            final String order_ma) {
        this._order_ma = order_ma;
    } //-- void setOrder_ma(String) 

    /**
     * Sets the value of field 'outputTimeSeriesId'.
     * 
     * @param outputTimeSeriesId the value of field
     * 'outputTimeSeriesId'.
     */
    public void setOutputTimeSeriesId(
            final String outputTimeSeriesId) {
        this._outputTimeSeriesId = outputTimeSeriesId;
    } //-- void setOutputTimeSeriesId(String) 

    /**
     * 
     * 
     * @param index
     * @param vSimulatedTimeSeriesId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSimulatedTimeSeriesId(final int index, final String vSimulatedTimeSeriesId)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _simulatedTimeSeriesIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, so the list size stays the same.
        _simulatedTimeSeriesIdList.set(index, vSimulatedTimeSeriesId);
    } //-- void setSimulatedTimeSeriesId(int, String) 

    public void setSimulatedTimeSeriesId(final String[] vSimulatedTimeSeriesIdArray) {
        //-- copy array
        _simulatedTimeSeriesIdList.clear();

        // The list is cleared before this loop runs. A null array therefore throws
        // NullPointerException after the old ids are already gone. Elements are copied one by one,
        // so later changes to the array do not reach this object.
        for (int i = 0; i < vSimulatedTimeSeriesIdArray.length; i++) {
                this._simulatedTimeSeriesIdList.add(vSimulatedTimeSeriesIdArray[i]);
        }
    } //-- void setSimulatedTimeSeriesId(String[]) 

    /**
     * Method unmarshalFixedOderMethodComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * FixedOderMethodComplexType
     */
    public static FixedOderMethodComplexType unmarshalFixedOderMethodComplexType(
            final Reader reader)
    throws MarshalException, ValidationException {
        // Castor creates the instance from the class passed in, so the cast matches that class.
        return (FixedOderMethodComplexType) Unmarshaller.unmarshal(FixedOderMethodComplexType.class, reader);
    } //-- FixedOderMethodComplexType unmarshalFixedOderMethodComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws ValidationException {
        // A new Validator is made on each call. It checks this object against its descriptor's
        // rules and throws on the first failure.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}

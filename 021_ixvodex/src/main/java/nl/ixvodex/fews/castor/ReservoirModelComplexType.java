/*
 * Groups the parts of a reservoir model for Castor XML binding: general settings as a
 * CommonAdapterGeneralComplexType, one ReservoirInflowComplexType, one ReservoirComplexType and an
 * ordered list of ReservoirOutflowComplexType. The single parts are plain references that are set
 * and read directly. The outflow list has add, insert, set, remove and clear methods, plus access
 * by index, as an array and as an Enumeration. Writing, reading and checking the model start from
 * this object and go through Castor's Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class ReservoirModelComplexType implements java.io.Serializable {

    /**
     * Null until setGeneral is called; the inflow and reservoir references below also start null
     * and are stored as given, without copying.
     */
    private CommonAdapterGeneralComplexType _general;

    private ReservoirInflowComplexType _inflowFunctions;

    /**
     * Holds any number of outflow functions, kept in the order they were added or inserted.
     */
    private java.util.ArrayList _outflowFunctionsList = new ArrayList();

    private ReservoirComplexType _reservoir;

    public ReservoirModelComplexType() {
        super();
    }

    public void addOutflowFunctions(final ReservoirOutflowComplexType vOutflowFunctions) throws java.lang.IndexOutOfBoundsException {
        this._outflowFunctionsList.add(vOutflowFunctions);
    }

    /**
     * ArrayList shifts later outflow functions to the right and throws IndexOutOfBoundsException
     * for an index below 0 or above the size.
     */
    public void addOutflowFunctions(final int index, final ReservoirOutflowComplexType vOutflowFunctions) throws java.lang.IndexOutOfBoundsException {
        this._outflowFunctionsList.add(index, vOutflowFunctions);
    }

    public void clearOutflowFunctions() {
        this._outflowFunctionsList.clear();
    }

    public java.util.Enumeration enumerateOutflowFunctions() {
        return new org.exolab.castor.util.IteratorEnumeration(this._outflowFunctionsList.iterator());
    }

    public CommonAdapterGeneralComplexType getGeneral() {
        return this._general;
    }

    public ReservoirInflowComplexType getInflowFunctions() {
        return this._inflowFunctions;
    }

    public ReservoirOutflowComplexType getOutflowFunctions(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._outflowFunctionsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReservoirOutflowComplexType) _outflowFunctionsList.get(index);
    }

    /**
     * Copies the list into a new array of the current size; the outflow objects themselves are
     * shared with the list.
     */
    public ReservoirOutflowComplexType[] getOutflowFunctions() {
        final int size = this._outflowFunctionsList.size();
        final ReservoirOutflowComplexType[] mArray = new ReservoirOutflowComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReservoirOutflowComplexType) this._outflowFunctionsList.get(index);
        }
        return mArray;
    }

    public int getOutflowFunctionsCount() {
        return this._outflowFunctionsList.size();
    }

    public ReservoirComplexType getReservoir() {
        return this._reservoir;
    }

    /**
     * Calls validate and reports a ValidationException as false; other exceptions still propagate.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Marshals this object to the given Writer.
     * 
     * @param out
     *        the Writer to use
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Marshals this object to the given ContentHandler.
     * 
     * @param handler
     *        the ContentHandler to use
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first outflow function that is equal under equals and returns whether one
     * was found.
     */
    public boolean removeOutflowFunctions(final ReservoirOutflowComplexType vOutflowFunctions) {
        final boolean removed = _outflowFunctionsList.remove(vOutflowFunctions);
        return removed;
    }

    public void setGeneral(final CommonAdapterGeneralComplexType general) {
        this._general = general;
    }

    /**
     * Stores the reference itself, so later changes to the passed object show through
     * getInflowFunctions; null is accepted and clears the part.
     */
    public void setInflowFunctions(final ReservoirInflowComplexType inflowFunctions) {
        this._inflowFunctions = inflowFunctions;
    }

    public void setOutflowFunctions(final int index, final ReservoirOutflowComplexType vOutflowFunctions) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._outflowFunctionsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._outflowFunctionsList.set(index, vOutflowFunctions);
    }

    /**
     * Clears the list first, then copies the array's elements in order, so the result holds
     * exactly the array's contents.
     */
    public void setOutflowFunctions(final ReservoirOutflowComplexType[] outflowFunctionsArray) {
        //-- copy array
        _outflowFunctionsList.clear();
        for (int i = 0; i < outflowFunctionsArray.length; i++) {
            this._outflowFunctionsList.add(outflowFunctionsArray[i]);
        }
    }

    public void setReservoir(final ReservoirComplexType reservoir) {
        this._reservoir = reservoir;
    }

    public static ReservoirModelComplexType unmarshalReservoirModelComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the model from the XML read from reader; the cast expects Castor to return
        // this class.
        return (ReservoirModelComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ReservoirModelComplexType.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Castor Validator checks this object against its class descriptor and throws
        // ValidationException when a check fails.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}

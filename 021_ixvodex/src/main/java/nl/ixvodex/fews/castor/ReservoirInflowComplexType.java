/*
 * Holds the inflow function of a reservoir for Castor XML binding: one
 * ReservoirInflowfunctionEnumStringType that selects the function and an ordered list of
 * ReservoirCoefficientComplexType coefficients. The coefficient list is changed by add, insert,
 * set, remove and clear. It is read by index, as a copied array or as an Enumeration. Marshalling,
 * unmarshalling and validation pass the object to Castor's Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.ReservoirInflowfunctionEnumStringType;

public class ReservoirInflowComplexType implements java.io.Serializable {

    private ReservoirInflowfunctionEnumStringType _inflowFunction;
    /**
     * Starts empty and keeps coefficients in the order they were added or inserted; null entries
     * are not rejected.
     */
    private java.util.ArrayList _coefficientList = new ArrayList();

    public ReservoirInflowComplexType() {
        super();
    }

    public void addCoefficient(final ReservoirCoefficientComplexType vCoefficient) throws java.lang.IndexOutOfBoundsException {
        this._coefficientList.add(vCoefficient);
    }

    /**
     * ArrayList shifts later coefficients to the right and throws IndexOutOfBoundsException for an
     * index below 0 or above the size, so an index equal to the size appends.
     */
    public void addCoefficient(final int index, final ReservoirCoefficientComplexType vCoefficient) throws java.lang.IndexOutOfBoundsException {
        this._coefficientList.add(index, vCoefficient);
    }

    public void clearCoefficient() {
        this._coefficientList.clear();
    }

    public java.util.Enumeration enumerateCoefficient() {
        return new org.exolab.castor.util.IteratorEnumeration(this._coefficientList.iterator());
    }

    public ReservoirCoefficientComplexType getCoefficient(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._coefficientList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReservoirCoefficientComplexType) _coefficientList.get(index);
    }

    /**
     * Returns a new array sized to the current count; the coefficient objects in it are the same
     * ones the list holds.
     */
    public ReservoirCoefficientComplexType[] getCoefficient() {
        final int size = this._coefficientList.size();
        final ReservoirCoefficientComplexType[] mArray = new ReservoirCoefficientComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReservoirCoefficientComplexType) this._coefficientList.get(index);
        }
        return mArray;
    }

    public int getCoefficientCount() {
        return this._coefficientList.size();
    }

    public ReservoirInflowfunctionEnumStringType getInflowFunction() {
        return this._inflowFunction;
    }

    /**
     * Calls validate and reports a ValidationException as false; other exceptions from validation
     * still reach the caller.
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
     * Removes only the first coefficient that is equal under equals and reports whether any
     * matched.
     */
    public boolean removeCoefficient(final ReservoirCoefficientComplexType vCoefficient) {
        final boolean removed = _coefficientList.remove(vCoefficient);
        return removed;
    }

    public void setCoefficient(final int index, final ReservoirCoefficientComplexType vCoefficient) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._coefficientList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._coefficientList.set(index, vCoefficient);
    }

    /**
     * Clears the list before copying, so afterwards it holds exactly the array's elements in array
     * order, or nothing if the array is empty.
     */
    public void setCoefficient(final ReservoirCoefficientComplexType[] coefficientArray) {
        //-- copy array
        _coefficientList.clear();
        for (int i = 0; i < coefficientArray.length; i++) {
            this._coefficientList.add(coefficientArray[i]);
        }
    }

    public void setInflowFunction(final ReservoirInflowfunctionEnumStringType inflowFunction) {
        this._inflowFunction = inflowFunction;
    }

    public static ReservoirInflowComplexType unmarshalReservoirInflowComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads the XML from reader and builds the object; the cast expects Castor to
        // return this class.
        return (ReservoirInflowComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ReservoirInflowComplexType.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // Each call uses a new Castor Validator, which checks the object against the descriptor
        // for its class and throws ValidationException when a check fails.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}

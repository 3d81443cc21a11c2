/*
 * Describes one reservoir outflow function for Castor XML binding. It holds the function chosen by
 * a ReservoirOutflowfunctionEnumStringType, an optional free-text user-defined function, an
 * ordered list of ReservoirCoefficientComplexType coefficients, and optional lower and upper float
 * limits. Each limit keeps a presence flag beside its value: the setter raises the flag and the
 * delete method lowers it. Callers therefore test hasLimitLower or hasLimitUpper before relying on
 * the getters. The coefficient list is edited and read by add, insert, set, remove, clear and the
 * getters, and marshalling, unmarshalling and validation are passed to Castor.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.ReservoirOutflowfunctionEnumStringType;

public class ReservoirOutflowComplexType implements java.io.Serializable {

    private float _limitLower;
    /**
     * Tells an unset lower limit apart from a real 0.0, because the float field itself starts at
     * 0.0; the upper limit's flag does the same for it.
     */
    private boolean _has_limitLower;
    private float _limitUpper;
    private boolean _has_limitUpper;
    private ReservoirOutflowfunctionEnumStringType _outflow;
    /**
     * Stored as given; it stays null until setUserDefinedFunction is called.
     */
    private java.lang.String _userDefinedFunction;
    private java.util.ArrayList _coefficientList = new ArrayList();

    public ReservoirOutflowComplexType() {
        super();
    }

    public void addCoefficient(final ReservoirCoefficientComplexType vCoefficient) throws java.lang.IndexOutOfBoundsException {
        this._coefficientList.add(vCoefficient);
    }

    public void addCoefficient(final int index, final ReservoirCoefficientComplexType vCoefficient) throws java.lang.IndexOutOfBoundsException {
        // ArrayList shifts later coefficients to the right and throws IndexOutOfBoundsException
        // for an index below 0 or above the size.
        this._coefficientList.add(index, vCoefficient);
    }

    public void clearCoefficient() {
        this._coefficientList.clear();
    }

    /**
     * Lowers only the flag and keeps the stored value, so after setLimitLower(5.0) then
     * deleteLimitLower(), getLimitLower still returns 5.0 while hasLimitLower returns false.
     */
    public void deleteLimitLower() {
        this._has_limitLower = false;
    }

    public void deleteLimitUpper() {
        this._has_limitUpper = false;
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
     * Returns a new array each time; the coefficient objects in it are shared with the list.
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

    /**
     * Returns 0.0 when the limit was never set, so only hasLimitLower tells that apart from a real
     * zero.
     */
    public float getLimitLower() {
        return this._limitLower;
    }

    public float getLimitUpper() {
        return this._limitUpper;
    }

    public ReservoirOutflowfunctionEnumStringType getOutflow() {
        return this._outflow;
    }

    public java.lang.String getUserDefinedFunction() {
        return this._userDefinedFunction;
    }

    public boolean hasLimitLower() {
        return this._has_limitLower;
    }

    public boolean hasLimitUpper() {
        return this._has_limitUpper;
    }

    /**
     * Calls validate and reports a ValidationException as false; other exceptions still reach the
     * caller.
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
     * Removes only the first coefficient that is equal under equals and returns whether one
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
     * order.
     */
    public void setCoefficient(final ReservoirCoefficientComplexType[] coefficientArray) {
        //-- copy array
        _coefficientList.clear();
        for (int i = 0; i < coefficientArray.length; i++) {
            this._coefficientList.add(coefficientArray[i]);
        }
    }

    /**
     * Sets the value and the flag together; calling it again overwrites the value and leaves the
     * flag true.
     */
    public void setLimitLower(final float limitLower) {
        this._limitLower = limitLower;
        this._has_limitLower = true;
    }

    public void setLimitUpper(final float limitUpper) {
        this._limitUpper = limitUpper;
        this._has_limitUpper = true;
    }

    public void setOutflow(final ReservoirOutflowfunctionEnumStringType outflow) {
        this._outflow = outflow;
    }

    public void setUserDefinedFunction(final java.lang.String userDefinedFunction) {
        this._userDefinedFunction = userDefinedFunction;
    }

    public static ReservoirOutflowComplexType unmarshalReservoirOutflowComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads the XML from reader and builds the object; the cast expects Castor to
        // return this class.
        return (ReservoirOutflowComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ReservoirOutflowComplexType.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Castor Validator checks this object against its class descriptor and throws
        // ValidationException when a check fails.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}

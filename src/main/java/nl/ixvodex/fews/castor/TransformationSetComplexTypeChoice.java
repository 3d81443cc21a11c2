package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TransformationSetComplexTypeChoice.
**/
public class TransformationSetComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _arithmeticFunctionList;

    /**
     * Both function lists are created in the constructor and afterwards only cleared or refilled,
     * so they stay non-null.
     */
    private java.util.ArrayList _hydroMeteoFunctionList;

    /**
     * Each setter below assigns only its own field, so this class lets several of these single
     * members be non-null at the same time.
     */
    private RuleBasedTransformationComplexType _ruleBasedTransformation;

    private AggregationComplexType _aggregate;

    private DisaggregationComplexType _disaggregate;

    private NonequidistantToEquidistantComplexType _nonequidistantToEquidistant;

    /**
     * Like the other single members, this is null until set.
     */
    private StatisticalMethodsComplexType _statistics;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransformationSetComplexTypeChoice() {
        super();
        _arithmeticFunctionList = new ArrayList();
        _hydroMeteoFunctionList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vArithmeticFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addArithmeticFunction(
            final nl.ixvodex.fews.castor.ArithmeticFunctionComplexType vArithmeticFunction)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end; null and duplicate functions are accepted.
        _arithmeticFunctionList.add(vArithmeticFunction);
    }

    /**
     * 
     * 
     * @param index
     * @param vArithmeticFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addArithmeticFunction(
            final int index,
            final nl.ixvodex.fews.castor.ArithmeticFunctionComplexType vArithmeticFunction)
    throws java.lang.IndexOutOfBoundsException
    {
        // Valid indexes are 0 to size inclusive. With 2 functions, index 2 appends and index 3
        // makes ArrayList throw IndexOutOfBoundsException.
        _arithmeticFunctionList.add(index, vArithmeticFunction);
    }

    /**
     * 
     * 
     * @param vHydroMeteoFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addHydroMeteoFunction(
            final nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType vHydroMeteoFunction)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end; null and duplicates are accepted, as for arithmetic functions.
        _hydroMeteoFunctionList.add(vHydroMeteoFunction);
    }

    /**
     * 
     * 
     * @param index
     * @param vHydroMeteoFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addHydroMeteoFunction(
            final int index,
            final nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType vHydroMeteoFunction)
    throws java.lang.IndexOutOfBoundsException
    {
        // Same index range as for arithmetic functions: 0 to size, where size appends.
        _hydroMeteoFunctionList.add(index, vHydroMeteoFunction);
    }

    /**
     * Method clearArithmeticFunction.
    **/
    public void clearArithmeticFunction(
    ) {
        _arithmeticFunctionList.clear();
    }

    /**
     * Method clearHydroMeteoFunction.
    **/
    public void clearHydroMeteoFunction(
    ) {
        _hydroMeteoFunctionList.clear();
    }

    /**
     * Method enumerateArithmeticFunction.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ArithmeticFunctionComplexType
     * elements
    **/
    public java.util.Enumeration enumerateArithmeticFunction(
    ) {
        // Backed by the live list. Changing the list while enumerating makes the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_arithmeticFunctionList.iterator());
    }

    /**
     * Method enumerateHydroMeteoFunction.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType
     * elements
    **/
    public java.util.Enumeration enumerateHydroMeteoFunction(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(_hydroMeteoFunctionList.iterator());
    }

    /**
     * Returns the value of field 'aggregate'.
     * 
     * @return the value of field 'Aggregate'.
    **/
    public AggregationComplexType getAggregate(
    ) {
        return this._aggregate;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ArithmeticFunctionComplexType at the
     * given index
    **/
    public nl.ixvodex.fews.castor.ArithmeticFunctionComplexType getArithmeticFunction(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _arithmeticFunctionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Only the typed add and set methods fill this private list, so the cast holds.
        return (nl.ixvodex.fews.castor.ArithmeticFunctionComplexType) _arithmeticFunctionList.get(index);
    }

    /**
     * Method getArithmeticFunction.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
    **/
    public nl.ixvodex.fews.castor.ArithmeticFunctionComplexType[] getArithmeticFunction(
    ) {
        nl.ixvodex.fews.castor.ArithmeticFunctionComplexType[] array = new nl.ixvodex.fews.castor.ArithmeticFunctionComplexType[0];
        // Returns a new array that is empty, not null, for an empty list. Its elements are shared
        // with the list.
        return (nl.ixvodex.fews.castor.ArithmeticFunctionComplexType[]) this._arithmeticFunctionList.toArray(array);
    }

    /**
     * Method getArithmeticFunctionCount.
     * 
     * @return the size of this collection
    **/
    public int getArithmeticFunctionCount(
    ) {
        return _arithmeticFunctionList.size();
    }

    /**
     * Returns the value of field 'disaggregate'.
     * 
     * @return the value of field 'Disaggregate'.
    **/
    public DisaggregationComplexType getDisaggregate(
    ) {
        return this._disaggregate;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType at the
     * given index
    **/
    public nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType getHydroMeteoFunction(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _hydroMeteoFunctionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds for the same reason as for arithmetic functions.
        return (nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType) _hydroMeteoFunctionList.get(index);
    }

    /**
     * Method getHydroMeteoFunction.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
    **/
    public nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType[] getHydroMeteoFunction(
    ) {
        nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType[] array = new nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType[0];
        return (nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType[]) this._hydroMeteoFunctionList.toArray(array);
    }

    /**
     * Method getHydroMeteoFunctionCount.
     * 
     * @return the size of this collection
    **/
    public int getHydroMeteoFunctionCount(
    ) {
        return _hydroMeteoFunctionList.size();
    }

    /**
     * Returns the value of field 'nonequidistantToEquidistant'.
     * 
     * @return the value of field 'NonequidistantToEquidistant'.
    **/
    public NonequidistantToEquidistantComplexType getNonequidistantToEquidistant(
    ) {
        return this._nonequidistantToEquidistant;
    }

    /**
     * Returns the value of field 'ruleBasedTransformation'.
     * 
     * @return the value of field 'RuleBasedTransformation'.
    **/
    public RuleBasedTransformationComplexType getRuleBasedTransformation(
    ) {
        return this._ruleBasedTransformation;
    }

    /**
     * Returns the value of field 'statistics'.
     * 
     * @return the value of field 'Statistics'.
    **/
    public StatisticalMethodsComplexType getStatistics(
    ) {
        return this._statistics;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
    **/
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // The reason for the failure is lost; call validate to get the exception.
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
    **/
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
    **/
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeArithmeticFunction(
            final nl.ixvodex.fews.castor.ArithmeticFunctionComplexType vArithmeticFunction) {
        // Removes only the first equal element. Returns false when none matches.
        boolean removed = _arithmeticFunctionList.remove(vArithmeticFunction);
        return removed;
    }

    public boolean removeHydroMeteoFunction(
            final nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType vHydroMeteoFunction) {
        boolean removed = _hydroMeteoFunctionList.remove(vHydroMeteoFunction);
        return removed;
    }

    /**
     * Sets the value of field 'aggregate'.
     * 
     * @param aggregate the value of field 'aggregate'.
    **/
    public void setAggregate(
            final AggregationComplexType aggregate) {
        this._aggregate = aggregate;
    }

    /**
     * 
     * 
     * @param index
     * @param vArithmeticFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void setArithmeticFunction(
            final int index,
            final nl.ixvodex.fews.castor.ArithmeticFunctionComplexType vArithmeticFunction)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _arithmeticFunctionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites one slot; the size does not change.
        _arithmeticFunctionList.set(index, vArithmeticFunction);
    }

    public void setArithmeticFunction(
            final nl.ixvodex.fews.castor.ArithmeticFunctionComplexType[] vArithmeticFunctionArray) {
        //-- copy array
        _arithmeticFunctionList.clear();

        // Clearing happens first, so a null array leaves the list empty when NullPointerException
        // is thrown. The elements are copied into the list, and the array is not retained.
        for (int i = 0; i < vArithmeticFunctionArray.length; i++) {
                _arithmeticFunctionList.add(vArithmeticFunctionArray[i]);
        }
    }

    /**
     * Sets the value of field 'disaggregate'.
     * 
     * @param disaggregate the value of field 'disaggregate'.
    **/
    public void setDisaggregate(
            final DisaggregationComplexType disaggregate) {
        this._disaggregate = disaggregate;
    }

    /**
     * 
     * 
     * @param index
     * @param vHydroMeteoFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void setHydroMeteoFunction(
            final int index,
            final nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType vHydroMeteoFunction)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _hydroMeteoFunctionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _hydroMeteoFunctionList.set(index, vHydroMeteoFunction);
    }

    public void setHydroMeteoFunction(
            final nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType[] vHydroMeteoFunctionArray) {
        //-- copy array
        _hydroMeteoFunctionList.clear();

        // Same as for arithmetic functions: the list is cleared before the array is read.
        for (int i = 0; i < vHydroMeteoFunctionArray.length; i++) {
                _hydroMeteoFunctionList.add(vHydroMeteoFunctionArray[i]);
        }
    }

    /**
     * Sets the value of field 'nonequidistantToEquidistant'.
     * 
     * @param nonequidistantToEquidistant the value of field
     * 'nonequidistantToEquidistant'.
    **/
    public void setNonequidistantToEquidistant(
            final NonequidistantToEquidistantComplexType nonequidistantToEquidistant) {
        this._nonequidistantToEquidistant = nonequidistantToEquidistant;
    }

    /**
     * Sets the value of field 'ruleBasedTransformation'.
     * 
     * @param ruleBasedTransformation the value of field
     * 'ruleBasedTransformation'.
    **/
    public void setRuleBasedTransformation(
            final RuleBasedTransformationComplexType ruleBasedTransformation) {
        this._ruleBasedTransformation = ruleBasedTransformation;
    }

    /**
     * Sets the value of field 'statistics'.
     * 
     * @param statistics the value of field 'statistics'.
    **/
    public void setStatistics(
            final StatisticalMethodsComplexType statistics) {
        this._statistics = statistics;
    }

    /**
     * Method unmarshalTransformationSetComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice
    **/
    public static nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice unmarshalTransformationSetComplexTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The class argument decides what Castor builds, so the cast matches.
        return (nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
    **/
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator is made for each call.
        validator.validate(this);
    }

}

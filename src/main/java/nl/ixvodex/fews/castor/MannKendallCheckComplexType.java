package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * MannKendallCheckComplexType contains information used to parametrize the Mann
 * Kendall Test.
 * 
 */
public class MannKendallCheckComplexType extends
        SecondaryValidationBaseComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Task identifier.
     */
    private java.lang.String _id;

    /**
     * Input variables.
     */
    private ArrayList _inputList;

    /**
     * Boolean indicating if the logarithm of the sensslope should be calculated.
     */
    private boolean _logSensSlope = true;

    /**
     * keeps track of state for field: _logSensSlope
     */
    private boolean _has_logSensSlope;

    /**
     * Period over which to check if the Mann Kendall Test exceeds the
     * threshold.
     */
    private nl.ixvodex.fews.castor.RelativePeriodComplexType _checkRelativePeriod;

    /**
     * Threshold settings.
     */
    private ArrayList _thresholdList;

    /**
     * Output variable.
     */
    private nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType _output;

    /**
     * Log event group.
     */
    private nl.ixvodex.fews.castor.LogEventGroup _logEventGroup;

    /**
     * Field _className
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.MannKendallCheck";

    // ----------------/
    // - Constructors -/
    // ----------------/

    public MannKendallCheckComplexType() {
        // Both lists are created here so the add, get, count and enumerate methods never meet a
        // null list. An instance with no inputs or thresholds still fails validate(), which asks
        // for at least one of each.
        super();
        _inputList = new ArrayList();
        _thresholdList = new ArrayList();
        // Sets the same value as the field initializer, through the setter. The descriptor
        // requires className to be at least one character, so a new instance passes that rule
        // without the caller setting it.
        setClassName("nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.MannKendallCheck");
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method addInput
     * 
     * @param vInput
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addInput(
            final nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vInput)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end and accepts duplicates and null. The order of addition is the order
        // written on marshal. While reading XML, the descriptor's list handler calls this once per
        // input element.
        _inputList.add(vInput);
    } // -- void addInput(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType)

    /**
     * Method addInput
     * 
     * @param index
     * @param vInput
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addInput(
            final int index,
            final nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vInput)
            throws java.lang.IndexOutOfBoundsException {
        // Index may run from 0 to the current size inclusive. ArrayList throws
        // IndexOutOfBoundsException outside that range and shifts later inputs up by one.
        _inputList.add(index, vInput);
    } // -- void addInput(int, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType)

    /**
     * Method addThreshold
     * 
     * @param vThreshold
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addThreshold(
            final nl.ixvodex.fews.castor.MannKendallThresholdComplexType vThreshold)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end and accepts duplicates and null. While reading XML, the descriptor's
        // list handler calls this once per threshold element.
        _thresholdList.add(vThreshold);
    } // -- void addThreshold(nl.ixvodex.fews.castor.MannKendallThresholdComplexType)

    /**
     * Method addThreshold
     * 
     * @param index
     * @param vThreshold
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addThreshold(
            final int index,
            final nl.ixvodex.fews.castor.MannKendallThresholdComplexType vThreshold)
            throws java.lang.IndexOutOfBoundsException {
        // Index may run from 0 to the current size inclusive. Later thresholds shift up by one.
        _thresholdList.add(index, vThreshold);
    } // -- void addThreshold(int,
      // nl.ixvodex.fews.castor.MannKendallThresholdComplexType)

    /**
     * Method clearInput
     */
    public void clearInput() {
        // Leaves no inputs, which validate() rejects until at least one is added again.
        _inputList.clear();
    } // -- void clearInput()

    /**
     * Method clearThreshold
     */
    public void clearThreshold() {
        // Leaves no thresholds, which validate() rejects until at least one is added again.
        _thresholdList.clear();
    } // -- void clearThreshold()

    /**
     * Method deleteLogSensSlope
     */
    public void deleteLogSensSlope() {
        // Clears only the presence flag. The stored value stays, so getLogSensSlope still returns
        // the last value set, or true if it was never set.
        this._has_logSensSlope = false;
    } // -- void deleteLogSensSlope()

    /**
     * Method enumerateInput
     * 
     * @return an enumeration over all input variables.
     */
    public java.util.Enumeration enumerateInput() {
        // The enumeration walks the live list. Adding or removing inputs while it is in use makes
        // the underlying ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(
                _inputList.iterator());
    } // -- java.util.Enumeration enumerateInput()

    /**
     * Method enumerateThreshold
     * 
     * @return an enumeration over all thresholds.
     */
    public java.util.Enumeration enumerateThreshold() {
        // Walks the live list, like enumerateInput. Changing the thresholds during the walk fails
        // the same way.
        return new org.exolab.castor.util.IteratorEnumeration(
                _thresholdList.iterator());
    } // -- java.util.Enumeration enumerateThreshold()

    /**
     * Returns the value of field 'checkRelativePeriod'. The field
     * 'checkRelativePeriod' has the following description: Period over which
     * to check if the Mann Kendall Test exceeds the threshold.
     * 
     * @return the value of field 'checkRelativePeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getCheckRelativePeriod() {
        return this._checkRelativePeriod;
    } // -- nl.ixvodex.fews.castor.RelativePeriodComplexType
      // getCheckRelativePeriod()

    /**
     * Method getClassName
     * 
     * @return the value of field 'ClassName'.
     */
    @Override
    public java.lang.String getClassName() {
        return this._className;
    } // -- java.lang.String getClassName()

    /**
     * Returns the value of field 'id'. The field 'id' has the following description:
     * Task identifier.
     * 
     * @return the value of field 'id'.
     */
    public java.lang.String getId() {
        return this._id;
    } // -- java.lang.String getId()

    /**
     * Method getInput
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     * @return the value of the
     *         nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType
     *         at the given index
     */
    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType getInput(
            final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _inputList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds for every entry, because the only ways in are the typed add and set
        // methods of this class.
        return (nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) _inputList
                .get(index);
    } // -- nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType
      // getInput(int)

    /**
     * Method getInput
     * 
     * @return the value of the
     *         nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType
     *         collection
     */
    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] getInput() {
        // Builds a new array on every call. Changing the array does not change the list, but the
        // elements are the same objects. An empty list gives a zero-length array, never null. The
        // descriptor's list handler reads inputs through this method when marshalling.
        final int size = _inputList.size();
        final nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] mArray = new nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) _inputList
                    .get(index);
        }
        return mArray;
    } // -- nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[]
      // getInput()

    /**
     * Method getInputCount
     * 
     * @return the size of this collection
     */
    public int getInputCount() {
        return _inputList.size();
    } // -- int getInputCount()

    /**
     * Returns the value of field 'logEventGroup'. The field 'logEventGroup' has
     * the following description: Log event group.
     * 
     * @return the value of field 'logEventGroup'.
     */
    public nl.ixvodex.fews.castor.LogEventGroup getLogEventGroup() {
        return this._logEventGroup;
    } // -- nl.ixvodex.fews.castor.LogEventGroup getLogEventGroup()

    /**
     * Returns the value of field 'logSensSlope'. The field 'logSensSlope' has
     * the following description: Boolean indicating if the logarithm of the
     * sensslope should be calculated.
     * 
     * @return the value of field 'logSensSlope'.
     */
    public boolean getLogSensSlope() {
        // Returns true when nothing was ever set, from the field initializer. Use hasLogSensSlope
        // to tell that default apart from an explicit value.
        return this._logSensSlope;
    } // -- boolean getLogSensSlope()

    /**
     * Returns the value of field 'output'. The field 'output' has the following
     * description: Output variable.
     * 
     * @return the value of field 'output'.
     */
    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType getOutput() {
        return this._output;
    } // -- nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType
      // getOutput()

    /**
     * Method getThreshold
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     * @return the value of the
     *         nl.ixvodex.fews.castor.MannKendallThresholdComplexType
     *         at the given index
     */
    public nl.ixvodex.fews.castor.MannKendallThresholdComplexType getThreshold(
            final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _thresholdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.MannKendallThresholdComplexType) _thresholdList
                .get(index);
    } // -- nl.ixvodex.fews.castor.MannKendallThresholdComplexType
      // getThreshold(int)

    /**
     * Method getThreshold
     * 
     * @return the value of the
     *         nl.ixvodex.fews.castor.MannKendallThresholdComplexType
     *         collection
     */
    public nl.ixvodex.fews.castor.MannKendallThresholdComplexType[] getThreshold() {
        // Builds a new array on each call, sharing the threshold objects. An empty list gives a
        // zero-length array.
        final int size = _thresholdList.size();
        final nl.ixvodex.fews.castor.MannKendallThresholdComplexType[] mArray = new nl.ixvodex.fews.castor.MannKendallThresholdComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.MannKendallThresholdComplexType) _thresholdList
                    .get(index);
        }
        return mArray;
    } // -- nl.ixvodex.fews.castor.MannKendallThresholdComplexType[]
      // getThreshold()

    /**
     * Method getThresholdCount
     * 
     * @return the size of this collection
     */
    public int getThresholdCount() {
        return _thresholdList.size();
    } // -- int getThresholdCount()

    /**
     * Method hasLogSensSlope
     * 
     * @return true if the field 'logSensSlope' has been set
     */
    public boolean hasLogSensSlope() {
        // True only after setLogSensSlope and until deleteLogSensSlope. The descriptor passes this
        // to its optional-primitive handler together with the getter, setter and delete method.
        return this._has_logSensSlope;
    } // -- boolean hasLogSensSlope()

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid() {
        // A failed validation becomes false and its message is dropped. Call validate() directly
        // to learn which rule failed.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } // -- boolean isValid()

    /**
     * Method marshal
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    @Override
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor takes the field layout and the validation rules from
        // MannKendallCheckComplexTypeDescriptor. An object that breaks those rules raises
        // ValidationException instead of being written.
        Marshaller.marshal(this, out);
    } // -- void marshal(java.io.Writer)

    /**
     * Method marshal
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.MarshalException when Castor has trouble
     *         marshaling to the passed handler for some reason
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     *         invalid instance according to the schema
     */
    @Override
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } // -- void marshal(org.xml.sax.ContentHandler)

    /**
     * Method removeInput
     * 
     * @param vInput
     * @return true if the object was removed from the collection.
     */
    public boolean removeInput(
            final nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vInput) {
        // Removes only the first entry equal to vInput, using equals, so any duplicates remain.
        // Removing the last input leaves the object invalid.
        final boolean removed = _inputList.remove(vInput);
        return removed;
    } // -- boolean
      // removeInput(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType)

    /**
     * Method removeThreshold
     * 
     * @param vThreshold
     * @return true if the object was removed from the collection.
     */
    public boolean removeThreshold(
            final nl.ixvodex.fews.castor.MannKendallThresholdComplexType vThreshold) {
        final boolean removed = _thresholdList.remove(vThreshold);
        return removed;
    } // -- boolean
      // removeThreshold(nl.ixvodex.fews.castor.MannKendallThresholdComplexType)

    /**
     * Sets the value of field 'checkRelativePeriod'. The field
     * 'checkRelativePeriod' has the following description: Period over which
     * to check if the Mann Kendall Test exceeds the threshold.
     * 
     * @param checkRelativePeriod the value of field 'checkRelativePeriod'.
     */
    public void setCheckRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType checkRelativePeriod) {
        this._checkRelativePeriod = checkRelativePeriod;
    } // -- void
      // setCheckRelativePeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType)

    /**
     * Method setClassName
     * 
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(final java.lang.String className) {
        // The value is kept in this class's own field, which getClassName returns and the
        // descriptor marshals.
        this._className = className;
    } // -- void setClassName(java.lang.String)

    /**
     * Sets the value of field 'id'. The field 'id' has the following description: Task
     * identifier.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    } // -- void setId(java.lang.String)

    /**
     * Method setInput
     * 
     * @param index
     * @param vInput
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setInput(
            final int index,
            final nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vInput)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _inputList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place. Unlike addInput with an index, nothing shifts.
        _inputList.set(index, vInput);
    } // -- void setInput(int,
      // nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType)

    /**
     * Method setInput
     * 
     * @param inputArray
     */
    public void setInput(
            final nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] inputArray) {
        // -- copy array
        _inputList.clear();
        // The list is cleared before this loop, so a null array throws NullPointerException after
        // the old inputs are already gone. Null elements are copied in as they are.
        for (int i = 0; i < inputArray.length; i++) {
            _inputList.add(inputArray[i]);
        }
    } // -- void setInput(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType)

    /**
     * Sets the value of field 'logEventGroup'. The field 'logEventGroup' has the
     * following description: Log event group.
     * 
     * @param logEventGroup the value of field 'logEventGroup'.
     */
    public void setLogEventGroup(
            final nl.ixvodex.fews.castor.LogEventGroup logEventGroup) {
        this._logEventGroup = logEventGroup;
    } // -- void
      // setLogEventGroup(nl.ixvodex.fews.castor.LogEventGroup)

    /**
     * Sets the value of field 'logSensSlope'. The field 'logSensSlope' has the
     * following description: Boolean indicating if the logarithm of the sensslope
     * should be calculated.
     * 
     * @param logSensSlope the value of field 'logSensSlope'.
     */
    public void setLogSensSlope(final boolean logSensSlope) {
        // Marks the field as present even when the value equals the default true, so it counts as
        // set from then on.
        this._logSensSlope = logSensSlope;
        this._has_logSensSlope = true;
    } // -- void setLogSensSlope(boolean)

    /**
     * Sets the value of field 'output'. The field 'output' has the following
     * description: Output variable.
     * 
     * @param output the value of field 'output'.
     */
    public void setOutput(
            final nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType output) {
        this._output = output;
    } // -- void
      // setOutput(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType)

    /**
     * Method setThreshold
     * 
     * @param index
     * @param vThreshold
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setThreshold(
            final int index,
            final nl.ixvodex.fews.castor.MannKendallThresholdComplexType vThreshold)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _thresholdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the threshold in place. Later entries keep their positions.
        _thresholdList.set(index, vThreshold);
    } // -- void setThreshold(int,
      // nl.ixvodex.fews.castor.MannKendallThresholdComplexType)

    /**
     * Method setThreshold
     * 
     * @param thresholdArray
     */
    public void setThreshold(
            final nl.ixvodex.fews.castor.MannKendallThresholdComplexType[] thresholdArray) {
        // -- copy array
        _thresholdList.clear();
        // The list is already cleared when this runs, so a null array throws NullPointerException
        // with no thresholds left. Null elements are copied in as they are.
        for (int i = 0; i < thresholdArray.length; i++) {
            _thresholdList.add(thresholdArray[i]);
        }
    } // -- void setThreshold(nl.ixvodex.fews.castor.MannKendallThresholdComplexType)

    /**
     * Method unmarshalMannKendallCheckComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is null or if
     *         any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     *         invalid instance according to the schema
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.MannKendallCheckComplexType
     */
    public static nl.ixvodex.fews.castor.MannKendallCheckComplexType unmarshalMannKendallCheckComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor is asked for exactly this class. A document that breaks
        // the descriptor's rules raises ValidationException.
        return (nl.ixvodex.fews.castor.MannKendallCheckComplexType) Unmarshaller
                .unmarshal(
                        nl.ixvodex.fews.castor.MannKendallCheckComplexType.class,
                        reader);
    } // -- nl.ixvodex.fews.castor.MannKendallCheckComplexType
      // unmarshalMannKendallCheckComplexType(java.io.Reader)

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     *         invalid instance according to the schema
     */
    @Override
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        // Checks every descriptor rule. These are an id of 1 to 64 characters, at least one input,
        // a checkRelativePeriod, at least one threshold and a non-empty className.
        validator.validate(this);
    } // -- void validate()

}

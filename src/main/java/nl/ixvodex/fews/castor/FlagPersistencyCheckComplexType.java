package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class FlagPersistencyCheckComplexType.
 */
@SuppressWarnings("serial")
public class FlagPersistencyCheckComplexType extends nl.ixvodex.fews.castor.SecondaryValidationBaseComplexType
implements Serializable {


      // ------------------
      // ---- members -----
      // ------------------

    private String _id;

    private ArrayList _inputList;

    private LogEventGroup _logEventGroup;

    /**
     * Keep this string the same as the one passed to setClassName in the constructor, so both
     * start from one value.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.FlagPersistencyCheck";


      //----------------/
     //- Constructors -/
    //----------------/

    public FlagPersistencyCheckComplexType() {
        super();
        // Created here so that count, clear and enumerate work before any input is added.
        this._inputList = new ArrayList();
        // Field initializers run after super() returns. This assignment therefore fixes the value
        // after the base constructor is done, whatever that constructor set through the overridden
        // setter.
        setClassName("nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.FlagPersistencyCheck");
    }


      //-----------/
     //- Methods -/
    //-----------/

      /**
     * 
     * 
     * @param vInput
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInput(final SecondaryValidationVariableComplexType vInput)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end and keeps insertion order. Duplicates and null are stored as given.
        _inputList.add(vInput);
    } //-- void addInput(SecondaryValidationVariableComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vInput
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInput(final int index, final SecondaryValidationVariableComplexType vInput)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size inclusive, and size appends. Later inputs shift up by
        // one: inserting at 0 into [a, b] gives [x, a, b].
        _inputList.add(index, vInput);
    } //-- void addInput(int, SecondaryValidationVariableComplexType) 

    /**
     * Method clearInput.
     */
    public void clearInput() {
        _inputList.clear();
    } //-- void clearInput() 

    /**
     * Method enumerateInput.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public Enumeration enumerateInput() {
        // Backed by the live list's iterator. Changing the inputs while enumerating makes the next
        // step throw ConcurrentModificationException.
        return new IteratorEnumeration(_inputList.iterator());
    } //-- java.util.Enumeration enumerateInput() 

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    @Override
    public String getClassName(
    ) {
        // Reads this class's own _className field, so it returns what this class's setter stored.
        return this._className;
    } //-- String getClassName() 

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public String getId(
    ) {
        return this._id;
    } //-- String getId() 

    /**
     * Method getInput.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the SecondaryValidationVariableComplexType
     * at the given index
     */
    public SecondaryValidationVariableComplexType getInput(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _inputList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (SecondaryValidationVariableComplexType) _inputList.get(index);
    } //-- SecondaryValidationVariableComplexType getInput(int) 

    /**
     * Method getInput.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public SecondaryValidationVariableComplexType[] getInput() {
        int size = _inputList.size();
        // A new array on every call, so edits to it do not change the inputs. No inputs gives a
        // zero-length array.
        SecondaryValidationVariableComplexType[] mArray = new SecondaryValidationVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SecondaryValidationVariableComplexType) _inputList.get(index);
        }
        return mArray;
    } //-- SecondaryValidationVariableComplexType[] getInput() 

    /**
     * Method getInputCount.
     * 
     * @return the size of this collection
     */
    public int getInputCount(
    ) {
        return this._inputList.size();
    } //-- int getInputCount() 

    /**
     * Returns the value of field 'logEventGroup'.
     * 
     * @return the value of field 'LogEventGroup'.
     */
    public LogEventGroup getLogEventGroup(
    ) {
        return this._logEventGroup;
    } //-- LogEventGroup getLogEventGroup() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(
    ) {
        try {
            // Any ValidationException becomes false and its message is dropped. Call validate() to
            // learn which rule failed.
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
    @Override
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
    @Override
    public void marshal(final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeInput.
     * 
     * @param vInput
     * @return true if the object was removed from the collection.
     */
    public boolean removeInput(final SecondaryValidationVariableComplexType vInput) {
        // Removes the first input for which equals returns true. Returns false and leaves the list
        // unchanged when none matches.
        boolean removed = _inputList.remove(vInput);
        return removed;
    } //-- boolean removeInput(SecondaryValidationVariableComplexType) 

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(
            final String className) {
        // Overrides the base setter and stores into this class's own field, which getClassName
        // here reads back.
        this._className = className;
    } //-- void setClassName(String) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final String id) {
        this._id = id;
    } //-- void setId(String) 

    /**
     * 
     * 
     * @param index
     * @param vInput
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setInput(final int index, final SecondaryValidationVariableComplexType vInput)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _inputList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the input in place, so the list size is unchanged.
        _inputList.set(index, vInput);
    } //-- void setInput(int, SecondaryValidationVariableComplexType) 

    public void setInput(final SecondaryValidationVariableComplexType[] vInputArray) {
        //-- copy array
        _inputList.clear();

        // Cleared first, so a null array throws NullPointerException after the old inputs are
        // gone. The array itself is not kept.
        for (int i = 0; i < vInputArray.length; i++) {
                this._inputList.add(vInputArray[i]);
        }
    } //-- void setInput(SecondaryValidationVariableComplexType[]) 

    /**
     * Sets the value of field 'logEventGroup'.
     * 
     * @param logEventGroup the value of field 'logEventGroup'.
     */
    public void setLogEventGroup(
            final LogEventGroup logEventGroup) {
        this._logEventGroup = logEventGroup;
    } //-- void setLogEventGroup(LogEventGroup) 

    /**
     * Method unmarshalFlagPersistencyCheckComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * FlagPersistencyCheckComplexType
     */
    public static FlagPersistencyCheckComplexType unmarshalFlagPersistencyCheckComplexType(
            final Reader reader)
    throws MarshalException, ValidationException {
        // The cast holds because Castor instantiates the class passed in.
        return (FlagPersistencyCheckComplexType) Unmarshaller.unmarshal(FlagPersistencyCheckComplexType.class, reader);
    } //-- FlagPersistencyCheckComplexType unmarshalFlagPersistencyCheckComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate(
    )
    throws ValidationException {
        Validator validator = new Validator();
        // A new Validator is made on each call. It checks this object against its descriptor and
        // throws on the first failure.
        validator.validate(this);
    } //-- void validate() 

}

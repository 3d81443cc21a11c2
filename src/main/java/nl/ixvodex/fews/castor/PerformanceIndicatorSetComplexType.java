package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * One performance indicator set with its input variables, output
 * variables, forecast selection period and indicator choice.
**/
public class PerformanceIndicatorSetComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _performanceIndicatorId
     */
    private java.lang.String _performanceIndicatorId;

    /**
     * Field _inputVariableList
     */
    private java.util.ArrayList _inputVariableList;

    /**
     * Field _forecastSelectionPeriod
     */
    private nl.ixvodex.fews.castor.RelativePeriodComplexType _forecastSelectionPeriod;

    /**
     * Field _performanceIndicatorSetComplexTypeChoice
     */
    private nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexTypeChoice _performanceIndicatorSetComplexTypeChoice;

    /**
     * Field _outputVariableList
     */
    private java.util.ArrayList _outputVariableList;


      //----------------/
     //- Constructors -/
    //----------------/

    public PerformanceIndicatorSetComplexType() {
        super();
        // Both lists are created here so counts start at 0 and the getters never return null. The
        // id, period and choice fields stay null until set or unmarshalled.
        _inputVariableList = new ArrayList();
        _outputVariableList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputVariable(nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the input list only. Nulls and duplicates are kept as given.
        _inputVariableList.add(vInputVariable);
    } //-- void addInputVariable(nl.ixvodex.fews.castor.VariableComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputVariable(int index, nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Index 0 to size is accepted, and size appends. Elements from that position move up one.
        // Other indexes throw IndexOutOfBoundsException from the list.
        _inputVariableList.add(index, vInputVariable);
    } //-- void addInputVariable(int, nl.ixvodex.fews.castor.VariableComplexType) 

    /**
     * 
     * 
     * @param vOutputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOutputVariable(nl.ixvodex.fews.castor.VariableComplexType vOutputVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the output list, which is kept separate from the input list. Adding here
        // never changes the input count.
        _outputVariableList.add(vOutputVariable);
    } //-- void addOutputVariable(nl.ixvodex.fews.castor.VariableComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vOutputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOutputVariable(int index, nl.ixvodex.fews.castor.VariableComplexType vOutputVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Same index range as the input variant: 0 through size, with later output variables
        // shifting up by one.
        _outputVariableList.add(index, vOutputVariable);
    } //-- void addOutputVariable(int, nl.ixvodex.fews.castor.VariableComplexType) 

    /**
     * Method clearInputVariable
     */
    public void clearInputVariable()
    {
        _inputVariableList.clear();
    } //-- void clearInputVariable() 

    /**
     * Method clearOutputVariable
     */
    public void clearOutputVariable()
    {
        _outputVariableList.clear();
    } //-- void clearOutputVariable() 

    /**
     * Method enumerateInputVariable
     */
    public java.util.Enumeration enumerateInputVariable()
    {
        // Backed by the live input list. Changing the list while enumerating makes the underlying
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_inputVariableList.iterator());
    } //-- java.util.Enumeration enumerateInputVariable() 

    /**
     * Method enumerateOutputVariable
     */
    public java.util.Enumeration enumerateOutputVariable()
    {
        // Backed by the live output list, with the same rule: do not add or remove output
        // variables while this enumeration is in use.
        return new org.exolab.castor.util.IteratorEnumeration(_outputVariableList.iterator());
    } //-- java.util.Enumeration enumerateOutputVariable() 

    /**
     * Returns the value of field 'forecastSelectionPeriod'.
     * 
     * @return RelativePeriodComplexType
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getForecastSelectionPeriod()
    {
        return this._forecastSelectionPeriod;
    } //-- nl.ixvodex.fews.castor.RelativePeriodComplexType getForecastSelectionPeriod() 

    /**
     * Returns the value of field 'inputVariable'.
     * 
     * @param index
     * @return VariableComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.VariableComplexType getInputVariable(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _inputVariableList.size()) {
            // Only negative indexes are rejected here. With two input variables, 0 and 1 return
            // elements, and 2 fails inside get with IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.VariableComplexType) _inputVariableList.get(index);
    } //-- nl.ixvodex.fews.castor.VariableComplexType getInputVariable(int) 

    /**
     * Returns the value of field 'inputVariable'.
     * 
     * @return VariableComplexType[]
     */
    public nl.ixvodex.fews.castor.VariableComplexType[] getInputVariable()
    {
        // A new array per call, sized to the list at that moment. Elements are shared with the
        // list, so edits to them are visible through both. An empty list returns a zero-length
        // array.
        int size = _inputVariableList.size();
        nl.ixvodex.fews.castor.VariableComplexType[] mArray = new nl.ixvodex.fews.castor.VariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.VariableComplexType) _inputVariableList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.VariableComplexType[] getInputVariable() 

    /**
     * Method getInputVariableCount
     */
    public int getInputVariableCount()
    {
        return _inputVariableList.size();
    } //-- int getInputVariableCount() 

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @param index
     * @return VariableComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.VariableComplexType getOutputVariable(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputVariableList.size()) {
            // Negative indexes stop here. An index equal to the output count reaches get and
            // throws IndexOutOfBoundsException there.
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.VariableComplexType) _outputVariableList.get(index);
    } //-- nl.ixvodex.fews.castor.VariableComplexType getOutputVariable(int) 

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return VariableComplexType[]
     */
    public nl.ixvodex.fews.castor.VariableComplexType[] getOutputVariable()
    {
        // Copies references into a new array. Reassigning its slots does not alter the stored
        // output variables.
        int size = _outputVariableList.size();
        nl.ixvodex.fews.castor.VariableComplexType[] mArray = new nl.ixvodex.fews.castor.VariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.VariableComplexType) _outputVariableList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.VariableComplexType[] getOutputVariable() 

    /**
     * Method getOutputVariableCount
     */
    public int getOutputVariableCount()
    {
        return _outputVariableList.size();
    } //-- int getOutputVariableCount() 

    /**
     * Returns the value of field 'performanceIndicatorId'.
     * 
     * @return String
     */
    public java.lang.String getPerformanceIndicatorId()
    {
        return this._performanceIndicatorId;
    } //-- java.lang.String getPerformanceIndicatorId() 

    /**
     * Returns the value of field
     * 'performanceIndicatorSetComplexTypeChoice'.
     * 
     * @return PerformanceIndicatorSetComplexTypeChoice
     */
    public nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexTypeChoice getPerformanceIndicatorSetComplexTypeChoice()
    {
        return this._performanceIndicatorSetComplexTypeChoice;
    } //-- nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexTypeChoice getPerformanceIndicatorSetComplexTypeChoice() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException maps to false. Other exceptions thrown while validating
            // propagate unchanged.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Delegates to Castor's static Marshaller. Both input and output lists are written from
        // their current contents.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeInputVariable
     * 
     * @param vInputVariable
     */
    public boolean removeInputVariable(nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
    {
        // Uses equals and removes only the first matching input variable. False means the list was
        // not changed.
        boolean removed = _inputVariableList.remove(vInputVariable);
        return removed;
    } //-- boolean removeInputVariable(nl.ixvodex.fews.castor.VariableComplexType) 

    /**
     * Method removeOutputVariable
     * 
     * @param vOutputVariable
     */
    public boolean removeOutputVariable(nl.ixvodex.fews.castor.VariableComplexType vOutputVariable)
    {
        // Works on the output list only. An equal object held in the input list stays there.
        boolean removed = _outputVariableList.remove(vOutputVariable);
        return removed;
    } //-- boolean removeOutputVariable(nl.ixvodex.fews.castor.VariableComplexType) 

    /**
     * Sets the value of field 'forecastSelectionPeriod'.
     * 
     * @param forecastSelectionPeriod the value of field
     * 'forecastSelectionPeriod'.
     */
    public void setForecastSelectionPeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType forecastSelectionPeriod)
    {
        this._forecastSelectionPeriod = forecastSelectionPeriod;
    } //-- void setForecastSelectionPeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setInputVariable(int index, nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _inputVariableList.size()) {
            // Negative indexes are rejected here. An index equal to the size passes and then fails
            // in set with IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
        // Replaces one input variable in place. The list size stays the same.
        _inputVariableList.set(index, vInputVariable);
    } //-- void setInputVariable(int, nl.ixvodex.fews.castor.VariableComplexType) 

    /**
     * 
     * 
     * @param inputVariableArray
     */
    public void setInputVariable(nl.ixvodex.fews.castor.VariableComplexType[] inputVariableArray)
    {
        //-- copy array
        _inputVariableList.clear();
        // The input list is cleared before the array is touched. A null array therefore throws
        // NullPointerException and leaves no input variables behind.
        for (int i = 0; i < inputVariableArray.length; i++) {
            _inputVariableList.add(inputVariableArray[i]);
        }
    } //-- void setInputVariable(nl.ixvodex.fews.castor.VariableComplexType[]) 

    /**
     * 
     * 
     * @param index
     * @param vOutputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setOutputVariable(int index, nl.ixvodex.fews.castor.VariableComplexType vOutputVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputVariableList.size()) {
            // Same rule as for inputs: negative indexes throw here, and the list itself rejects an
            // index equal to the size.
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place without changing the output count.
        _outputVariableList.set(index, vOutputVariable);
    } //-- void setOutputVariable(int, nl.ixvodex.fews.castor.VariableComplexType) 

    /**
     * 
     * 
     * @param outputVariableArray
     */
    public void setOutputVariable(nl.ixvodex.fews.castor.VariableComplexType[] outputVariableArray)
    {
        //-- copy array
        _outputVariableList.clear();
        // The old output variables are dropped first. Array entries are stored by reference in
        // array order, including any nulls.
        for (int i = 0; i < outputVariableArray.length; i++) {
            _outputVariableList.add(outputVariableArray[i]);
        }
    } //-- void setOutputVariable(nl.ixvodex.fews.castor.VariableComplexType[]) 

    /**
     * Sets the value of field 'performanceIndicatorId'.
     * 
     * @param performanceIndicatorId the value of field
     * 'performanceIndicatorId'.
     */
    public void setPerformanceIndicatorId(java.lang.String performanceIndicatorId)
    {
        this._performanceIndicatorId = performanceIndicatorId;
    } //-- void setPerformanceIndicatorId(java.lang.String) 

    /**
     * Sets the value of field 'performanceIndicatorSetComplexTypeChoice'.
     * 
     * @param performanceIndicatorSetComplexTypeChoice the value
     * of field 'performanceIndicatorSetComplexTypeChoice'.
     */
    public void setPerformanceIndicatorSetComplexTypeChoice(nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexTypeChoice performanceIndicatorSetComplexTypeChoice)
    {
        this._performanceIndicatorSetComplexTypeChoice = performanceIndicatorSetComplexTypeChoice;
    } //-- void setPerformanceIndicatorSetComplexTypeChoice(nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexTypeChoice) 

    /**
     * Method unmarshalPerformanceIndicatorSetComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType unmarshalPerformanceIndicatorSetComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The class literal tells Castor what to build. The cast relies on Unmarshaller returning
        // an instance of that class.
        return (nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType unmarshalPerformanceIndicatorSetComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator per call, so each validation starts with no earlier state.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}

package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ManualForecastDisplayComplexType.
 */
public class ManualForecastDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _runningPredefined
     */
    private nl.ixvodex.fews.castor.RunningPredefinedComplexType _runningPredefined;

    /**
     * Field _coldState
     */
    private nl.ixvodex.fews.castor.ManualForecastColdStateComplexType _coldState;

    /**
     * Field _warmState
     */
    private nl.ixvodex.fews.castor.ManualForecastWarmStateComplexType _warmState;

    /**
     * Field _forecastLength
     */
    private nl.ixvodex.fews.castor.TimeSpanComplexType _forecastLength;

    /**
     * Field _taskList
     */
    private java.util.ArrayList _taskList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ManualForecastDisplayComplexType() {
        // The task list is created here so the task methods never meet a null list. The other
        // fields start as null.
        super();
        _taskList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTask
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTask(
            final nl.ixvodex.fews.castor.ManualForecastTaskComplexType vTask)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end and accepts duplicates and null. The order of addition is the order
        // the tasks are written in.
        _taskList.add(vTask);
    }

    /**
     * 
     * 
     * @param index
     * @param vTask
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTask(
            final int index,
            final nl.ixvodex.fews.castor.ManualForecastTaskComplexType vTask)
    throws java.lang.IndexOutOfBoundsException {
        // Index may run from 0 to the current size inclusive. ArrayList throws
        // IndexOutOfBoundsException outside that range and shifts later tasks up by one.
        _taskList.add(index, vTask);
    }

    public void clearTask() {
        _taskList.clear();
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateTask() {
        // The enumeration walks the live list. Changing the tasks while it is in use makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_taskList.iterator());
    }

    /**
     * Returns the value of field 'coldState'.
     * 
     * @return ManualForecastColdStateComplexType
     */
    public nl.ixvodex.fews.castor.ManualForecastColdStateComplexType getColdState(
    ) {
        return this._coldState;
    }

    /**
     * Returns the value of field 'forecastLength'.
     * 
     * @return TimeSpanComplexType
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getForecastLength(
    ) {
        return this._forecastLength;
    }

    /**
     * Returns the value of field 'runningPredefined'.
     * 
     * @return RunningPredefinedComplexType
     */
    public nl.ixvodex.fews.castor.RunningPredefinedComplexType getRunningPredefined(
    ) {
        return this._runningPredefined;
    }

    /**
     * 
     * 
     * @param index
     * @return ManualForecastTaskComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ManualForecastTaskComplexType getTask(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _taskList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because tasks only enter through the typed add and set methods.
        return (nl.ixvodex.fews.castor.ManualForecastTaskComplexType) _taskList.get(index);
    }

    /**
     * 
     * 
     * @return ManualForecastTaskComplexType
     */
    public nl.ixvodex.fews.castor.ManualForecastTaskComplexType[] getTask(
    ) {
        // Builds a new array on each call, sharing the task objects. An empty list gives a
        // zero-length array, never null.
        int size = _taskList.size();
        nl.ixvodex.fews.castor.ManualForecastTaskComplexType[] mArray = new nl.ixvodex.fews.castor.ManualForecastTaskComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ManualForecastTaskComplexType) _taskList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getTaskCount(
    ) {
        return _taskList.size();
    }

    /**
     * Returns the value of field 'warmState'.
     * 
     * @return ManualForecastWarmStateComplexType
     */
    public nl.ixvodex.fews.castor.ManualForecastWarmStateComplexType getWarmState(
    ) {
        return this._warmState;
    }

    /**
     * 
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        // A failed validation becomes false and its message is dropped. Call validate() to see the
        // cause.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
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
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // This class extends no base type, so marshal, validate and isValid here override nothing.
        // Castor takes the field layout from this class's own descriptor.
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
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vTask
     * @return boolean
     */
    public boolean removeTask(
            final nl.ixvodex.fews.castor.ManualForecastTaskComplexType vTask) {
        // Removes only the first task equal to vTask, using equals. Any duplicates remain.
        boolean removed = _taskList.remove(vTask);
        return removed;
    }

    /**
     * Sets the value of field 'coldState'.
     * 
     * @param coldState
     */
    public void setColdState(
            final nl.ixvodex.fews.castor.ManualForecastColdStateComplexType coldState) {
        this._coldState = coldState;
    }

    /**
     * Sets the value of field 'forecastLength'.
     * 
     * @param forecastLength
     */
    public void setForecastLength(
            final nl.ixvodex.fews.castor.TimeSpanComplexType forecastLength) {
        this._forecastLength = forecastLength;
    }

    /**
     * Sets the value of field 'runningPredefined'.
     * 
     * @param runningPredefined
     */
    public void setRunningPredefined(
            final nl.ixvodex.fews.castor.RunningPredefinedComplexType runningPredefined) {
        this._runningPredefined = runningPredefined;
    }

    /**
     * 
     * 
     * @param index
     * @param vTask
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTask(
            final int index,
            final nl.ixvodex.fews.castor.ManualForecastTaskComplexType vTask)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _taskList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the task in place. Later tasks keep their positions.
        _taskList.set(index, vTask);
    }

    /**
     * 
     * 
     * @param vTaskArray
     */
    public void setTask(
            final nl.ixvodex.fews.castor.ManualForecastTaskComplexType[] vTaskArray) {
        //-- copy array
        _taskList.clear();
        
        // The list is already cleared when this runs, so a null array throws NullPointerException
        // with no tasks left. Null elements are copied in as they are.
        for (int i = 0; i < vTaskArray.length; i++) {
                _taskList.add(vTaskArray[i]);
        }
    }

    /**
     * Sets the value of field 'warmState'.
     * 
     * @param warmState
     */
    public void setWarmState(
            final nl.ixvodex.fews.castor.ManualForecastWarmStateComplexType warmState) {
        this._warmState = warmState;
    }

    /**
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return ManualForecastDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.ManualForecastDisplayComplexType unmarshalManualForecastDisplayComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor is asked for exactly this class.
        return (nl.ixvodex.fews.castor.ManualForecastDisplayComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ManualForecastDisplayComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        // A new Validator is made on each call and checks the rules held in this class's
        // descriptor.
        validator.validate(this);
    }

}

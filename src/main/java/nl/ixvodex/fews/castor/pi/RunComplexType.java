/*
 * Holds the settings of one run as a Castor XML data object and moves them between XML text and
 * Java objects. Ten fields hold single values: a version, a log level, a time zone choice, four
 * date-times, a work directory, a diagnostic file name and a properties object. Fifteen ArrayList
 * fields hold ordered file names, nine for inputs and six for outputs. Each list has its own add,
 * indexed and whole-array get and set, count, clear, remove and enumerate methods, all working on
 * that one list. Objects come from unmarshalRunComplexType or from the no-argument constructor
 * plus setters, are checked by validate or isValid, and go back to XML through either marshal
 * method.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.pi.types.LogLevelString;
import nl.ixvodex.fews.castor.pi.types.VersionString;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Implements Serializable, so Java serialization writes every non-transient field, including the
 * raw lists and the nested objects. Serializing an instance succeeds only if the referenced field
 * types are serializable too.
 */
public class RunComplexType implements Serializable {
    /**
     * Single-valued fields start as null. Only their setters or the unmarshaller assign them, and
     * each getter hands back the stored reference unchanged.
     */
    private VersionString _version;

    private LogLevelString _logLevel;

    private TimeZoneChoice _timeZoneChoice;

    private DateTimeComplexType _startDateTime;

    private DateTimeComplexType _endDateTime;

    /**
     * Kept apart from the start, end and last observation date-times. Each of the four date-time
     * fields has its own getter and setter, and no method here derives one from another.
     */
    private DateTimeComplexType _time0;

    private DateTimeComplexType _lastObservationDateTime;

    private String _workDir;

    /**
     * Every list is created together with the object, and no method here reassigns it, so the list
     * methods never meet a null list. A run with no names of a kind has an empty list, not null.
     * The lists are raw ArrayLists of Object. Each method here that adds to them takes a String,
     * which is what lets the getters cast elements back to String.
     */
    private ArrayList _inputParameterFileList = new ArrayList();

    /**
     * As an ArrayList it keeps insertion order, and that is the order the array getter and the
     * enumeration return.
     */
    private ArrayList _inputLocationAttributeCsvFileList = new ArrayList();

    private ArrayList _inputStateDescriptionFileList = new ArrayList();

    private ArrayList _inputTimeSeriesFileList = new ArrayList();

    private ArrayList _inputMapStackFileList = new ArrayList();

    private ArrayList _inputNetcdfFileList = new ArrayList();

    private ArrayList _inputLongitudinalProfilesFileList = new ArrayList();

    private ArrayList _inputPiTablesFileList = new ArrayList();

    private ArrayList _inputRatingCurveFileList = new ArrayList();

    /**
     * Holds one name rather than a list. That is why it has only a plain getter and setter and
     * none of the add, remove or count methods the output lists have.
     */
    private String _outputDiagnosticFile;

    private ArrayList _outputStateDescriptionFileList = new ArrayList();

    private ArrayList _outputTimeSeriesFileList = new ArrayList();

    private ArrayList _outputMapStackFileList = new ArrayList();

    private ArrayList _outputNetcdfFileList = new ArrayList();

    private ArrayList _outputLongitudinalProfilesFileList = new ArrayList();

    private ArrayList _outputCsvModuleRunTableFileList = new ArrayList();

    /**
     * Holds a reference to one nested properties object. That object is shared with whoever passed
     * it to setProperties, so changes made through either reference are seen by both.
     */
    private PropertiesComplexType _properties;

    /**
     * Leaves every single-valued field null and every list empty. Castor's Unmarshaller in
     * unmarshalRunComplexType needs a public no-argument constructor like this one to create the
     * instance it fills.
     */
    public RunComplexType() {
        super();
    }

    /**
     * Appends after the current last element. Duplicates are kept as separate entries, because
     * ArrayList does not reject repeated values. The declared IndexOutOfBoundsException is never
     * raised by a plain append.
     */
    public void addInputLocationAttributeCsvFile(String vInputLocationAttributeCsvFile)
            throws IndexOutOfBoundsException {
        _inputLocationAttributeCsvFileList.add(vInputLocationAttributeCsvFile);
    }

    /**
     * ArrayList.add(index, value) shifts the element at that position and all later ones one place
     * to the right. The index may run from 0 to the current size. For example, with two names,
     * index 2 appends and index 3 throws IndexOutOfBoundsException.
     */
    public void addInputLocationAttributeCsvFile(int index, String vInputLocationAttributeCsvFile)
            throws IndexOutOfBoundsException {
        _inputLocationAttributeCsvFileList.add(index, vInputLocationAttributeCsvFile);
    }

    public void addInputLongitudinalProfilesFile(String vInputLongitudinalProfilesFile)
            throws IndexOutOfBoundsException {
        _inputLongitudinalProfilesFileList.add(vInputLongitudinalProfilesFile);
    }

    public void addInputLongitudinalProfilesFile(int index, String vInputLongitudinalProfilesFile)
            throws IndexOutOfBoundsException {
        _inputLongitudinalProfilesFileList.add(index, vInputLongitudinalProfilesFile);
    }

    /**
     * Every list has this pair of add overloads. The one-argument form always appends, and the
     * two-argument form inserts before whatever sits at the given index.
     */
    public void addInputMapStackFile(String vInputMapStackFile) throws IndexOutOfBoundsException {
        _inputMapStackFileList.add(vInputMapStackFile);
    }

    public void addInputMapStackFile(int index, String vInputMapStackFile) throws IndexOutOfBoundsException {
        _inputMapStackFileList.add(index, vInputMapStackFile);
    }

    public void addInputNetcdfFile(String vInputNetcdfFile) throws IndexOutOfBoundsException {
        _inputNetcdfFileList.add(vInputNetcdfFile);
    }

    public void addInputNetcdfFile(int index, String vInputNetcdfFile) throws IndexOutOfBoundsException {
        _inputNetcdfFileList.add(index, vInputNetcdfFile);
    }

    /**
     * Names are stored in call order. Appending a, b and c reads back as a, b, c from both the
     * array getter and the enumeration.
     */
    public void addInputParameterFile(String vInputParameterFile) throws IndexOutOfBoundsException {
        _inputParameterFileList.add(vInputParameterFile);
    }

    /**
     * Inserting at 0 puts the new name first and moves each existing one up by one position. For
     * example, [a, b] after an insert of z at 0 becomes [z, a, b].
     */
    public void addInputParameterFile(int index, String vInputParameterFile) throws IndexOutOfBoundsException {
        _inputParameterFileList.add(index, vInputParameterFile);
    }

    public void addInputPiTablesFile(String vInputPiTablesFile) throws IndexOutOfBoundsException {
        _inputPiTablesFileList.add(vInputPiTablesFile);
    }

    public void addInputPiTablesFile(int index, String vInputPiTablesFile) throws IndexOutOfBoundsException {
        _inputPiTablesFileList.add(index, vInputPiTablesFile);
    }

    public void addInputRatingCurveFile(String vInputRatingCurveFile) throws IndexOutOfBoundsException {
        _inputRatingCurveFileList.add(vInputRatingCurveFile);
    }

    public void addInputRatingCurveFile(int index, String vInputRatingCurveFile) throws IndexOutOfBoundsException {
        _inputRatingCurveFileList.add(index, vInputRatingCurveFile);
    }

    public void addInputStateDescriptionFile(String vInputStateDescriptionFile) throws IndexOutOfBoundsException {
        _inputStateDescriptionFileList.add(vInputStateDescriptionFile);
    }

    public void addInputStateDescriptionFile(int index, String vInputStateDescriptionFile)
            throws IndexOutOfBoundsException {
        _inputStateDescriptionFileList.add(index, vInputStateDescriptionFile);
    }

    /**
     * A null argument is stored like any other value, since ArrayList permits null. Later reads
     * return it as a null String.
     */
    public void addInputTimeSeriesFile(String vInputTimeSeriesFile) throws IndexOutOfBoundsException {
        _inputTimeSeriesFileList.add(vInputTimeSeriesFile);
    }

    public void addInputTimeSeriesFile(int index, String vInputTimeSeriesFile) throws IndexOutOfBoundsException {
        _inputTimeSeriesFileList.add(index, vInputTimeSeriesFile);
    }

    /**
     * This output list has an add pair but, like every list here, no method that adds several
     * names at once. The array setter is the way to replace the list in bulk.
     */
    public void addOutputCsvModuleRunTableFile(String vOutputCsvModuleRunTableFile) throws IndexOutOfBoundsException {
        _outputCsvModuleRunTableFileList.add(vOutputCsvModuleRunTableFile);
    }

    public void addOutputCsvModuleRunTableFile(int index, String vOutputCsvModuleRunTableFile)
            throws IndexOutOfBoundsException {
        _outputCsvModuleRunTableFileList.add(index, vOutputCsvModuleRunTableFile);
    }

    public void addOutputLongitudinalProfilesFile(String vOutputLongitudinalProfilesFile)
            throws IndexOutOfBoundsException {
        _outputLongitudinalProfilesFileList.add(vOutputLongitudinalProfilesFile);
    }

    public void addOutputLongitudinalProfilesFile(int index, String vOutputLongitudinalProfilesFile)
            throws IndexOutOfBoundsException {
        _outputLongitudinalProfilesFileList.add(index, vOutputLongitudinalProfilesFile);
    }

    public void addOutputMapStackFile(String vOutputMapStackFile) throws IndexOutOfBoundsException {
        _outputMapStackFileList.add(vOutputMapStackFile);
    }

    public void addOutputMapStackFile(int index, String vOutputMapStackFile) throws IndexOutOfBoundsException {
        _outputMapStackFileList.add(index, vOutputMapStackFile);
    }

    public void addOutputNetcdfFile(String vOutputNetcdfFile) throws IndexOutOfBoundsException {
        _outputNetcdfFileList.add(vOutputNetcdfFile);
    }

    public void addOutputNetcdfFile(int index, String vOutputNetcdfFile) throws IndexOutOfBoundsException {
        _outputNetcdfFileList.add(index, vOutputNetcdfFile);
    }

    public void addOutputStateDescriptionFile(String vOutputStateDescriptionFile) throws IndexOutOfBoundsException {
        _outputStateDescriptionFileList.add(vOutputStateDescriptionFile);
    }

    public void addOutputStateDescriptionFile(int index, String vOutputStateDescriptionFile)
            throws IndexOutOfBoundsException {
        _outputStateDescriptionFileList.add(index, vOutputStateDescriptionFile);
    }

    /**
     * Appends to the output time series list only. The input time series names are a separate list
     * with their own methods.
     */
    public void addOutputTimeSeriesFile(String vOutputTimeSeriesFile) throws IndexOutOfBoundsException {
        _outputTimeSeriesFileList.add(vOutputTimeSeriesFile);
    }

    public void addOutputTimeSeriesFile(int index, String vOutputTimeSeriesFile) throws IndexOutOfBoundsException {
        _outputTimeSeriesFileList.add(index, vOutputTimeSeriesFile);
    }

    /**
     * Empties only this list. The other fourteen lists and all single-valued fields keep their
     * contents, and the count for this list becomes 0.
     */
    public void clearInputLocationAttributeCsvFile() {
        _inputLocationAttributeCsvFileList.clear();
    }

    public void clearInputLongitudinalProfilesFile() {
        _inputLongitudinalProfilesFileList.clear();
    }

    public void clearInputMapStackFile() {
        _inputMapStackFileList.clear();
    }

    public void clearInputNetcdfFile() {
        _inputNetcdfFileList.clear();
    }

    public void clearInputParameterFile() {
        _inputParameterFileList.clear();
    }

    public void clearInputPiTablesFile() {
        _inputPiTablesFileList.clear();
    }

    public void clearInputRatingCurveFile() {
        _inputRatingCurveFileList.clear();
    }

    public void clearInputStateDescriptionFile() {
        _inputStateDescriptionFileList.clear();
    }

    /**
     * Leaves the same list object in place, now empty, so later appends go into it.
     */
    public void clearInputTimeSeriesFile() {
        _inputTimeSeriesFileList.clear();
    }

    public void clearOutputCsvModuleRunTableFile() {
        _outputCsvModuleRunTableFileList.clear();
    }

    public void clearOutputLongitudinalProfilesFile() {
        _outputLongitudinalProfilesFileList.clear();
    }

    public void clearOutputMapStackFile() {
        _outputMapStackFileList.clear();
    }

    public void clearOutputNetcdfFile() {
        _outputNetcdfFileList.clear();
    }

    public void clearOutputStateDescriptionFile() {
        _outputStateDescriptionFileList.clear();
    }

    public void clearOutputTimeSeriesFile() {
        _outputTimeSeriesFileList.clear();
    }

    /**
     * The enumeration reads the list through its live iterator, not through a copy. After that, an
     * add, insert, remove or clear on the list makes the ArrayList iterator throw
     * ConcurrentModificationException when the next element is fetched.
     */
    public Enumeration enumerateInputLocationAttributeCsvFile() {
        // A new IteratorEnumeration is built on each call. Every enumeration therefore starts at
        // the first element, whatever earlier enumerations have read.
        return new IteratorEnumeration(_inputLocationAttributeCsvFileList.iterator());
    }

    public Enumeration enumerateInputLongitudinalProfilesFile() {
        return new IteratorEnumeration(_inputLongitudinalProfilesFileList.iterator());
    }

    public Enumeration enumerateInputMapStackFile() {
        return new IteratorEnumeration(_inputMapStackFileList.iterator());
    }

    public Enumeration enumerateInputNetcdfFile() {
        return new IteratorEnumeration(_inputNetcdfFileList.iterator());
    }

    public Enumeration enumerateInputParameterFile() {
        return new IteratorEnumeration(_inputParameterFileList.iterator());
    }

    public Enumeration enumerateInputPiTablesFile() {
        return new IteratorEnumeration(_inputPiTablesFileList.iterator());
    }

    public Enumeration enumerateInputRatingCurveFile() {
        return new IteratorEnumeration(_inputRatingCurveFileList.iterator());
    }

    public Enumeration enumerateInputStateDescriptionFile() {
        return new IteratorEnumeration(_inputStateDescriptionFileList.iterator());
    }

    public Enumeration enumerateInputTimeSeriesFile() {
        return new IteratorEnumeration(_inputTimeSeriesFileList.iterator());
    }

    public Enumeration enumerateOutputCsvModuleRunTableFile() {
        return new IteratorEnumeration(_outputCsvModuleRunTableFileList.iterator());
    }

    public Enumeration enumerateOutputLongitudinalProfilesFile() {
        return new IteratorEnumeration(_outputLongitudinalProfilesFileList.iterator());
    }

    public Enumeration enumerateOutputMapStackFile() {
        return new IteratorEnumeration(_outputMapStackFileList.iterator());
    }

    public Enumeration enumerateOutputNetcdfFile() {
        return new IteratorEnumeration(_outputNetcdfFileList.iterator());
    }

    public Enumeration enumerateOutputStateDescriptionFile() {
        return new IteratorEnumeration(_outputStateDescriptionFileList.iterator());
    }

    /**
     * For a snapshot that later changes to the list cannot disturb, use the array getter, which
     * copies the elements.
     */
    public Enumeration enumerateOutputTimeSeriesFile() {
        return new IteratorEnumeration(_outputTimeSeriesFileList.iterator());
    }

    /**
     * Returns the stored reference rather than a copy. Changing the returned object therefore
     * changes this run's end date-time, and the result is null until it has been set or
     * unmarshalled.
     */
    public DateTimeComplexType getEndDateTime() {
        return _endDateTime;
    }

    /**
     * Returns the element at that position without removing it. The cast to String succeeds
     * because every adder and setter here stores String values, and a stored null comes back as
     * null.
     */
    public String getInputLocationAttributeCsvFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputLocationAttributeCsvFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _inputLocationAttributeCsvFileList.get(index);
    }

    /**
     * Builds a new array of exactly the list's size and copies each element in order. Callers can
     * change the array without affecting the list, and an empty list yields a zero-length array
     * rather than null.
     */
    public String[] getInputLocationAttributeCsvFile() {
        int size = _inputLocationAttributeCsvFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _inputLocationAttributeCsvFileList.get(index);
        }
        return mArray;
    }

    /**
     * Reads the live size, so it changes at once after any add, remove or clear. Use it as the
     * loop limit when walking the list with the indexed getter.
     */
    public int getInputLocationAttributeCsvFileCount() {
        return _inputLocationAttributeCsvFileList.size();
    }

    public String getInputLongitudinalProfilesFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputLongitudinalProfilesFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _inputLongitudinalProfilesFileList.get(index);
    }

    public String[] getInputLongitudinalProfilesFile() {
        int size = _inputLongitudinalProfilesFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _inputLongitudinalProfilesFileList.get(index);
        }
        return mArray;
    }

    public int getInputLongitudinalProfilesFileCount() {
        return _inputLongitudinalProfilesFileList.size();
    }

    public String getInputMapStackFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputMapStackFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _inputMapStackFileList.get(index);
    }

    public String[] getInputMapStackFile() {
        int size = _inputMapStackFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _inputMapStackFileList.get(index);
        }
        return mArray;
    }

    public int getInputMapStackFileCount() {
        return _inputMapStackFileList.size();
    }

    public String getInputNetcdfFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputNetcdfFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _inputNetcdfFileList.get(index);
    }

    public String[] getInputNetcdfFile() {
        int size = _inputNetcdfFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _inputNetcdfFileList.get(index);
        }
        return mArray;
    }

    public int getInputNetcdfFileCount() {
        return _inputNetcdfFileList.size();
    }

    public String getInputParameterFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputParameterFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _inputParameterFileList.get(index);
    }

    /**
     * Each call allocates and fills a new array. Calling it inside a loop condition therefore
     * copies the whole list on every pass, while the count method gives the size without copying.
     */
    public String[] getInputParameterFile() {
        int size = _inputParameterFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _inputParameterFileList.get(index);
        }
        return mArray;
    }

    public int getInputParameterFileCount() {
        return _inputParameterFileList.size();
    }

    public String getInputPiTablesFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputPiTablesFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _inputPiTablesFileList.get(index);
    }

    public String[] getInputPiTablesFile() {
        int size = _inputPiTablesFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _inputPiTablesFileList.get(index);
        }
        return mArray;
    }

    public int getInputPiTablesFileCount() {
        return _inputPiTablesFileList.size();
    }

    public String getInputRatingCurveFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputRatingCurveFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _inputRatingCurveFileList.get(index);
    }

    public String[] getInputRatingCurveFile() {
        int size = _inputRatingCurveFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _inputRatingCurveFileList.get(index);
        }
        return mArray;
    }

    public int getInputRatingCurveFileCount() {
        return _inputRatingCurveFileList.size();
    }

    public String getInputStateDescriptionFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputStateDescriptionFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _inputStateDescriptionFileList.get(index);
    }

    public String[] getInputStateDescriptionFile() {
        int size = _inputStateDescriptionFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _inputStateDescriptionFileList.get(index);
        }
        return mArray;
    }

    public int getInputStateDescriptionFileCount() {
        return _inputStateDescriptionFileList.size();
    }

    public String getInputTimeSeriesFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputTimeSeriesFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _inputTimeSeriesFileList.get(index);
    }

    public String[] getInputTimeSeriesFile() {
        int size = _inputTimeSeriesFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _inputTimeSeriesFileList.get(index);
        }
        return mArray;
    }

    public int getInputTimeSeriesFileCount() {
        return _inputTimeSeriesFileList.size();
    }

    /**
     * Returns the stored last observation date-time reference, or null if it has never been set.
     */
    public DateTimeComplexType getLastObservationDateTime() {
        return _lastObservationDateTime;
    }

    /**
     * Returns the log level object as it was stored. No default level is filled in when none was
     * set, so the result can be null.
     */
    public LogLevelString getLogLevel() {
        return _logLevel;
    }

    public String getOutputCsvModuleRunTableFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _outputCsvModuleRunTableFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _outputCsvModuleRunTableFileList.get(index);
    }

    public String[] getOutputCsvModuleRunTableFile() {
        int size = _outputCsvModuleRunTableFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _outputCsvModuleRunTableFileList.get(index);
        }
        return mArray;
    }

    public int getOutputCsvModuleRunTableFileCount() {
        return _outputCsvModuleRunTableFileList.size();
    }

    /**
     * Returns the single diagnostic file name, or null. Unlike the list getters, it has no index
     * or array form.
     */
    public String getOutputDiagnosticFile() {
        return _outputDiagnosticFile;
    }

    public String getOutputLongitudinalProfilesFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _outputLongitudinalProfilesFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _outputLongitudinalProfilesFileList.get(index);
    }

    public String[] getOutputLongitudinalProfilesFile() {
        int size = _outputLongitudinalProfilesFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _outputLongitudinalProfilesFileList.get(index);
        }
        return mArray;
    }

    public int getOutputLongitudinalProfilesFileCount() {
        return _outputLongitudinalProfilesFileList.size();
    }

    public String getOutputMapStackFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _outputMapStackFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _outputMapStackFileList.get(index);
    }

    public String[] getOutputMapStackFile() {
        int size = _outputMapStackFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _outputMapStackFileList.get(index);
        }
        return mArray;
    }

    public int getOutputMapStackFileCount() {
        return _outputMapStackFileList.size();
    }

    public String getOutputNetcdfFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _outputNetcdfFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _outputNetcdfFileList.get(index);
    }

    public String[] getOutputNetcdfFile() {
        int size = _outputNetcdfFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _outputNetcdfFileList.get(index);
        }
        return mArray;
    }

    public int getOutputNetcdfFileCount() {
        return _outputNetcdfFileList.size();
    }

    public String getOutputStateDescriptionFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _outputStateDescriptionFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _outputStateDescriptionFileList.get(index);
    }

    public String[] getOutputStateDescriptionFile() {
        int size = _outputStateDescriptionFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _outputStateDescriptionFileList.get(index);
        }
        return mArray;
    }

    public int getOutputStateDescriptionFileCount() {
        return _outputStateDescriptionFileList.size();
    }

    public String getOutputTimeSeriesFile(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _outputTimeSeriesFileList.size())
            throw new IndexOutOfBoundsException();
        return (String) _outputTimeSeriesFileList.get(index);
    }

    public String[] getOutputTimeSeriesFile() {
        int size = _outputTimeSeriesFileList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _outputTimeSeriesFileList.get(index);
        }
        return mArray;
    }

    public int getOutputTimeSeriesFileCount() {
        return _outputTimeSeriesFileList.size();
    }

    /**
     * Returns the shared properties reference, so edits made through it appear in the next marshal
     * of this object.
     */
    public PropertiesComplexType getProperties() {
        return _properties;
    }

    public DateTimeComplexType getStartDateTime() {
        return _startDateTime;
    }

    public DateTimeComplexType getTime0() {
        return _time0;
    }

    /**
     * Returns whatever TimeZoneChoice was last set or unmarshalled, or null.
     */
    public TimeZoneChoice getTimeZoneChoice() {
        return _timeZoneChoice;
    }

    public VersionString getVersion() {
        return _version;
    }

    /**
     * Returns the work directory string exactly as stored. It is not resolved against any path
     * here.
     */
    public String getWorkDir() {
        return _workDir;
    }

    /**
     * Runs the full validate and turns a ValidationException into false. It returns true only when
     * validation completes, and any other exception thrown during validation still propagates to
     * the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Castor's static Marshaller writes this object and its nested values as XML text to the given
     * Writer. The method is declared to throw MarshalException for writing failures and
     * ValidationException for content problems.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Produces the same XML as SAX events sent to the ContentHandler instead of text, so the
     * output can feed another SAX consumer directly.
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * ArrayList.remove(Object) deletes only the first element equal to the argument by equals. It
     * returns false and leaves the list unchanged when no element matches. The String parameter
     * type makes Java pick the remove(Object) overload rather than remove(int).
     */
    public boolean removeInputLocationAttributeCsvFile(String vInputLocationAttributeCsvFile) {
        boolean removed = _inputLocationAttributeCsvFileList.remove(vInputLocationAttributeCsvFile);
        return removed;
    }

    public boolean removeInputLongitudinalProfilesFile(String vInputLongitudinalProfilesFile) {
        boolean removed = _inputLongitudinalProfilesFileList.remove(vInputLongitudinalProfilesFile);
        return removed;
    }

    public boolean removeInputMapStackFile(String vInputMapStackFile) {
        boolean removed = _inputMapStackFileList.remove(vInputMapStackFile);
        return removed;
    }

    public boolean removeInputNetcdfFile(String vInputNetcdfFile) {
        boolean removed = _inputNetcdfFileList.remove(vInputNetcdfFile);
        return removed;
    }

    public boolean removeInputParameterFile(String vInputParameterFile) {
        boolean removed = _inputParameterFileList.remove(vInputParameterFile);
        return removed;
    }

    public boolean removeInputPiTablesFile(String vInputPiTablesFile) {
        boolean removed = _inputPiTablesFileList.remove(vInputPiTablesFile);
        return removed;
    }

    public boolean removeInputRatingCurveFile(String vInputRatingCurveFile) {
        boolean removed = _inputRatingCurveFileList.remove(vInputRatingCurveFile);
        return removed;
    }

    public boolean removeInputStateDescriptionFile(String vInputStateDescriptionFile) {
        boolean removed = _inputStateDescriptionFileList.remove(vInputStateDescriptionFile);
        return removed;
    }

    /**
     * For example, with [a, b, a], removing a leaves [b, a] and returns true. A second call leaves
     * [b], and a third call returns false.
     */
    public boolean removeInputTimeSeriesFile(String vInputTimeSeriesFile) {
        boolean removed = _inputTimeSeriesFileList.remove(vInputTimeSeriesFile);
        return removed;
    }

    public boolean removeOutputCsvModuleRunTableFile(String vOutputCsvModuleRunTableFile) {
        boolean removed = _outputCsvModuleRunTableFileList.remove(vOutputCsvModuleRunTableFile);
        return removed;
    }

    public boolean removeOutputLongitudinalProfilesFile(String vOutputLongitudinalProfilesFile) {
        boolean removed = _outputLongitudinalProfilesFileList.remove(vOutputLongitudinalProfilesFile);
        return removed;
    }

    public boolean removeOutputMapStackFile(String vOutputMapStackFile) {
        boolean removed = _outputMapStackFileList.remove(vOutputMapStackFile);
        return removed;
    }

    public boolean removeOutputNetcdfFile(String vOutputNetcdfFile) {
        boolean removed = _outputNetcdfFileList.remove(vOutputNetcdfFile);
        return removed;
    }

    public boolean removeOutputStateDescriptionFile(String vOutputStateDescriptionFile) {
        boolean removed = _outputStateDescriptionFileList.remove(vOutputStateDescriptionFile);
        return removed;
    }

    /**
     * Removes one output time series name by value. To remove by position, read the name with the
     * indexed getter first and pass it here.
     */
    public boolean removeOutputTimeSeriesFile(String vOutputTimeSeriesFile) {
        boolean removed = _outputTimeSeriesFileList.remove(vOutputTimeSeriesFile);
        return removed;
    }

    /**
     * Stores the reference as given. Passing null clears the end date-time, which then reads back
     * as null.
     */
    public void setEndDateTime(DateTimeComplexType endDateTime) {
        _endDateTime = endDateTime;
    }

    /**
     * ArrayList.set replaces the element at that position in place, so the count stays the same.
     * To make the list longer, use an add overload instead.
     */
    public void setInputLocationAttributeCsvFile(int index, String vInputLocationAttributeCsvFile)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputLocationAttributeCsvFileList.size())
            throw new IndexOutOfBoundsException();
        _inputLocationAttributeCsvFileList.set(index, vInputLocationAttributeCsvFile);
    }

    /**
     * Clears the list first and then copies the array into it. The list ends with exactly the
     * array's contents, and later changes to the array do not reach the list. A null array throws
     * NullPointerException at its length, after the list has already been emptied.
     */
    public void setInputLocationAttributeCsvFile(String[] inputLocationAttributeCsvFileArray) {
        _inputLocationAttributeCsvFileList.clear();
        // Appends in array order, so the list matches the array element for element, duplicates
        // and null entries included.
        for (int i = 0; i < inputLocationAttributeCsvFileArray.length; i++) {
            _inputLocationAttributeCsvFileList.add(inputLocationAttributeCsvFileArray[i]);
        }
    }

    public void setInputLongitudinalProfilesFile(int index, String vInputLongitudinalProfilesFile)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputLongitudinalProfilesFileList.size())
            throw new IndexOutOfBoundsException();
        _inputLongitudinalProfilesFileList.set(index, vInputLongitudinalProfilesFile);
    }

    public void setInputLongitudinalProfilesFile(String[] inputLongitudinalProfilesFileArray) {
        _inputLongitudinalProfilesFileList.clear();
        for (int i = 0; i < inputLongitudinalProfilesFileArray.length; i++) {
            _inputLongitudinalProfilesFileList.add(inputLongitudinalProfilesFileArray[i]);
        }
    }

    public void setInputMapStackFile(int index, String vInputMapStackFile) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputMapStackFileList.size())
            throw new IndexOutOfBoundsException();
        _inputMapStackFileList.set(index, vInputMapStackFile);
    }

    public void setInputMapStackFile(String[] inputMapStackFileArray) {
        _inputMapStackFileList.clear();
        for (int i = 0; i < inputMapStackFileArray.length; i++) {
            _inputMapStackFileList.add(inputMapStackFileArray[i]);
        }
    }

    public void setInputNetcdfFile(int index, String vInputNetcdfFile) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputNetcdfFileList.size())
            throw new IndexOutOfBoundsException();
        _inputNetcdfFileList.set(index, vInputNetcdfFile);
    }

    public void setInputNetcdfFile(String[] inputNetcdfFileArray) {
        _inputNetcdfFileList.clear();
        for (int i = 0; i < inputNetcdfFileArray.length; i++) {
            _inputNetcdfFileList.add(inputNetcdfFileArray[i]);
        }
    }

    public void setInputParameterFile(int index, String vInputParameterFile) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputParameterFileList.size())
            throw new IndexOutOfBoundsException();
        _inputParameterFileList.set(index, vInputParameterFile);
    }

    /**
     * A zero-length array leaves the parameter file list empty, with the same effect as
     * clearInputParameterFile.
     */
    public void setInputParameterFile(String[] inputParameterFileArray) {
        _inputParameterFileList.clear();
        for (int i = 0; i < inputParameterFileArray.length; i++) {
            _inputParameterFileList.add(inputParameterFileArray[i]);
        }
    }

    public void setInputPiTablesFile(int index, String vInputPiTablesFile) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputPiTablesFileList.size())
            throw new IndexOutOfBoundsException();
        _inputPiTablesFileList.set(index, vInputPiTablesFile);
    }

    public void setInputPiTablesFile(String[] inputPiTablesFileArray) {
        _inputPiTablesFileList.clear();
        for (int i = 0; i < inputPiTablesFileArray.length; i++) {
            _inputPiTablesFileList.add(inputPiTablesFileArray[i]);
        }
    }

    public void setInputRatingCurveFile(int index, String vInputRatingCurveFile) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputRatingCurveFileList.size())
            throw new IndexOutOfBoundsException();
        _inputRatingCurveFileList.set(index, vInputRatingCurveFile);
    }

    public void setInputRatingCurveFile(String[] inputRatingCurveFileArray) {
        _inputRatingCurveFileList.clear();
        for (int i = 0; i < inputRatingCurveFileArray.length; i++) {
            _inputRatingCurveFileList.add(inputRatingCurveFileArray[i]);
        }
    }

    public void setInputStateDescriptionFile(int index, String vInputStateDescriptionFile)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputStateDescriptionFileList.size())
            throw new IndexOutOfBoundsException();
        _inputStateDescriptionFileList.set(index, vInputStateDescriptionFile);
    }

    public void setInputStateDescriptionFile(String[] inputStateDescriptionFileArray) {
        _inputStateDescriptionFileList.clear();
        for (int i = 0; i < inputStateDescriptionFileArray.length; i++) {
            _inputStateDescriptionFileList.add(inputStateDescriptionFileArray[i]);
        }
    }

    public void setInputTimeSeriesFile(int index, String vInputTimeSeriesFile) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputTimeSeriesFileList.size())
            throw new IndexOutOfBoundsException();
        _inputTimeSeriesFileList.set(index, vInputTimeSeriesFile);
    }

    /**
     * Whatever the list held before, even more entries than the new array, is discarded by the
     * clear, so no old names survive past the new length.
     */
    public void setInputTimeSeriesFile(String[] inputTimeSeriesFileArray) {
        _inputTimeSeriesFileList.clear();
        for (int i = 0; i < inputTimeSeriesFileArray.length; i++) {
            _inputTimeSeriesFileList.add(inputTimeSeriesFileArray[i]);
        }
    }

    /**
     * Like the other date-time setters, this one keeps the passed object itself, not a copy.
     */
    public void setLastObservationDateTime(DateTimeComplexType lastObservationDateTime) {
        _lastObservationDateTime = lastObservationDateTime;
    }

    public void setLogLevel(LogLevelString logLevel) {
        _logLevel = logLevel;
    }

    public void setOutputCsvModuleRunTableFile(int index, String vOutputCsvModuleRunTableFile)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _outputCsvModuleRunTableFileList.size())
            throw new IndexOutOfBoundsException();
        _outputCsvModuleRunTableFileList.set(index, vOutputCsvModuleRunTableFile);
    }

    public void setOutputCsvModuleRunTableFile(String[] outputCsvModuleRunTableFileArray) {
        _outputCsvModuleRunTableFileList.clear();
        for (int i = 0; i < outputCsvModuleRunTableFileArray.length; i++) {
            _outputCsvModuleRunTableFileList.add(outputCsvModuleRunTableFileArray[i]);
        }
    }

    /**
     * Replaces the one diagnostic file name. Null removes it.
     */
    public void setOutputDiagnosticFile(String outputDiagnosticFile) {
        _outputDiagnosticFile = outputDiagnosticFile;
    }

    public void setOutputLongitudinalProfilesFile(int index, String vOutputLongitudinalProfilesFile)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _outputLongitudinalProfilesFileList.size())
            throw new IndexOutOfBoundsException();
        _outputLongitudinalProfilesFileList.set(index, vOutputLongitudinalProfilesFile);
    }

    public void setOutputLongitudinalProfilesFile(String[] outputLongitudinalProfilesFileArray) {
        _outputLongitudinalProfilesFileList.clear();
        for (int i = 0; i < outputLongitudinalProfilesFileArray.length; i++) {
            _outputLongitudinalProfilesFileList.add(outputLongitudinalProfilesFileArray[i]);
        }
    }

    public void setOutputMapStackFile(int index, String vOutputMapStackFile) throws IndexOutOfBoundsException {
        if (index < 0 || index > _outputMapStackFileList.size())
            throw new IndexOutOfBoundsException();
        _outputMapStackFileList.set(index, vOutputMapStackFile);
    }

    public void setOutputMapStackFile(String[] outputMapStackFileArray) {
        _outputMapStackFileList.clear();
        for (int i = 0; i < outputMapStackFileArray.length; i++) {
            _outputMapStackFileList.add(outputMapStackFileArray[i]);
        }
    }

    public void setOutputNetcdfFile(int index, String vOutputNetcdfFile) throws IndexOutOfBoundsException {
        if (index < 0 || index > _outputNetcdfFileList.size())
            throw new IndexOutOfBoundsException();
        _outputNetcdfFileList.set(index, vOutputNetcdfFile);
    }

    public void setOutputNetcdfFile(String[] outputNetcdfFileArray) {
        _outputNetcdfFileList.clear();
        for (int i = 0; i < outputNetcdfFileArray.length; i++) {
            _outputNetcdfFileList.add(outputNetcdfFileArray[i]);
        }
    }

    public void setOutputStateDescriptionFile(int index, String vOutputStateDescriptionFile)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _outputStateDescriptionFileList.size())
            throw new IndexOutOfBoundsException();
        _outputStateDescriptionFileList.set(index, vOutputStateDescriptionFile);
    }

    public void setOutputStateDescriptionFile(String[] outputStateDescriptionFileArray) {
        _outputStateDescriptionFileList.clear();
        for (int i = 0; i < outputStateDescriptionFileArray.length; i++) {
            _outputStateDescriptionFileList.add(outputStateDescriptionFileArray[i]);
        }
    }

    /**
     * Replaces one output time series name in place. Names before and after it keep their
     * positions.
     */
    public void setOutputTimeSeriesFile(int index, String vOutputTimeSeriesFile) throws IndexOutOfBoundsException {
        if (index < 0 || index > _outputTimeSeriesFileList.size())
            throw new IndexOutOfBoundsException();
        _outputTimeSeriesFileList.set(index, vOutputTimeSeriesFile);
    }

    /**
     * Replacing the output time series names this way leaves every input list untouched.
     */
    public void setOutputTimeSeriesFile(String[] outputTimeSeriesFileArray) {
        _outputTimeSeriesFileList.clear();
        for (int i = 0; i < outputTimeSeriesFileArray.length; i++) {
            _outputTimeSeriesFileList.add(outputTimeSeriesFileArray[i]);
        }
    }

    /**
     * Keeps the caller's properties object itself, so later changes the caller makes to it show up
     * in this run as well.
     */
    public void setProperties(PropertiesComplexType properties) {
        _properties = properties;
    }

    public void setStartDateTime(DateTimeComplexType startDateTime) {
        _startDateTime = startDateTime;
    }

    public void setTime0(DateTimeComplexType time0) {
        _time0 = time0;
    }

    /**
     * Assigns the time zone choice. Passing null clears it.
     */
    public void setTimeZoneChoice(TimeZoneChoice timeZoneChoice) {
        _timeZoneChoice = timeZoneChoice;
    }

    public void setVersion(VersionString version) {
        _version = version;
    }

    /**
     * Stores the directory name as a plain string. It is not checked against the file system here.
     */
    public void setWorkDir(String workDir) {
        _workDir = workDir;
    }

    /**
     * Static factory that has Castor's Unmarshaller read XML from the Reader and build a filled-in
     * instance of this class. It is declared to throw MarshalException for unreadable or unmatched
     * input and ValidationException for content that fails validation.
     */
    public static RunComplexType unmarshalRunComplexType(Reader reader) throws MarshalException, ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object. Passing
        // RunComplexType.class tells Castor which class to create.
        return (RunComplexType) Unmarshaller.unmarshal(RunComplexType.class, reader);
    }

    /**
     * Throws ValidationException when the object breaks the rules Castor holds for this class, and
     * returns normally otherwise. isValid relies on exactly this throwing behaviour.
     */
    public void validate() throws ValidationException {
        // A new Validator is created on each call, so nothing is kept between validations of the
        // same object.
        Validator validator = new Validator();
        validator.validate(this);
    }
}

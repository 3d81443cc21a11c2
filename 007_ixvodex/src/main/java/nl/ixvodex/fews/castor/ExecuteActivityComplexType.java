package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Bean for an execute activity. The two boolean options each carry a separate has-flag, because a
 * primitive boolean cannot tell "not given" apart from false.
 */
public class ExecuteActivityComplexType implements Serializable {

    private String _description;
    private CommandComplexType _command;
    private ArgumentsComplexType _arguments;
    private EnvironmentVariablesComplexType _environmentVariables;
    private ConsoleComplexType _console;
    private java.util.ArrayList _logFileList;
    private String _timeOut;
    private ExecuteActivityComplexTypeChoice _executeActivityComplexTypeChoice;
    private ExecuteActivityComplexTypeChoice2 _executeActivityComplexTypeChoice2;
    /**
     * This defaults to false. Read hasExecuteOnPreviousError to know whether the value was
     * actually set.
     */
    private boolean _executeOnPreviousError = false;
    private boolean _has_executeOnPreviousError;
    /**
     * This defaults to false. Read hasIgnoreExitCode to know whether the value was actually set.
     */
    private boolean _ignoreExitCode = false;
    private boolean _has_ignoreExitCode;

    // -----------------------------------------------------------/
    // ----- Constructors ----------------------------------------/
    // -----------------------------------------------------------/

    public ExecuteActivityComplexType()
    {
        super();
        // Only the log file list is created here. All other object fields start null.
        _logFileList = new java.util.ArrayList<>();
    }

    // -----------------------------------------------------------/
    // ----- Methods ---------------------------------------------/
    // -----------------------------------------------------------/

    /**
     *
     *
     * @param vLogFile
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLogFile(final LogFileComplexType vLogFile)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end of the list. Null and duplicates are accepted.
        _logFileList.add(vLogFile);
    } //-- void addLogFile(nl.ixvodex.fews.castor.LogFileComplexType)

    /**
     *
     *
     * @param index
     * @param vLogFile
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLogFile(final int index, final LogFileComplexType vLogFile)
        throws java.lang.IndexOutOfBoundsException
    {
        // An index from 0 to size is accepted, where size appends. Any other index makes ArrayList
        // throw IndexOutOfBoundsException.
        _logFileList.add(index, vLogFile);
    } //-- void addLogFile(int, nl.ixvodex.fews.castor.LogFileComplexType)

    /**
     * Method clearLogFile
     *
     */
    public void clearLogFile()
    {
        _logFileList.clear();
    } //-- void clearLogFile()

    /**
     * Method deleteExecuteOnPreviousError
     *
     */
    public void deleteExecuteOnPreviousError()
    {
        // This clears only the flag. The stored value is kept, so getExecuteOnPreviousError still
        // returns the last value set, which is why hasExecuteOnPreviousError should be checked
        // first.
        this._has_executeOnPreviousError= false;
    } //-- void deleteExecuteOnPreviousError()

    /**
     * Method deleteIgnoreExitCode
     *
     */
    public void deleteIgnoreExitCode()
    {
        // This clears only the flag. getIgnoreExitCode still returns the last value set, so check
        // hasIgnoreExitCode first.
        this._has_ignoreExitCode= false;
    } //-- void deleteIgnoreExitCode()

    /**
     * Method enumerateLogFile
     *
     *
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateLogFile()
    {
        // This wraps a live iterator. Changes to the list during enumeration make the next step
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_logFileList.iterator());
    } //-- java.util.Enumeration enumerateLogFile()

    /**
     * Returns the value of field 'arguments'.
     *
     * @return the value of field 'Arguments'.
     */
    public ArgumentsComplexType getArguments()
    {
        return this._arguments;
    } //-- ArgumentsComplexType getArguments()

    /**
     * Returns the value of field 'command'.
     *
     * @return the value of field 'Command'.
     */
    public CommandComplexType getCommand()
    {
        return this._command;
    } //-- CommandComplexType getCommand()

    /**
     * Returns the value of field 'console'.
     *
     * @return the value of field 'Console'.
     */
    public ConsoleComplexType getConsole()
    {
        return this._console;
    } //-- ConsoleComplexType getConsole()

    /**
     * Returns the value of field 'description'.
     *
     * @return the value of field 'Description'.
     */
    public String getDescription()
    {
        return this._description;
    } //-- String getDescription()

    /**
     * Returns the value of field 'environmentVariables'.
     *
     * @return the value of field 'EnvironmentVariables'.
     */
    public EnvironmentVariablesComplexType getEnvironmentVariables()
    {
        return this._environmentVariables;
    } //-- EnvironmentVariablesComplexType getEnvironmentVariables()

    /**
     * Returns the value of field 'executeActivityComplexTypeChoice'.
     *
     * @return the value of field 'ExecuteActivityComplexTypeChoice'
     */
    public ExecuteActivityComplexTypeChoice getExecuteActivityComplexTypeChoice()
    {
        // This is null until it is set or unmarshalled.
        return this._executeActivityComplexTypeChoice;
    } //-- ExecuteActivityComplexTypeChoice getExecuteActivityComplexTypeChoice()

    /**
     * Returns the value of field 'executeActivityComplexTypeChoice2'.
     *
     * @return the value of field 'ExecuteActivityComplexTypeChoice2'
     */
    public ExecuteActivityComplexTypeChoice2 getExecuteActivityComplexTypeChoice2()
    {
        // This is null until it is set or unmarshalled.
        return this._executeActivityComplexTypeChoice2;
    } //-- ExecuteActivityComplexTypeChoice2 getExecuteActivityComplexTypeChoice2()

    /**
     * Returns the value of field 'executeOnPreviousError'.
     *
     * @return the value of field 'ExecuteOnPreviousError'.
     */
    public boolean getExecuteOnPreviousError()
    {
        // Returns false both when the value was set to false and when it was never set.
        // hasExecuteOnPreviousError tells the two cases apart.
        return this._executeOnPreviousError;
    } //-- boolean getExecuteOnPreviousError()

    /**
     * Returns the value of field 'ignoreExitCode'.
     *
     * @return the value of field 'IgnoreExitCode'.
     */
    public boolean getIgnoreExitCode()
    {
        // Returns false both when the value was set to false and when it was never set.
        // hasIgnoreExitCode tells the two cases apart.
        return this._ignoreExitCode;
    } //-- boolean getIgnoreExitCode()

    /**
     * Method getLogFile
     *
     *
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.LogFileComplexType at the given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public LogFileComplexType getLogFile(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _logFileList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (LogFileComplexType) _logFileList.get(index);
    } //-- nl.ixvodex.fews.castor.LogFileComplexType getLogFile(int)

    /**
     * Method getLogFile
     *
     *
     * @return this collection as an Array
     */
    public LogFileComplexType[] getLogFile()
    {
        // Each call builds a new array, and an empty list gives a zero-length array. The array is
        // separate from the list but shares the elements.
        int size = _logFileList.size();
        LogFileComplexType[] mArray = new LogFileComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (LogFileComplexType) _logFileList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.LogFileComplexType[] getLogFile()

    /**
     * Method getLogFileCount
     *
     *
     * @return the size of this collection
     */
    public int getLogFileCount()
    {
        return _logFileList.size();
    } //-- int getLogFileCount()

    /**
     * Returns the value of field 'timeOut'.
     *
     * @return the value of field 'TimeOut'.
     */
    public String getTimeOut()
    {
        // The value is kept as text. Nothing in this class parses or checks it.
        return this._timeOut;
    } //-- String getTimeOut()

    /**
     * Method hasExecuteOnPreviousError
     *
     *
     * @return true if ExecuteOnPreviousError has been set
     */
    public boolean hasExecuteOnPreviousError()
    {
        // This becomes true only through setExecuteOnPreviousError and false only through
        // deleteExecuteOnPreviousError.
        return this._has_executeOnPreviousError;
    } //-- boolean hasExecuteOnPreviousError()

    /**
     * Method hasIgnoreExitCode
     *
     *
     * @return true if IgnoreExitCode has been set
     */
    public boolean hasIgnoreExitCode()
    {
        // This becomes true only through setIgnoreExitCode and false only through
        // deleteIgnoreExitCode.
        return this._has_ignoreExitCode;
    } //-- boolean hasIgnoreExitCode()

    /**
     * Method isValid
     *
     *
     * @return true if this object passes validation
     */
    public boolean isValid()
    {
        // Any ValidationException becomes false and its reason is lost. Call validate directly to
        // see the failing rule.
        try {
            this.validate();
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
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)

    /**
     * Method marshal
     *
	 * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    /**
     * Method removeLogFile
     *
     *
     * @param vLogFile
     * @return true if the object was removed from the collection.
     */
    public boolean removeLogFile(final LogFileComplexType vLogFile)
    {
        // Only the first element equal to the argument is removed. The rest of the list is
        // unchanged.
        boolean removed = _logFileList.remove(vLogFile);
        return removed;
    } //-- boolean removeLogFile(nl.ixvodex.fews.castor.LogFileComplexType)

    /**
     * Sets the value of field 'arguments'.
     *
     * @param arguments the value of field 'arguments'.
     */
    public void setArguments(final ArgumentsComplexType arguments)
    {
        this._arguments = arguments;
    } //-- void setArguments(ArgumentsComplexType)

    /**
     * Sets the value of field 'command'.
     *
     * @param command the value of field 'command'.
     */
    public void setCommand(final CommandComplexType command)
    {
        this._command = command;
    } //-- void setCommand(CommandComplexType)

    /**
     * Sets the value of field 'console'.
     *
     * @param console the value of field 'console'.
     */
    public void setConsole(final ConsoleComplexType console)
    {
        this._console = console;
    } //-- void setConsole(ConsoleComplexType)

    /**
     * Sets the value of field 'description'.
     *
     * @param description the value of field 'description'.
     */
    public void setDescription(final String description)
    {
        this._description = description;
    } //-- void setDescription(String)

    /**
     * Sets the value of field 'environmentVariables'.
     *
     * @param environmentVariables the value of field
     * 'environmentVariables'.
     */
    public void setEnvironmentVariables(final EnvironmentVariablesComplexType environmentVariables)
    {
        this._environmentVariables = environmentVariables;
    } //-- void setEnvironmentVariables(EnvironmentVariablesComplexType)

    /**
     * Sets the value of field 'executeActivityComplexTypeChoice'.
     *
     * @param executeActivityComplexTypeChoice the value of field
     * 'executeActivityComplexTypeChoice'.
     */
    public void setExecuteActivityComplexTypeChoice(final ExecuteActivityComplexTypeChoice executeActivityComplexTypeChoice)
    {
        this._executeActivityComplexTypeChoice = executeActivityComplexTypeChoice;
    } //-- void setExecuteActivityComplexTypeChoice(ExecuteActivityComplexTypeChoice)

    /**
     * Sets the value of field 'executeActivityComplexTypeChoice2'.
     *
     * @param executeActivityComplexTypeChoice2 the value of field
     * 'executeActivityComplexTypeChoice2'.
     */
    public void setExecuteActivityComplexTypeChoice2(final ExecuteActivityComplexTypeChoice2 executeActivityComplexTypeChoice2)
    {
        this._executeActivityComplexTypeChoice2 = executeActivityComplexTypeChoice2;
    } //-- void setExecuteActivityComplexTypeChoice2(ExecuteActivityComplexTypeChoice2)

    /**
     * Sets the value of field 'executeOnPreviousError'.
     *
     * @param executeOnPreviousError the value of field
     * 'executeOnPreviousError'.
     */
    public void setExecuteOnPreviousError(final boolean executeOnPreviousError)
    {
        // The value and the flag are set together. This is the only path that makes
        // hasExecuteOnPreviousError true.
        this._executeOnPreviousError = executeOnPreviousError;
        this._has_executeOnPreviousError = true;
    } //-- void setExecuteOnPreviousError(boolean)

    /**
     * Sets the value of field 'ignoreExitCode'.
     *
     * @param ignoreExitCode the value of field 'ignoreExitCode'.
     */
    public void setIgnoreExitCode(final boolean ignoreExitCode)
    {
        // The value and the flag are set together. This is the only path that makes
        // hasIgnoreExitCode true.
        this._ignoreExitCode = ignoreExitCode;
        this._has_ignoreExitCode = true;
    } //-- void setIgnoreExitCode(boolean)

    /**
     *
     *
     * @param index
     * @param vLogFile
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLogFile(final int index, final LogFileComplexType vLogFile)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _logFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element at index and never appends.
        _logFileList.set(index, vLogFile);
    } //-- void setLogFile(int, nl.ixvodex.fews.castor.LogFileComplexType)

    /**
     *
     *
     * @param logFileArray
     */
    public void setLogFile(final LogFileComplexType[] logFileArray)
    {
        //-- copy array
        _logFileList.clear();

        // The list was cleared above before the array is read. A null array therefore leaves the
        // list empty and then throws NullPointerException. Passing the result of getLogFile() is
        // fine because that array is a copy.
        for (int i = 0; i < logFileArray.length; i++) {
            _logFileList.add(logFileArray[i]);
        }
    } //-- void setLogFile(nl.ixvodex.fews.castor.LogFileComplexType[])

    /**
     * Sets the value of field 'timeOut'.
     *
     * @param timeOut the value of field 'timeOut'.
     */
    public void setTimeOut(final String timeOut)
    {
        // There is no format check. Any string, including null, is stored.
        this._timeOut = timeOut;
    } //-- void setTimeOut(String)

    /**
     * Method unmarshalExecuteActivityComplexType
     *
     *
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ExecuteActivityComplexType
     */
    public static ExecuteActivityComplexType unmarshalExecuteActivityComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // This is declared to throw ValidationException when the input breaks the rules of this
        // type.
        return (ExecuteActivityComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ExecuteActivityComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ExecuteActivityComplexType unmarshalExecuteActivityComplexType(java.io.Reader)

    /**
     * Method validate
     *
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is made on each call. It checks the object against the class
        // descriptor Castor resolves for this type.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

}

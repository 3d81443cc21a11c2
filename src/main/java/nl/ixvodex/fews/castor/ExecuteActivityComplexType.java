/*
 * Holds one executeActivity entry: description, command, arguments, environment variables,
 * console, a list of log files, a time-out string, two choice holders and three optional
 * primitives. Object fields stay null until their setter runs. Each of the three primitives
 * (executeOnPreviousError, activityDurationWeight, ignoreExitCode) pairs a value with a _has_ flag
 * that only its setter raises and only its delete method lowers. The log file list is a raw
 * ArrayList created in the constructor, so the typed accessors cast on the way out. marshal, the
 * static unmarshal method and validate pass the object to Castor's Marshaller, Unmarshaller and
 * Validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class ExecuteActivityComplexType implements java.io.Serializable {
  /**
   * This is the value getExecuteOnPreviousError returns until a setter runs; meanwhile the
   * presence flag below stays false.
   */
  private boolean _executeOnPreviousError = false;

  private boolean _has_executeOnPreviousError;

  private java.lang.String _description;

  private nl.ixvodex.fews.castor.CommandComplexType _command;

  private nl.ixvodex.fews.castor.ArgumentsComplexType _arguments;

  private nl.ixvodex.fews.castor.EnvironmentVariablesComplexType _environmentVariables;

  private nl.ixvodex.fews.castor.ConsoleComplexType _console;

  /**
   * Created in the constructor, so for any constructed object the list is never null and
   * getLogFileCount starts at 0.
   */
  private java.util.ArrayList _logFileList;

  /**
   * Java's default of 0.0 applies until the weight is set; hasActivityDurationWeight is the only
   * way to tell an unset weight from an explicit 0.0.
   */
  private double _activityDurationWeight;

  private boolean _has_activityDurationWeight;

  /**
   * Stored as raw text; this class neither parses nor checks it.
   */
  private java.lang.String _timeOut;

  /**
   * Both choice holders are plain references, set and read independently, with no link to each
   * other or to the other fields.
   */
  private nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice _executeActivityComplexTypeChoice;

  private nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice2 _executeActivityComplexTypeChoice2;

  private boolean _ignoreExitCode = false;

  private boolean _has_ignoreExitCode;


  public ExecuteActivityComplexType() {
    super();
    _logFileList = new java.util.ArrayList();
  }

  public void addLogFile(LogFileComplexType vLogFile) throws IndexOutOfBoundsException {
    _logFileList.add(vLogFile);
  }

  /**
   * Inserts and shifts later log files right; an index equal to the size appends, while a negative
   * index or one above the size makes ArrayList throw IndexOutOfBoundsException.
   */
  public void addLogFile(int index, LogFileComplexType vLogFile) throws IndexOutOfBoundsException {
    _logFileList.add(index, vLogFile);
  }

  public void clearLogFile() {
    _logFileList.clear();
  }

  /**
   * Each delete method lowers only its presence flag; the stored value stays and its getter still
   * returns it.
   */
  public void deleteActivityDurationWeight() {
    this._has_activityDurationWeight= false;
  }

  public void deleteExecuteOnPreviousError() {
    this._has_executeOnPreviousError= false;
  }

  public void deleteIgnoreExitCode() {
    this._has_ignoreExitCode= false;
  }

  /**
   * ArrayList iterators are fail-fast, so changing the log file list while this enumeration is in
   * use throws ConcurrentModificationException on the next step.
   */
  public java.util.Enumeration enumerateLogFile() {
    return new IteratorEnumeration(_logFileList.iterator());
  }

  public double getActivityDurationWeight() {
    return this._activityDurationWeight;
  }

  public ArgumentsComplexType getArguments() {
    return this._arguments;
  }

  public CommandComplexType getCommand() {
    return this._command;
  }

  /**
   * @return the console
   */
  public ConsoleComplexType getConsole() {
    return _console;
  }

  /**
   * @return the description
   */
  public java.lang.String getDescription() {
    return this._description;
  }

  public EnvironmentVariablesComplexType getEnvironmentVariables() {
    return this._environmentVariables;
  }

  public nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice getExecuteActivityComplexTypeChoice() {
    return this._executeActivityComplexTypeChoice;
  }

  public nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice2 getExecuteActivityComplexTypeChoice2() {
    return this._executeActivityComplexTypeChoice2;
  }

  public boolean getExecuteOnPreviousError() {
    return this._executeOnPreviousError;
  }

  public boolean getIgnoreExitCode() {
    return this._ignoreExitCode;
  }

  /**
   * Negative indexes fail here; an index at or beyond the size ends in IndexOutOfBoundsException
   * from this check or from ArrayList.get.
   */
  public LogFileComplexType getLogFile(int index) throws IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > _logFileList.size()) {
      throw new IndexOutOfBoundsException();
    }
    
    return (LogFileComplexType) _logFileList.get(index);
  }

  /**
   * Returns a new array on each call, so replacing its slots does not change the list, though the
   * LogFileComplexType objects are shared. Example: with two log files added, the array has length
   * 2 in insertion order.
   */
  public LogFileComplexType[] getLogFile() {
    int size = _logFileList.size();
    LogFileComplexType[] mArray = new LogFileComplexType[size];
    for (int index = 0; index < size; index++) {
      mArray[index] = (LogFileComplexType) _logFileList.get(index);
    }
    
    return mArray;
  }

  public int getLogFileCount() {
    return _logFileList.size();
  }

  public java.lang.String getTimeOut() {
    return this._timeOut;
  }

  public boolean hasActivityDurationWeight() {
    return this._has_activityDurationWeight;
  }

  /**
   * Returns whether field 'executeOnPreviousError' has been set.
   * @return true if field 'executeOnPreviousError' has been set.
   */
  public boolean hasExecuteOnPreviousError() {
    return this._has_executeOnPreviousError;
  }

  public boolean hasIgnoreExitCode() {
    return this._has_ignoreExitCode;
  }

  /**
   * Runs the full validate() and turns any ValidationException into false, discarding its message.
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

  public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    Marshaller.marshal(this, out);
  }

  public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    Marshaller.marshal(this, handler);
  }

  /**
   * Removes the first log file equal to the argument. It returns false and changes nothing when
   * there is no match.
   */
  public boolean removeLogFile(LogFileComplexType vLogFile) {
    boolean removed = _logFileList.remove(vLogFile);
    return removed;
  }

  /**
   * Sets the value of field 'activityDurationWeight'.
   * @param activityDurationWeight the value of field
   * 'activityDurationWeight'.
   */
  public void setActivityDurationWeight(double activityDurationWeight) {
    this._activityDurationWeight = activityDurationWeight;
    this._has_activityDurationWeight = true;
  }

  public void setArguments(ArgumentsComplexType arguments) {
    this._arguments = arguments;
  }

  public void setCommand(CommandComplexType command) {
    this._command = command;
  }

  /**
   * @param console the console to set
   */
  public void setConsole(ConsoleComplexType console) {
    _console = console;
  }

  /**
   * Sets the value of field 'description'.
   * @param description the value of field 'description'.
   */
  public void setDescription(java.lang.String description) {
    this._description = description;
  }

  public void setEnvironmentVariables(EnvironmentVariablesComplexType environmentVariables) {
    this._environmentVariables = environmentVariables;
  }

  public void setExecuteActivityComplexTypeChoice(nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice executeActivityComplexTypeChoice) {
    this._executeActivityComplexTypeChoice = executeActivityComplexTypeChoice;
  }

  public void setExecuteActivityComplexTypeChoice2(nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice2 executeActivityComplexTypeChoice2) {
    this._executeActivityComplexTypeChoice2 = executeActivityComplexTypeChoice2;
  }

  /**
   * Sets the value of field 'executeOnPreviousError'.
   * @param executeOnPreviousError the value of field
   * 'executeOnPreviousError'.
   */
  public void setExecuteOnPreviousError(boolean executeOnPreviousError) {
    this._executeOnPreviousError = executeOnPreviousError;
    this._has_executeOnPreviousError = true;
  }

  /**
   * Storing the value also raises the presence flag, so hasIgnoreExitCode reports true even when
   * false is passed.
   */
  public void setIgnoreExitCode(boolean ignoreExitCode) {
    this._ignoreExitCode = ignoreExitCode;
    this._has_ignoreExitCode = true;
  }

  /**
   * Replaces an existing slot without shifting; any index outside 0 to size-1 ends in
   * IndexOutOfBoundsException, from this check or from ArrayList.set.
   */
  public void setLogFile(int index, LogFileComplexType vLogFile) throws IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > _logFileList.size()) {
      throw new IndexOutOfBoundsException();
    }
    _logFileList.set(index, vLogFile);
  }

  /**
   * Replaces the whole list. It is cleared before copying, so a null array throws
   * NullPointerException after the previous log files are already gone.
   */
  public void setLogFile(LogFileComplexType[] logFileArray) {
    // copy array
    _logFileList.clear();
    for (int i = 0; i < logFileArray.length; i++) {
        _logFileList.add(logFileArray[i]);
    }
  }

  public void setTimeOut(java.lang.String timeOut) {
    this._timeOut = timeOut;
  }

  /**
   * Castor creates the instance from the reader; the cast holds because this class is passed as
   * the target type.
   */
  public static ExecuteActivityComplexType unmarshalExecuteActivityComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    return (ExecuteActivityComplexType) Unmarshaller.unmarshal(ExecuteActivityComplexType.class, reader);
  }

  /**
   * A fresh Castor Validator checks this object on each call and reports any failure as a
   * ValidationException.
   */
  public void validate() throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}

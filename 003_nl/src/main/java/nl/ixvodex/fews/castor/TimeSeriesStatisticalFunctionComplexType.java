/*
 * Holds one statistical-function setting as a Castor-bound bean: an enum-typed function, scalar
 * text fields, an optional historical-periods block and seven ordered lists of child values, all
 * read and written through add, set, get, remove, clear and enumerate accessors. The lists are raw
 * ArrayLists, but only the typed add and set methods fill them, so the getters' casts match what
 * went in. Castor maps the object to and from XML: marshal writes it out, the static unmarshal
 * method builds a new one from a Reader, and validate or isValid check it. The ignoreMissings flag
 * is a primitive paired with a second flag that records whether it was ever set.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType;
import nl.ixvodex.fews.castor.types.StatisticalFunctionEnumStringType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class TimeSeriesStatisticalFunctionComplexType implements Serializable
{
  /**
   * Enum wrapper chosen from StatisticalFunctionEnumStringType; null until setFunction is called.
   */
  private StatisticalFunctionEnumStringType function;
  /**
   * A primitive boolean cannot be null, so this false default alone cannot tell "set to false"
   * from "never set"; ignoreMissingsSet carries that difference.
   */
  private boolean ignoreMissings = false;
  /**
   * True only after setIgnoreMissings and false again after deleteIgnoreMissings;
   * hasIgnoreMissings exposes it.
   */
  private boolean ignoreMissingsSet;
  private String label;
  /**
   * Each list starts empty rather than null, so counts, array getters and enumerations work on a
   * new object without any setup.
   */
  private ArrayList movingAccumulationTimeSpanList = new ArrayList();
  private ArrayList timeStepList = new ArrayList();
  private ArrayList samplesList = new ArrayList();
  private ArrayList observedParameterIdList = new ArrayList();
  private ArrayList simulatedParameterIdList = new ArrayList();
  private ChartLineStyleEnumStringType lineStyle;
  private String dateFormat;
  /**
   * A single optional child object, unlike the list-backed values; it stays null until set.
   */
  private nl.ixvodex.fews.castor.HistoricalPeriodsComplexType historicalPeriods;
  private ArrayList seasonList = new ArrayList();
  private String areaFunction;
  private String parameterId;
  private ArrayList allowedInputParameterIdList = new ArrayList();

  /**
   * Appends to the end, so getAllowedInputParameterId(count - 1) returns the value just added;
   * duplicates and nulls are kept.
   */
  public void addAllowedInputParameterId(String vAllowedInputParameterId) throws IndexOutOfBoundsException
  {
    allowedInputParameterIdList.add(vAllowedInputParameterId);
  }

  /**
   * ArrayList.add inserts and shifts later entries up by one. For example, adding "X" at index 0
   * to ["A","B"] gives ["X","A","B"]; an index above the current size throws
   * IndexOutOfBoundsException.
   */
  public void addAllowedInputParameterId(int index, String vAllowedInputParameterId) throws IndexOutOfBoundsException
  {
    allowedInputParameterIdList.add(index, vAllowedInputParameterId);
  }

  /**
   * The element is stored by reference, so later changes to the passed TimeSpanComplexType show up
   * in this object too.
   */
  public void addMovingAccumulationTimeSpan(nl.ixvodex.fews.castor.TimeSpanComplexType vMovingAccumulationTimeSpan) throws IndexOutOfBoundsException
  {
    movingAccumulationTimeSpanList.add(vMovingAccumulationTimeSpan);
  }

  public void addMovingAccumulationTimeSpan(int index, nl.ixvodex.fews.castor.TimeSpanComplexType vMovingAccumulationTimeSpan) throws IndexOutOfBoundsException
  {
    movingAccumulationTimeSpanList.add(index, vMovingAccumulationTimeSpan);
  }

  public void addObservedParameterId(String vObservedParameterId) throws IndexOutOfBoundsException
  {
    observedParameterIdList.add(vObservedParameterId);
  }

  public void addObservedParameterId(int index, String vObservedParameterId) throws IndexOutOfBoundsException
  {
    observedParameterIdList.add(index, vObservedParameterId);
  }

  /**
   * Like the other add methods, this only stores the value; nothing checks it against the XML
   * schema until validate is called.
   */
  public void addSamples(SampleSpanComplexType vSamples) throws IndexOutOfBoundsException
  {
    samplesList.add(vSamples);
  }

  public void addSamples(int index, SampleSpanComplexType vSamples) throws IndexOutOfBoundsException
  {
    samplesList.add(index, vSamples);
  }

  public void addSeason(ColoredSeasonComplexType vSeason) throws IndexOutOfBoundsException
  {
    seasonList.add(vSeason);
  }

  public void addSeason(int index, ColoredSeasonComplexType vSeason) throws IndexOutOfBoundsException
  {
    seasonList.add(index, vSeason);
  }

  public void addSimulatedParameterId(String vSimulatedParameterId) throws IndexOutOfBoundsException
  {
    simulatedParameterIdList.add(vSimulatedParameterId);
  }

  public void addSimulatedParameterId(int index, String vSimulatedParameterId) throws IndexOutOfBoundsException
  {
    simulatedParameterIdList.add(index, vSimulatedParameterId);
  }

  public void addTimeStep(TimeStepComplexType vTimeStep) throws IndexOutOfBoundsException
  {
    timeStepList.add(vTimeStep);
  }

  public void addTimeStep(int index, TimeStepComplexType vTimeStep) throws IndexOutOfBoundsException
  {
    timeStepList.add(index, vTimeStep);
  }

  /**
   * Empties the list but keeps the list object, so enumerations taken earlier refer to the same,
   * now empty, list.
   */
  public void clearAllowedInputParameterId()
  {
    allowedInputParameterIdList.clear();
  }

  public void clearMovingAccumulationTimeSpan()
  {
    movingAccumulationTimeSpanList.clear();
  }

  public void clearObservedParameterId()
  {
    observedParameterIdList.clear();
  }

  public void clearSamples()
  {
    samplesList.clear();
  }

  public void clearSeason()
  {
    seasonList.clear();
  }

  public void clearSimulatedParameterId()
  {
    simulatedParameterIdList.clear();
  }

  public void clearTimeStep()
  {
    timeStepList.clear();
  }

  /**
   * Only clears the "was set" flag; the stored boolean keeps its last value, so getIgnoreMissings
   * keeps returning it.
   */
  public void deleteIgnoreMissings()
  {
    this.ignoreMissingsSet = false;
  }

  /**
   * Wraps a live iterator over the list instead of a copy, so adding or removing entries while the
   * Enumeration is in use makes ArrayList's fail-fast iterator throw
   * ConcurrentModificationException.
   */
  public Enumeration enumerateAllowedInputParameterId()
  {
    return new IteratorEnumeration(allowedInputParameterIdList.iterator());
  }

  public Enumeration enumerateMovingAccumulationTimeSpan()
  {
    return new IteratorEnumeration(movingAccumulationTimeSpanList.iterator());
  }

  public Enumeration enumerateObservedParameterId()
  {
    return new IteratorEnumeration(observedParameterIdList.iterator());
  }

  public Enumeration enumerateSamples()
  {
    return new IteratorEnumeration(samplesList.iterator());
  }

  public Enumeration enumerateSeason()
  {
    return new IteratorEnumeration(seasonList.iterator());
  }

  public Enumeration enumerateSimulatedParameterId()
  {
    return new IteratorEnumeration(simulatedParameterIdList.iterator());
  }

  public Enumeration enumerateTimeStep()
  {
    return new IteratorEnumeration(timeStepList.iterator());
  }

  /**
   * The cast cannot fail for values added through this class, because both add and set methods
   * accept only String.
   */
  public String getAllowedInputParameterId(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > allowedInputParameterIdList.size())
    {
      throw new IndexOutOfBoundsException();
    }

    return (String) allowedInputParameterIdList.get(index);
  }

  /**
   * Copies the entries into a new array on each call, so resizing or reordering the array does not
   * change the list; the element objects themselves are shared.
   */
  public String[] getAllowedInputParameterId()
  {
    int size = allowedInputParameterIdList.size();
    String[] mArray = new String[size];

    for (int index = 0; index < size; index++)
    {
      mArray[index] = ((String) allowedInputParameterIdList.get(index));
    }

    return mArray;
  }

  /**
   * Same as the length of the array getter, without building the array.
   */
  public int getAllowedInputParameterIdCount()
  {
    return allowedInputParameterIdList.size();
  }

  public String getAreaFunction()
  {
    return this.areaFunction;
  }

  public String getDateFormat()
  {
    return this.dateFormat;
  }

  public StatisticalFunctionEnumStringType getFunction()
  {
    return this.function;
  }

  public nl.ixvodex.fews.castor.HistoricalPeriodsComplexType getHistoricalPeriods()
  {
    return this.historicalPeriods;
  }

  /**
   * Returns the stored value whether or not it was ever set; call hasIgnoreMissings first to tell
   * an explicit false from the default.
   */
  public boolean getIgnoreMissings()
  {
    return this.ignoreMissings;
  }

  public String getLabel()
  {
    return this.label;
  }

  public ChartLineStyleEnumStringType getLineStyle()
  {
    return this.lineStyle;
  }

  /**
   * Returns the stored reference, so changes made to the returned TimeSpanComplexType change this
   * object's entry too.
   */
  public nl.ixvodex.fews.castor.TimeSpanComplexType getMovingAccumulationTimeSpan(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > movingAccumulationTimeSpanList.size())
    {
      throw new IndexOutOfBoundsException();
    }

    return (nl.ixvodex.fews.castor.TimeSpanComplexType) movingAccumulationTimeSpanList.get(index);
  }

  /**
   * Builds the typed array by casting each element; an empty list gives a zero-length array, never
   * null.
   */
  public nl.ixvodex.fews.castor.TimeSpanComplexType[] getMovingAccumulationTimeSpan()
  {
    int size = movingAccumulationTimeSpanList.size();
    nl.ixvodex.fews.castor.TimeSpanComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSpanComplexType[size];

    for (int index = 0; index < size; index++)
    {
      mArray[index] = ((nl.ixvodex.fews.castor.TimeSpanComplexType) movingAccumulationTimeSpanList.get(index));
    }

    return mArray;
  }

  public int getMovingAccumulationTimeSpanCount()
  {
    return movingAccumulationTimeSpanList.size();
  }

  public String getObservedParameterId(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > observedParameterIdList.size())
    {
      throw new IndexOutOfBoundsException();
    }

    return (String) observedParameterIdList.get(index);
  }

  public String[] getObservedParameterId()
  {
    int size = observedParameterIdList.size();
    String[] mArray = new String[size];

    for (int index = 0; index < size; index++)
    {
      mArray[index] = ((String) observedParameterIdList.get(index));
    }

    return mArray;
  }

  public int getObservedParameterIdCount()
  {
    return observedParameterIdList.size();
  }

  /**
   * Plain String field with no format check here; an empty or null value passes until validate
   * applies Castor's rules.
   */
  public String getParameterId()
  {
    return this.parameterId;
  }

  public SampleSpanComplexType getSamples(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > samplesList.size())
    {
      throw new IndexOutOfBoundsException();
    }

    return (SampleSpanComplexType) samplesList.get(index);
  }

  public SampleSpanComplexType[] getSamples()
  {
    int size = samplesList.size();
    SampleSpanComplexType[] mArray = new SampleSpanComplexType[size];

    for (int index = 0; index < size; index++)
    {
      mArray[index] = ((SampleSpanComplexType) samplesList.get(index));
    }

    return mArray;
  }

  public int getSamplesCount()
  {
    return samplesList.size();
  }

  public ColoredSeasonComplexType getSeason(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > seasonList.size())
    {
      throw new IndexOutOfBoundsException();
    }

    return (ColoredSeasonComplexType) seasonList.get(index);
  }

  public ColoredSeasonComplexType[] getSeason()
  {
    int size = seasonList.size();
    ColoredSeasonComplexType[] mArray = new ColoredSeasonComplexType[size];

    for (int index = 0; index < size; index++)
    {
      mArray[index] = ((ColoredSeasonComplexType) seasonList.get(index));
    }

    return mArray;
  }

  public int getSeasonCount()
  {
    return seasonList.size();
  }

  public String getSimulatedParameterId(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > simulatedParameterIdList.size())
    {
      throw new IndexOutOfBoundsException();
    }

    return (String) simulatedParameterIdList.get(index);
  }

  public String[] getSimulatedParameterId()
  {
    int size = simulatedParameterIdList.size();
    String[] mArray = new String[size];

    for (int index = 0; index < size; index++)
    {
      mArray[index] = ((String) simulatedParameterIdList.get(index));
    }

    return mArray;
  }

  public int getSimulatedParameterIdCount()
  {
    return simulatedParameterIdList.size();
  }

  public TimeStepComplexType getTimeStep(int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > timeStepList.size())
    {
      throw new IndexOutOfBoundsException();
    }

    return (TimeStepComplexType) timeStepList.get(index);
  }

  public TimeStepComplexType[] getTimeStep()
  {
    int size = timeStepList.size();
    TimeStepComplexType[] mArray = new TimeStepComplexType[size];

    for (int index = 0; index < size; index++)
    {
      mArray[index] = ((TimeStepComplexType) timeStepList.get(index));
    }

    return mArray;
  }

  public int getTimeStepCount()
  {
    return timeStepList.size();
  }

  /**
   * Lets callers and the marshaller tell whether ignoreMissings holds a real value; for example
   * after setIgnoreMissings(false) this is true and getIgnoreMissings is false.
   */
  public boolean hasIgnoreMissings()
  {
    return this.ignoreMissingsSet;
  }

  /**
   * Turns validate's exception into a boolean, so the reason for a failure is lost; call validate
   * directly to see it.
   */
  public boolean isValid()
  {
    try
    {
      validate();
    }
    catch (ValidationException vex)
    {
      return false;
    }

    return true;
  }

  /**
   * Castor's static Marshaller writes this object as XML to the Writer, and it can throw
   * ValidationException if the content breaks the mapped rules.
   */
  public void marshal(Writer out)
      throws MarshalException,
             ValidationException
  {
    Marshaller.marshal(this, out);
  }

  /**
   * Same as the Writer form, but sends the XML as SAX events to the given ContentHandler instead
   * of as text.
   */
  public void marshal(ContentHandler handler)
      throws IOException,
             MarshalException,
             ValidationException
  {
    Marshaller.marshal(this, handler);
  }

  /**
   * ArrayList.remove(Object) compares with equals and drops only the first match; the result is
   * false when nothing matched, and the list is left as it was.
   */
  public boolean removeAllowedInputParameterId(String vAllowedInputParameterId)
  {
    boolean removed = allowedInputParameterIdList.remove(vAllowedInputParameterId);
    return removed;
  }

  /**
   * Matching uses TimeSpanComplexType's equals, which falls back to identity unless that class
   * overrides it.
   */
  public boolean removeMovingAccumulationTimeSpan(nl.ixvodex.fews.castor.TimeSpanComplexType vMovingAccumulationTimeSpan)
  {
    boolean removed = movingAccumulationTimeSpanList.remove(vMovingAccumulationTimeSpan);
    return removed;
  }

  public boolean removeObservedParameterId(String vObservedParameterId)
  {
    boolean removed = observedParameterIdList.remove(vObservedParameterId);
    return removed;
  }

  public boolean removeSamples(SampleSpanComplexType vSamples)
  {
    boolean removed = samplesList.remove(vSamples);
    return removed;
  }

  public boolean removeSeason(ColoredSeasonComplexType vSeason)
  {
    boolean removed = seasonList.remove(vSeason);
    return removed;
  }

  public boolean removeSimulatedParameterId(String vSimulatedParameterId)
  {
    boolean removed = simulatedParameterIdList.remove(vSimulatedParameterId);
    return removed;
  }

  public boolean removeTimeStep(TimeStepComplexType vTimeStep)
  {
    boolean removed = timeStepList.remove(vTimeStep);
    return removed;
  }

  /**
   * Replaces an existing entry in place, so the list size stays the same; use the add methods to
   * grow the list.
   */
  public void setAllowedInputParameterId(int index, String vAllowedInputParameterId) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > allowedInputParameterIdList.size())
    {
      throw new IndexOutOfBoundsException();
    }
    allowedInputParameterIdList.set(index, vAllowedInputParameterId);
  }

  /**
   * Replaces the whole list with the array's contents in order; a null array throws
   * NullPointerException after the list has already been cleared.
   */
  public void setAllowedInputParameterId(String[] vAllowedInputParameterIdArray)
  {
    // Clearing first makes this a full replace, so entries from before are not kept after the new
    // ones.
    allowedInputParameterIdList.clear();

    for (int i = 0; i < vAllowedInputParameterIdArray.length; i++)
    {
      allowedInputParameterIdList.add(vAllowedInputParameterIdArray[i]);
    }
  }

  /**
   * Stored as given with no check; compare the enum-typed function field, which limits its values
   * through its type.
   */
  public void setAreaFunction(String areaFunction)
  {
    this.areaFunction = areaFunction;
  }

  public void setDateFormat(String dateFormat)
  {
    this.dateFormat = dateFormat;
  }

  public void setFunction(StatisticalFunctionEnumStringType function)
  {
    this.function = function;
  }

  public void setHistoricalPeriods(nl.ixvodex.fews.castor.HistoricalPeriodsComplexType historicalPeriods)
  {
    this.historicalPeriods = historicalPeriods;
  }

  /**
   * Always marks the flag as set, even when the value equals the false default, so
   * hasIgnoreMissings then returns true.
   */
  public void setIgnoreMissings(boolean ignoreMissings)
  {
    this.ignoreMissings = ignoreMissings;
    this.ignoreMissingsSet = true;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public void setLineStyle(ChartLineStyleEnumStringType lineStyle)
  {
    this.lineStyle = lineStyle;
  }

  public void setMovingAccumulationTimeSpan(int index, nl.ixvodex.fews.castor.TimeSpanComplexType vMovingAccumulationTimeSpan) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > movingAccumulationTimeSpanList.size())
    {
      throw new IndexOutOfBoundsException();
    }
    movingAccumulationTimeSpanList.set(index, vMovingAccumulationTimeSpan);
  }

  /**
   * The array's elements are copied by reference into the list; later changes to the array itself
   * do not affect this object.
   */
  public void setMovingAccumulationTimeSpan(nl.ixvodex.fews.castor.TimeSpanComplexType[] vMovingAccumulationTimeSpanArray)
  {
    movingAccumulationTimeSpanList.clear();

    for (int i = 0; i < vMovingAccumulationTimeSpanArray.length; i++)
    {
      movingAccumulationTimeSpanList.add(vMovingAccumulationTimeSpanArray[i]);
    }
  }

  public void setObservedParameterId(int index, String vObservedParameterId) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > observedParameterIdList.size())
    {
      throw new IndexOutOfBoundsException();
    }
    observedParameterIdList.set(index, vObservedParameterId);
  }

  public void setObservedParameterId(String[] vObservedParameterIdArray)
  {
    observedParameterIdList.clear();

    for (int i = 0; i < vObservedParameterIdArray.length; i++)
    {
      observedParameterIdList.add(vObservedParameterIdArray[i]);
    }
  }

  public void setParameterId(String parameterId)
  {
    this.parameterId = parameterId;
  }

  public void setSamples(int index, SampleSpanComplexType vSamples) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > samplesList.size())
    {
      throw new IndexOutOfBoundsException();
    }
    samplesList.set(index, vSamples);
  }

  /**
   * An empty array leaves samplesList empty, the same as calling clearSamples.
   */
  public void setSamples(SampleSpanComplexType[] vSamplesArray)
  {
    samplesList.clear();

    for (int i = 0; i < vSamplesArray.length; i++)
    {
      samplesList.add(vSamplesArray[i]);
    }
  }

  public void setSeason(int index, ColoredSeasonComplexType vSeason) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > seasonList.size())
    {
      throw new IndexOutOfBoundsException();
    }
    seasonList.set(index, vSeason);
  }

  /**
   * Null entries in the array are stored as nulls, and the array getter and enumeration return
   * them as they are.
   */
  public void setSeason(ColoredSeasonComplexType[] vSeasonArray)
  {
    seasonList.clear();

    for (int i = 0; i < vSeasonArray.length; i++)
    {
      seasonList.add(vSeasonArray[i]);
    }
  }

  public void setSimulatedParameterId(int index, String vSimulatedParameterId) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > simulatedParameterIdList.size())
    {
      throw new IndexOutOfBoundsException();
    }
    simulatedParameterIdList.set(index, vSimulatedParameterId);
  }

  public void setSimulatedParameterId(String[] vSimulatedParameterIdArray)
  {
    simulatedParameterIdList.clear();

    for (int i = 0; i < vSimulatedParameterIdArray.length; i++)
    {
      simulatedParameterIdList.add(vSimulatedParameterIdArray[i]);
    }
  }

  public void setTimeStep(int index, TimeStepComplexType vTimeStep) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > timeStepList.size())
    {
      throw new IndexOutOfBoundsException();
    }
    timeStepList.set(index, vTimeStep);
  }

  /**
   * Same clear-then-append replace as the other array setters, keeping the array's order.
   */
  public void setTimeStep(TimeStepComplexType[] vTimeStepArray)
  {
    timeStepList.clear();

    for (int i = 0; i < vTimeStepArray.length; i++)
    {
      timeStepList.add(vTimeStepArray[i]);
    }
  }

  /**
   * Static factory that asks Castor's Unmarshaller to build a new instance of this class from the
   * XML read from the Reader.
   */
  public static nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType unmarshalTimeSeriesStatisticalFunctionComplexType(Reader reader)
      throws MarshalException,
             ValidationException
  {
    // The cast holds because the class passed to the Unmarshaller is this class itself.
    return (nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType.class, reader);
  }

  /**
   * Throws ValidationException at the first broken rule; isValid and the marshal methods depend on
   * this check.
   */
  public void validate()
      throws ValidationException
  {
    // A new Validator is made on each call, so no validation state carries over between calls.
    Validator validator = new Validator();
    validator.validate(this);
  }

}

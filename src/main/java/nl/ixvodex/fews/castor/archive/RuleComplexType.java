/*
 * Holds one rule as a Castor-bound bean: three scalar settings (base path, default action, default
 * lifetime), six single lifetime entries, three ordered lists of time-series lifetimes and one
 * ordered list of event rules. Each list is created once in the constructor and afterwards only
 * changed in place, so the list methods never meet a null list. Callers fill or edit an instance
 * through the add, set, remove and clear methods. They can check it with validate or isValid,
 * write it as XML with marshal, and read it back with the static unmarshalRuleComplexType.
 */
package nl.ixvodex.fews.castor.archive;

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
 * Java serialization writes every field, list contents included, so every object placed in the
 * lists or single-valued fields must also be Serializable for writing to succeed.
 */
public class RuleComplexType implements Serializable
{
	private String _basePath;
	private CalendarTimeSpanComplexType _defaultLifeTime;
	private String _defaultAction;
	/**
	 * Raw lists: the element type is held only by the typed add and set parameters, and readers
	 * cast back on the way out.
	 */
	private ArrayList _lifeTimeSimulatedDataSetsList;
	private ArrayList _lifeTimeObservedDataSetsList;
	private ArrayList _lifeTimeExternalForecastDataSetsList;
	/**
	 * Single-valued lifetime entries stay null until their setter is called; nothing here supplies
	 * a default.
	 */
	private LifeTimeComplexType _lifeTimeMessagesDataSets;
	private LifeTimeComplexType _lifeTimeConfigurationDataSets;
	private LifeTimeComplexType _lifeTimeRatingCurveDataSets;
	private LifeTimeComplexType _lifeTimeProductDataSets;
	private LifeTimeComplexType _lifeTimeSnapShotDataSets;
	private LifeTimeComplexType _lifeTimeLogFilesDataSets;
	private ArrayList _eventRuleList;

	/**
	 * Only the four lists get instances here; the scalar and single lifetime fields start as null.
	 */
	public RuleComplexType()
	{
		super();
		_lifeTimeSimulatedDataSetsList = new ArrayList();
		_lifeTimeObservedDataSetsList = new ArrayList();
		_lifeTimeExternalForecastDataSetsList = new ArrayList();
		_eventRuleList = new ArrayList();
	}

	/**
	 * Appends at the end; ArrayList accepts duplicates and null, so the same rule can appear
	 * twice.
	 */
	public void addEventRule(EventRuleComplexType vEventRule)
			throws IndexOutOfBoundsException
	{
		_eventRuleList.add(vEventRule);
	}

	/**
	 * ArrayList accepts indexes 0 through size, shifting later items right; with two rules, index
	 * 2 appends and index 3 throws.
	 */
	public void addEventRule(int index, EventRuleComplexType vEventRule)
			throws IndexOutOfBoundsException
	{
		_eventRuleList.add(index, vEventRule);
	}

	/**
	 * Same append and insert behaviour as the event-rule pair, applied to the external forecast
	 * list.
	 */
	public void addLifeTimeExternalForecastDataSets(TimeSeriesLifeTimeComplexType vLifeTimeExternalForecastDataSets)
			throws IndexOutOfBoundsException
	{
		_lifeTimeExternalForecastDataSetsList.add(vLifeTimeExternalForecastDataSets);
	}

	public void addLifeTimeExternalForecastDataSets(int index, TimeSeriesLifeTimeComplexType vLifeTimeExternalForecastDataSets)
			throws IndexOutOfBoundsException
	{
		_lifeTimeExternalForecastDataSetsList.add(index, vLifeTimeExternalForecastDataSets);
	}

	/**
	 * Same append and insert behaviour as the event-rule pair, applied to the observed list.
	 */
	public void addLifeTimeObservedDataSets(TimeSeriesLifeTimeComplexType vLifeTimeObservedDataSets)
			throws IndexOutOfBoundsException
	{
		_lifeTimeObservedDataSetsList.add(vLifeTimeObservedDataSets);
	}

	public void addLifeTimeObservedDataSets(int index, TimeSeriesLifeTimeComplexType vLifeTimeObservedDataSets)
			throws IndexOutOfBoundsException
	{
		_lifeTimeObservedDataSetsList.add(index, vLifeTimeObservedDataSets);
	}

	/**
	 * Same append and insert behaviour as the event-rule pair, applied to the simulated list.
	 */
	public void addLifeTimeSimulatedDataSets(TimeSeriesLifeTimeComplexType vLifeTimeSimulatedDataSets)
			throws IndexOutOfBoundsException
	{
		_lifeTimeSimulatedDataSetsList.add(vLifeTimeSimulatedDataSets);
	}

	public void addLifeTimeSimulatedDataSets(int index, TimeSeriesLifeTimeComplexType vLifeTimeSimulatedDataSets)
			throws IndexOutOfBoundsException
	{
		_lifeTimeSimulatedDataSetsList.add(index, vLifeTimeSimulatedDataSets);
	}

	/**
	 * Empties the existing list object rather than replacing it, so the list stays non-null.
	 */
	public void clearEventRule()
	{
		_eventRuleList.clear();
	}

	/**
	 * Each of these three clear methods empties its list in place, like clearEventRule.
	 */
	public void clearLifeTimeExternalForecastDataSets()
	{
		_lifeTimeExternalForecastDataSetsList.clear();
	}

	public void clearLifeTimeObservedDataSets()
	{
		_lifeTimeObservedDataSetsList.clear();
	}

	public void clearLifeTimeSimulatedDataSets()
	{
		_lifeTimeSimulatedDataSetsList.clear();
	}

	/**
	 * Reads from the list's own iterator rather than a copy, so it sees the list as it stands
	 * while the enumeration is walked.
	 */
	public Enumeration enumerateEventRule()
	{
		return new IteratorEnumeration(_eventRuleList.iterator());
	}

	/**
	 * The three time-series enumerations wrap their lists' iterators in the same way.
	 */
	public Enumeration enumerateLifeTimeExternalForecastDataSets()
	{
		return new IteratorEnumeration(_lifeTimeExternalForecastDataSetsList.iterator());
	}

	public Enumeration enumerateLifeTimeObservedDataSets()
	{
		return new IteratorEnumeration(_lifeTimeObservedDataSetsList.iterator());
	}

	public Enumeration enumerateLifeTimeSimulatedDataSets()
	{
		return new IteratorEnumeration(_lifeTimeSimulatedDataSetsList.iterator());
	}

	public String getBasePath()
	{
		return _basePath;
	}

	public String getDefaultAction()
	{
		return _defaultAction;
	}

	public CalendarTimeSpanComplexType getDefaultLifeTime()
	{
		return _defaultLifeTime;
	}

	/**
	 * The cast holds because the add and set methods only accept EventRuleComplexType values.
	 */
	public EventRuleComplexType getEventRule(int index)
			throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _eventRuleList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (EventRuleComplexType) _eventRuleList.get(index);
	}

	/**
	 * Builds a new array on each call, sized to the current count, so an empty list gives a
	 * zero-length array. The elements are the same objects held in the list, so editing an element
	 * changes this rule, but resizing or refilling the array does not.
	 */
	public EventRuleComplexType[] getEventRule()
	{
		int size = _eventRuleList.size();
		EventRuleComplexType[] mArray = new EventRuleComplexType[size];

		for (int index = 0; index < size; index++)
		{
			mArray[index] = (EventRuleComplexType) _eventRuleList.get(index);
		}

		return mArray;
	}

	/**
	 * Use with getEventRule(int) to walk the list by position from 0 to count minus one.
	 */
	public int getEventRuleCount()
	{
		return _eventRuleList.size();
	}

	public LifeTimeComplexType getLifeTimeConfigurationDataSets()
	{
		return _lifeTimeConfigurationDataSets;
	}

	/**
	 * Positional read of the external forecast list, cast from the raw list as for event rules.
	 */
	public TimeSeriesLifeTimeComplexType getLifeTimeExternalForecastDataSets(int index)
			throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _lifeTimeExternalForecastDataSetsList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (TimeSeriesLifeTimeComplexType) _lifeTimeExternalForecastDataSetsList.get(index);
	}

	/**
	 * Fresh array per call holding the list's element references, as in getEventRule().
	 */
	public TimeSeriesLifeTimeComplexType[] getLifeTimeExternalForecastDataSets()
	{
		int size = _lifeTimeExternalForecastDataSetsList.size();
		TimeSeriesLifeTimeComplexType[] mArray = new TimeSeriesLifeTimeComplexType[size];

		for (int index = 0; index < size; index++)
		{
			mArray[index] = (TimeSeriesLifeTimeComplexType) _lifeTimeExternalForecastDataSetsList.get(index);
		}

		return mArray;
	}

	public int getLifeTimeExternalForecastDataSetsCount()
	{
		return _lifeTimeExternalForecastDataSetsList.size();
	}

	public LifeTimeComplexType getLifeTimeLogFilesDataSets()
	{
		return _lifeTimeLogFilesDataSets;
	}

	public LifeTimeComplexType getLifeTimeMessagesDataSets()
	{
		return _lifeTimeMessagesDataSets;
	}

	/**
	 * Positional read of the observed list, cast from the raw list as for event rules.
	 */
	public TimeSeriesLifeTimeComplexType getLifeTimeObservedDataSets(int index)
			throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _lifeTimeObservedDataSetsList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (TimeSeriesLifeTimeComplexType) _lifeTimeObservedDataSetsList.get(index);
	}

	/**
	 * Fresh array per call holding the observed list's element references.
	 */
	public TimeSeriesLifeTimeComplexType[] getLifeTimeObservedDataSets()
	{
		int size = _lifeTimeObservedDataSetsList.size();
		TimeSeriesLifeTimeComplexType[] mArray = new TimeSeriesLifeTimeComplexType[size];

		for (int index = 0; index < size; index++)
		{
			mArray[index] = (TimeSeriesLifeTimeComplexType) _lifeTimeObservedDataSetsList.get(index);
		}

		return mArray;
	}

	public int getLifeTimeObservedDataSetsCount()
	{
		return _lifeTimeObservedDataSetsList.size();
	}

	public LifeTimeComplexType getLifeTimeProductDataSets()
	{
		return _lifeTimeProductDataSets;
	}

	public LifeTimeComplexType getLifeTimeRatingCurveDataSets()
	{
		return _lifeTimeRatingCurveDataSets;
	}

	/**
	 * Positional read of the simulated list, cast from the raw list as for event rules.
	 */
	public TimeSeriesLifeTimeComplexType getLifeTimeSimulatedDataSets(int index)
			throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _lifeTimeSimulatedDataSetsList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (TimeSeriesLifeTimeComplexType) _lifeTimeSimulatedDataSetsList.get(index);
	}

	/**
	 * Fresh array per call holding the simulated list's element references.
	 */
	public TimeSeriesLifeTimeComplexType[] getLifeTimeSimulatedDataSets()
	{
		int size = _lifeTimeSimulatedDataSetsList.size();
		TimeSeriesLifeTimeComplexType[] mArray = new TimeSeriesLifeTimeComplexType[size];

		for (int index = 0; index < size; index++)
		{
			mArray[index] = (TimeSeriesLifeTimeComplexType) _lifeTimeSimulatedDataSetsList.get(index);
		}

		return mArray;
	}

	public int getLifeTimeSimulatedDataSetsCount()
	{
		return _lifeTimeSimulatedDataSetsList.size();
	}

	public LifeTimeComplexType getLifeTimeSnapShotDataSets()
	{
		return _lifeTimeSnapShotDataSets;
	}

	/**
	 * Only ValidationException becomes false; any other exception thrown while validating still
	 * reaches the caller.
	 */
	public boolean isValid()
	{
		try
		{
			validate();
		} catch (ValidationException vex)
		{
			return false;
		}

		return true;
	}

	/**
	 * Castor writes this object as XML to the given writer.
	 */
	public void marshal(Writer out)
			throws MarshalException, ValidationException
	{
		Marshaller.marshal(this, out);
	}

	/**
	 * Same marshalling, but the output goes out as SAX events to the handler instead of as text.
	 */
	public void marshal(ContentHandler handler)
			throws IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	/**
	 * Matches with equals and removes only the first match. For [a, b, a], removing a leaves [b,
	 * a] and returns true; an absent value returns false and leaves the list unchanged.
	 */
	public boolean removeEventRule(EventRuleComplexType vEventRule)
	{
		return _eventRuleList.remove(vEventRule);
	}

	/**
	 * These three remove methods follow removeEventRule: equals matching, first occurrence only,
	 * false when absent.
	 */
	public boolean removeLifeTimeExternalForecastDataSets(TimeSeriesLifeTimeComplexType vLifeTimeExternalForecastDataSets)
	{
		return _lifeTimeExternalForecastDataSetsList.remove(vLifeTimeExternalForecastDataSets);
	}

	public boolean removeLifeTimeObservedDataSets(TimeSeriesLifeTimeComplexType vLifeTimeObservedDataSets)
	{
		return _lifeTimeObservedDataSetsList.remove(vLifeTimeObservedDataSets);
	}

	public boolean removeLifeTimeSimulatedDataSets(TimeSeriesLifeTimeComplexType vLifeTimeSimulatedDataSets)
	{
		return _lifeTimeSimulatedDataSetsList.remove(vLifeTimeSimulatedDataSets);
	}

	public void setBasePath(String basePath)
	{
		_basePath = basePath;
	}

	public void setDefaultAction(String defaultAction)
	{
		_defaultAction = defaultAction;
	}

	public void setDefaultLifeTime(CalendarTimeSpanComplexType defaultLifeTime)
	{
		_defaultLifeTime = defaultLifeTime;
	}

	/**
	 * Replaces the element in place; unlike the add overload it never grows the list.
	 */
	public void setEventRule(int index, EventRuleComplexType vEventRule)
			throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _eventRuleList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		_eventRuleList.set(index, vEventRule);
	}

	/**
	 * Clears first and then copies, so the list keeps none of its old entries and later changes to
	 * the array do not reach it. A null array throws NullPointerException after the clear, leaving
	 * the list empty.
	 */
	public void setEventRule(EventRuleComplexType[] eventRuleArray)
	{
		_eventRuleList.clear();

		for (int i = 0; i < eventRuleArray.length; i++)
		{
			_eventRuleList.add(eventRuleArray[i]);
		}
	}

	public void setLifeTimeConfigurationDataSets(LifeTimeComplexType lifeTimeConfigurationDataSets)
	{
		_lifeTimeConfigurationDataSets = lifeTimeConfigurationDataSets;
	}

	/**
	 * Positional replacement in the external forecast list; never grows the list.
	 */
	public void setLifeTimeExternalForecastDataSets(int index, TimeSeriesLifeTimeComplexType vLifeTimeExternalForecastDataSets)
			throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _lifeTimeExternalForecastDataSetsList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		_lifeTimeExternalForecastDataSetsList.set(index, vLifeTimeExternalForecastDataSets);
	}

	/**
	 * Clear then copy, as in setEventRule(array), including the emptied list when the array is
	 * null.
	 */
	public void setLifeTimeExternalForecastDataSets(TimeSeriesLifeTimeComplexType[] lifeTimeExternalForecastDataSetsArray)
	{
		_lifeTimeExternalForecastDataSetsList.clear();

		for (int i = 0; i < lifeTimeExternalForecastDataSetsArray.length; i++)
		{
			_lifeTimeExternalForecastDataSetsList.add(lifeTimeExternalForecastDataSetsArray[i]);
		}
	}

	public void setLifeTimeLogFilesDataSets(LifeTimeComplexType lifeTimeLogFilesDataSets)
	{
		_lifeTimeLogFilesDataSets = lifeTimeLogFilesDataSets;
	}

	public void setLifeTimeMessagesDataSets(LifeTimeComplexType lifeTimeMessagesDataSets)
	{
		_lifeTimeMessagesDataSets = lifeTimeMessagesDataSets;
	}

	/**
	 * Positional replacement in the observed list; never grows the list.
	 */
	public void setLifeTimeObservedDataSets(int index, TimeSeriesLifeTimeComplexType vLifeTimeObservedDataSets)
			throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _lifeTimeObservedDataSetsList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		_lifeTimeObservedDataSetsList.set(index, vLifeTimeObservedDataSets);
	}

	/**
	 * Clear then copy, as in setEventRule(array).
	 */
	public void setLifeTimeObservedDataSets(TimeSeriesLifeTimeComplexType[] lifeTimeObservedDataSetsArray)
	{
		_lifeTimeObservedDataSetsList.clear();

		for (int i = 0; i < lifeTimeObservedDataSetsArray.length; i++)
		{
			_lifeTimeObservedDataSetsList.add(lifeTimeObservedDataSetsArray[i]);
		}
	}

	public void setLifeTimeProductDataSets(LifeTimeComplexType lifeTimeProductDataSets)
	{
		_lifeTimeProductDataSets = lifeTimeProductDataSets;
	}

	public void setLifeTimeRatingCurveDataSets(LifeTimeComplexType lifeTimeRatingCurveDataSets)
	{
		_lifeTimeRatingCurveDataSets = lifeTimeRatingCurveDataSets;
	}

	/**
	 * Positional replacement in the simulated list; never grows the list.
	 */
	public void setLifeTimeSimulatedDataSets(int index, TimeSeriesLifeTimeComplexType vLifeTimeSimulatedDataSets)
			throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _lifeTimeSimulatedDataSetsList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		_lifeTimeSimulatedDataSetsList.set(index, vLifeTimeSimulatedDataSets);
	}

	/**
	 * Clear then copy, as in setEventRule(array).
	 */
	public void setLifeTimeSimulatedDataSets(TimeSeriesLifeTimeComplexType[] lifeTimeSimulatedDataSetsArray)
	{
		_lifeTimeSimulatedDataSetsList.clear();

		for (int i = 0; i < lifeTimeSimulatedDataSetsArray.length; i++)
		{
			_lifeTimeSimulatedDataSetsList.add(lifeTimeSimulatedDataSetsArray[i]);
		}
	}

	public void setLifeTimeSnapShotDataSets(LifeTimeComplexType lifeTimeSnapShotDataSets)
	{
		_lifeTimeSnapShotDataSets = lifeTimeSnapShotDataSets;
	}

	/**
	 * Static factory. Castor builds a new instance from the XML using this class as the target,
	 * and the result is cast back to RuleComplexType.
	 */
	public static RuleComplexType unmarshalRuleComplexType(Reader reader)
			throws MarshalException, ValidationException
	{
		return (RuleComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.RuleComplexType.class, reader);
	}

	/**
	 * Uses a new Validator on each call, so no validation state lasts between calls. Problems are
	 * reported by throwing ValidationException, which isValid turns into false.
	 */
	public void validate()
			throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}

}

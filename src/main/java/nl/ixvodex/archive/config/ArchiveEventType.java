package nl.ixvodex.archive.config;

import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.castor.archive.EventTypeComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveDataTypeSimpleType;

/**
 * An event type of the archive configuration (EventTypes.xml): its id, name and the data types
 * that events of this type keep.
 */
public class ArchiveEventType
{
	private final String id;
	private final String name;
	private final List<ArchiveDataTypeSimpleType> dataTypes;
	private final boolean historicalEvent;

	ArchiveEventType(EventTypeComplexType castor)
	{
		this.id = castor.getId();
		this.name = castor.getName();
		this.dataTypes = Arrays.asList(castor.getDateType());
		this.historicalEvent = castor.getHistoricalEvent();
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * True when events of this type are exported as historical events.
	 */
	public boolean isHistoricalEvent()
	{
		return historicalEvent;
	}

	public boolean hasDataType(ArchiveDataTypeSimpleType dataType)
	{
		return dataTypes.contains(dataType);
	}

	public boolean hasObservedTimeSeries()
	{
		return hasDataType(ArchiveDataTypeSimpleType.VALUE_0);
	}

	public boolean hasSimulatedTimeSeries()
	{
		return hasDataType(ArchiveDataTypeSimpleType.VALUE_1);
	}

	public boolean hasExternalForecasts()
	{
		return hasDataType(ArchiveDataTypeSimpleType.VALUE_2);
	}

	public boolean hasRatingCurves()
	{
		return hasDataType(ArchiveDataTypeSimpleType.VALUE_3);
	}

	public boolean hasModifiers()
	{
		return hasDataType(ArchiveDataTypeSimpleType.VALUE_4);
	}

	public boolean hasForecasterNotes()
	{
		return hasDataType(ArchiveDataTypeSimpleType.VALUE_5);
	}

	public boolean hasReports()
	{
		return hasDataType(ArchiveDataTypeSimpleType.VALUE_6);
	}

	public boolean hasModuleStates()
	{
		return hasDataType(ArchiveDataTypeSimpleType.VALUE_7);
	}

	/**
	 * True when events of this type keep any data set of a forecast run: simulated time series,
	 * modifiers, reports or module states.
	 */
	public boolean hasForecastData()
	{
		return hasSimulatedTimeSeries() || hasModifiers() || hasReports() || hasModuleStates();
	}

	@Override
	public String toString()
	{
		return id;
	}
}

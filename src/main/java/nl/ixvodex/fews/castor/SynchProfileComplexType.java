/*
 * Holds one synchronisation profile as a Castor-bound bean: scalar settings (id, name,
 * description, activities, autoconnect, customizable, maximum synch period) plus twelve lists of
 * channel filters, one list per kind of synchronised data. Each list has the same set of
 * accessors: append, insert at an index, clear, enumerate, read one entry, copy all entries to an
 * array, count, remove by equality, overwrite one entry, and replace everything from an array. A
 * profile enters either through the no-argument constructor and the setters, or through
 * unmarshalSynchProfileComplexType reading XML. validate and isValid check it with Castor's
 * Validator, and the two marshal methods write it back out as XML. The lists are created once in
 * the constructor and only ever refilled in place, so the accessors never meet a null list.
 */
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
 * This is the main type for the SynchProfile. A profile has an id, a name and
 * a description, and holds a list of channel filters for each kind of
 * synchronised data.
 */
public class SynchProfileComplexType implements Serializable {
	/**
	 * Optional activities block, null until setActivities is called; nothing in this class
	 * supplies a default or checks its contents.
	 */
	private SynchActivitiesComplexType _activities;
	/**
	 * Starts as true, so a profile built through the constructor has autoconnect on until
	 * setAutoconnect(false) is called.
	 */
	private boolean _autoconnect = true;
	/**
	 * Takes Java's default of false until setCustomizable is called.
	 */
	private boolean _customizable;
	/**
	 * Null until set; the span is stored as given, with no range check in this class.
	 */
	private TimeSpanComplexType _maxSynchPeriod;


	/**
	 * Like name and description below, stored and returned exactly as given, with no trimming,
	 * null check or uniqueness check here.
	 */
	private String _id;

	private String _name;

	private String _description;

	/**
	 * Raw ArrayList: the element type is enforced only by the typed add and set methods, and the
	 * getters cast on the way out, so the casts hold only while every insertion goes through those
	 * methods. The same holds for the other eleven lists.
	 */
	private ArrayList _xmlConfigList;

	private ArrayList _coldStatesList;

	private ArrayList _moduleDataSetsList;

	private ArrayList _mapLayersList;

	private ArrayList _iconsList;

	private ArrayList _reportTemplatesList;

	private ArrayList _reportImagesList;

	/**
	 * Holds MaxAgeSynchLevelRequiredChannelFilterComplexType entries rather than the AnyAge filter
	 * type used by the seven lists above.
	 */
	private ArrayList _continuousTimeSeriesList;

	/**
	 * Holds AnyAgeSynchLevelRequiredChannelFilterComplexType entries.
	 */
	private ArrayList _forecastTriggeredTimeSeriesList;

	/**
	 * Warm states and log entries both hold MaxAgeChannelFilterComplexType entries.
	 */
	private ArrayList _warmStatesList;

	private ArrayList _logEntriesList;

	/**
	 * Holds MaxAgeNoSynchLevelChannelFilterComplexType entries, the only list with that element
	 * type.
	 */
	private ArrayList _thresholdEventsList;

	// //////////////////////
	// Constructor
	// //////////////////////

	public SynchProfileComplexType() {
		super();
		// Every list is created here and never reassigned afterwards (the array setters clear and
		// refill the same instance), so a new profile starts with twelve empty lists and no
		// accessor needs a null check on them.
		_xmlConfigList = new ArrayList();
		_coldStatesList = new ArrayList();
		_moduleDataSetsList = new ArrayList();
		_mapLayersList = new ArrayList();
		_iconsList = new ArrayList();
		_reportTemplatesList = new ArrayList();
		_reportImagesList = new ArrayList();
		_continuousTimeSeriesList = new ArrayList();
		_forecastTriggeredTimeSeriesList = new ArrayList();
		_warmStatesList = new ArrayList();
		_logEntriesList = new ArrayList();
		_thresholdEventsList = new ArrayList();
	}

	// ---------------//
	// -- Methods -- //
	// ---------------//

	public void addColdStates(AnyAgeChannelFilterComplexType vColdStates)
			throws IndexOutOfBoundsException {
		// Appends after any existing entries; ArrayList keeps null and duplicate entries, so
		// neither is rejected here.
		_coldStatesList.add(vColdStates);
	}

	/**
	 * Inserts at index and shifts later entries one place to the right. ArrayList.add accepts 0
	 * through size inclusive, so index equal to the count appends and anything outside throws
	 * IndexOutOfBoundsException. Example: with 2 entries, index 0 puts the new filter first, index
	 * 2 appends, index 3 throws.
	 */
	public void addColdStates(int index, AnyAgeChannelFilterComplexType vColdStates)
			throws IndexOutOfBoundsException {
		_coldStatesList.add(index, vColdStates);
	}

	/**
	 * Same append-at-end behaviour as addColdStates, for the continuous time series filters.
	 */
	public void addContinuousTimeSeries(
			MaxAgeSynchLevelRequiredChannelFilterComplexType vContinuousTimeSeries)
			throws IndexOutOfBoundsException {
		_continuousTimeSeriesList.add(vContinuousTimeSeries);
	}

	/**
	 * Same insert-and-shift rule as addColdStates(int, ...): valid indexes run from 0 to the
	 * current count.
	 */
	public void addContinuousTimeSeries(int index,
			MaxAgeSynchLevelRequiredChannelFilterComplexType vContinuousTimeSeries)
			throws IndexOutOfBoundsException {
		_continuousTimeSeriesList.add(index, vContinuousTimeSeries);
	}

	/**
	 * Appends a forecast-triggered filter; null and duplicates are kept.
	 */
	public void addForecastTriggeredTimeSeries(
			AnyAgeSynchLevelRequiredChannelFilterComplexType vForecastTriggeredTimeSeries)
			throws IndexOutOfBoundsException {
		_forecastTriggeredTimeSeriesList.add(vForecastTriggeredTimeSeries);
	}

	public void addForecastTriggeredTimeSeries(int index,
			AnyAgeSynchLevelRequiredChannelFilterComplexType vForecastTriggeredTimeSeries)
			throws IndexOutOfBoundsException {
		_forecastTriggeredTimeSeriesList.add(index, vForecastTriggeredTimeSeries);
	}

	public void addIcons(AnyAgeChannelFilterComplexType vIcons)
			throws IndexOutOfBoundsException {
		_iconsList.add(vIcons);
	}

	public void addIcons(int index, AnyAgeChannelFilterComplexType vIcons)
			throws IndexOutOfBoundsException {
		_iconsList.add(index, vIcons);
	}

	/**
	 * Appends to the log entries list, which shares its element type with the warm states list, so
	 * the compiler cannot catch a filter passed to the wrong one of the two.
	 */
	public void addLogEntries(MaxAgeChannelFilterComplexType vLogEntries)
			throws IndexOutOfBoundsException {
		_logEntriesList.add(vLogEntries);
	}

	public void addLogEntries(int index, MaxAgeChannelFilterComplexType vLogEntries)
			throws IndexOutOfBoundsException {
		_logEntriesList.add(index, vLogEntries);
	}

	public void addMapLayers(AnyAgeChannelFilterComplexType vMapLayers)
			throws IndexOutOfBoundsException {
		_mapLayersList.add(vMapLayers);
	}

	public void addMapLayers(int index, AnyAgeChannelFilterComplexType vMapLayers)
			throws IndexOutOfBoundsException {
		_mapLayersList.add(index, vMapLayers);
	}

	public void addModuleDataSets(AnyAgeChannelFilterComplexType vModuleDataSets)
			throws IndexOutOfBoundsException {
		_moduleDataSetsList.add(vModuleDataSets);
	}

	public void addModuleDataSets(int index,
			AnyAgeChannelFilterComplexType vModuleDataSets)
			throws IndexOutOfBoundsException {
		_moduleDataSetsList.add(index, vModuleDataSets);
	}

	public void addReportImages(AnyAgeChannelFilterComplexType vReportImages)
			throws IndexOutOfBoundsException {
		_reportImagesList.add(vReportImages);
	}

	public void addReportImages(int index,
			AnyAgeChannelFilterComplexType vReportImages)
			throws IndexOutOfBoundsException {
		_reportImagesList.add(index, vReportImages);
	}

	public void addReportTemplates(AnyAgeChannelFilterComplexType vReportTemplates)
			throws IndexOutOfBoundsException {
		_reportTemplatesList.add(vReportTemplates);
	}

	public void addReportTemplates(int index,
			AnyAgeChannelFilterComplexType vReportTemplates)
			throws IndexOutOfBoundsException {
		_reportTemplatesList.add(index, vReportTemplates);
	}

	/**
	 * Appends a threshold event filter.
	 */
	public void addThresholdEvents(
			MaxAgeNoSynchLevelChannelFilterComplexType vThresholdEvents)
			throws IndexOutOfBoundsException {
		_thresholdEventsList.add(vThresholdEvents);
	}

	public void addThresholdEvents(int index,
			MaxAgeNoSynchLevelChannelFilterComplexType vThresholdEvents)
			throws IndexOutOfBoundsException {
		_thresholdEventsList.add(index, vThresholdEvents);
	}

	public void addWarmStates(MaxAgeChannelFilterComplexType vWarmStates)
			throws IndexOutOfBoundsException {
		_warmStatesList.add(vWarmStates);
	}

	/**
	 * Insert form for warm states; index equal to the count appends.
	 */
	public void addWarmStates(int index, MaxAgeChannelFilterComplexType vWarmStates)
			throws IndexOutOfBoundsException {
		_warmStatesList.add(index, vWarmStates);
	}

	public void addXmlConfig(AnyAgeChannelFilterComplexType vXmlConfig)
			throws IndexOutOfBoundsException {
		_xmlConfigList.add(vXmlConfig);
	}

	/**
	 * Insert form for the XML configuration list, following the same index range as the other
	 * insert methods.
	 */
	public void addXmlConfig(int index,
			AnyAgeChannelFilterComplexType vXmlConfig)
			throws IndexOutOfBoundsException {
		_xmlConfigList.add(index, vXmlConfig);
	}

	/**
	 * Empties the list but keeps the same ArrayList instance, so the field never becomes null;
	 * arrays returned earlier by getColdStates() keep their contents because they are separate
	 * copies.
	 */
	public void clearColdStates() {
		_coldStatesList.clear();
	}

	/**
	 * Only the continuous time series list is emptied; each clear method touches one list and
	 * leaves the other eleven and the scalar fields alone.
	 */
	public void clearContinuousTimeSeries() {
		_continuousTimeSeriesList.clear();
	}

	public void clearForecastTriggeredTimeSeries() {
		_forecastTriggeredTimeSeriesList.clear();
	}

	public void clearIcons() {
		_iconsList.clear();
	}

	public void clearLogEntries() {
		_logEntriesList.clear();
	}

	public void clearMapLayers() {
		_mapLayersList.clear();
	}

	public void clearModuleDataSets() {
		_moduleDataSetsList.clear();
	}

	public void clearReportImages() {
		_reportImagesList.clear();
	}

	public void clearReportTemplates() {
		_reportTemplatesList.clear();
	}

	public void clearThresholdEvents() {
		_thresholdEventsList.clear();
	}

	public void clearWarmStates() {
		_warmStatesList.clear();
	}

	public void clearXmlConfig() {
		_xmlConfigList.clear();
	}

	/**
	 * The Enumeration walks the live list through its iterator rather than a snapshot, so adding
	 * or removing entries while enumerating makes ArrayList's fail-fast iterator throw
	 * ConcurrentModificationException on the next step. Every enumerate method below behaves this
	 * way for its own list.
	 */
	public Enumeration enumerateColdStates() {
		return new IteratorEnumeration(_coldStatesList.iterator());
	}

	public Enumeration enumerateContinuousTimeSeries() {
		return new IteratorEnumeration(_continuousTimeSeriesList.iterator());
	}

	public Enumeration enumerateForecastTriggeredTimeSeries() {
		return new IteratorEnumeration(_forecastTriggeredTimeSeriesList.iterator());
	}

	public Enumeration enumerateIcons() {
		return new IteratorEnumeration(_iconsList.iterator());
	}

	public Enumeration enumerateLogEntries() {
		return new IteratorEnumeration(_logEntriesList.iterator());
	}

	public Enumeration enumerateMapLayers() {
		return new IteratorEnumeration(_mapLayersList.iterator());
	}

	public Enumeration enumerateModuleDataSets() {
		return new IteratorEnumeration(_moduleDataSetsList.iterator());
	}

	public Enumeration enumerateReportImages() {
		return new IteratorEnumeration(_reportImagesList.iterator());
	}

	public Enumeration enumerateReportTemplates() {
		return new IteratorEnumeration(_reportTemplatesList.iterator());
	}

	public Enumeration enumerateThresholdEvents() {
		return new IteratorEnumeration(_thresholdEventsList.iterator());
	}

	public Enumeration enumerateWarmStates() {
		return new IteratorEnumeration(_warmStatesList.iterator());
	}

	public Enumeration enumerateXmlConfig() {
		return new IteratorEnumeration(_xmlConfigList.iterator());
	}

	/**
	 * Returns the entry at index without copying it, so changes made to the returned filter show
	 * up in this profile. Negative indexes are rejected by the explicit check before the list is
	 * touched.
	 */
	public AnyAgeChannelFilterComplexType getColdStates(int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _coldStatesList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (AnyAgeChannelFilterComplexType) _coldStatesList.get(index);
	}

	/**
	 * Builds a fresh array of exactly size entries on each call and copies the references in list
	 * order. The caller may change the array without affecting the list, but the filter objects in
	 * it are the same ones the list holds. An empty list yields a zero-length array, never null.
	 */
	public AnyAgeChannelFilterComplexType[] getColdStates() {
		int size = _coldStatesList.size();
		AnyAgeChannelFilterComplexType[] mArray = new AnyAgeChannelFilterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (AnyAgeChannelFilterComplexType) _coldStatesList.get(index);
		}
		return mArray;
	}

	/**
	 * Each count method returns its list's current size, which is the length the matching array
	 * getter would return at that moment.
	 */
	public int getColdStatesCount() {
		return _coldStatesList.size();
	}

	public MaxAgeSynchLevelRequiredChannelFilterComplexType getContinuousTimeSeries(
			int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _continuousTimeSeriesList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (MaxAgeSynchLevelRequiredChannelFilterComplexType) _continuousTimeSeriesList
				.get(index);
	}

	/**
	 * Same copy-to-array behaviour as getColdStates(), typed for continuous time series filters.
	 */
	public MaxAgeSynchLevelRequiredChannelFilterComplexType[] getContinuousTimeSeries() {
		int size = _continuousTimeSeriesList.size();
		MaxAgeSynchLevelRequiredChannelFilterComplexType[] mArray = new MaxAgeSynchLevelRequiredChannelFilterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (MaxAgeSynchLevelRequiredChannelFilterComplexType) _continuousTimeSeriesList
					.get(index);
		}
		return mArray;
	}

	public int getContinuousTimeSeriesCount() {
		return _continuousTimeSeriesList.size();
	}

	public String getDescription() {
		return _description;
	}

	public AnyAgeSynchLevelRequiredChannelFilterComplexType getForecastTriggeredTimeSeries(
			int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _forecastTriggeredTimeSeriesList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (AnyAgeSynchLevelRequiredChannelFilterComplexType) _forecastTriggeredTimeSeriesList
				.get(index);
	}

	/**
	 * Fresh array per call, in list order, typed for forecast-triggered filters.
	 */
	public AnyAgeSynchLevelRequiredChannelFilterComplexType[] getForecastTriggeredTimeSeries() {
		int size = _forecastTriggeredTimeSeriesList.size();
		AnyAgeSynchLevelRequiredChannelFilterComplexType[] mArray = new AnyAgeSynchLevelRequiredChannelFilterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (AnyAgeSynchLevelRequiredChannelFilterComplexType) _forecastTriggeredTimeSeriesList
					.get(index);
		}
		return mArray;
	}

	public int getForecastTriggeredTimeSeriesCount() {
		return _forecastTriggeredTimeSeriesList.size();
	}

	public AnyAgeChannelFilterComplexType getIcons(int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _iconsList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (AnyAgeChannelFilterComplexType) _iconsList.get(index);
	}

	public AnyAgeChannelFilterComplexType[] getIcons() {
		int size = _iconsList.size();
		AnyAgeChannelFilterComplexType[] mArray = new AnyAgeChannelFilterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (AnyAgeChannelFilterComplexType) _iconsList.get(index);
		}
		return mArray;
	}

	public int getIconsCount() {
		return _iconsList.size();
	}

	public String getId() {
		return _id;
	}

	public MaxAgeChannelFilterComplexType getLogEntries(int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _logEntriesList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (MaxAgeChannelFilterComplexType) _logEntriesList.get(index);
	}

	/**
	 * Fresh array of the log entry filters, shallow like the other array getters.
	 */
	public MaxAgeChannelFilterComplexType[] getLogEntries() {
		int size = _logEntriesList.size();
		MaxAgeChannelFilterComplexType[] mArray = new MaxAgeChannelFilterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (MaxAgeChannelFilterComplexType) _logEntriesList.get(index);
		}
		return mArray;
	}

	public int getLogEntriesCount() {
		return _logEntriesList.size();
	}

	public AnyAgeChannelFilterComplexType getMapLayers(int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _mapLayersList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (AnyAgeChannelFilterComplexType) _mapLayersList.get(index);
	}

	public AnyAgeChannelFilterComplexType[] getMapLayers() {
		int size = _mapLayersList.size();
		AnyAgeChannelFilterComplexType[] mArray = new AnyAgeChannelFilterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (AnyAgeChannelFilterComplexType) _mapLayersList.get(index);
		}
		return mArray;
	}

	public int getMapLayersCount() {
		return _mapLayersList.size();
	}

	public AnyAgeChannelFilterComplexType getModuleDataSets(int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _moduleDataSetsList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (AnyAgeChannelFilterComplexType) _moduleDataSetsList.get(index);
	}

	public AnyAgeChannelFilterComplexType[] getModuleDataSets() {
		int size = _moduleDataSetsList.size();
		AnyAgeChannelFilterComplexType[] mArray = new AnyAgeChannelFilterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (AnyAgeChannelFilterComplexType) _moduleDataSetsList.get(index);
		}
		return mArray;
	}

	public int getModuleDataSetsCount() {
		return _moduleDataSetsList.size();
	}

	public String getName() {
		return _name;
	}

	public AnyAgeChannelFilterComplexType getReportImages(int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _reportImagesList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (AnyAgeChannelFilterComplexType) _reportImagesList.get(index);
	}

	public AnyAgeChannelFilterComplexType[] getReportImages() {
		int size = _reportImagesList.size();
		AnyAgeChannelFilterComplexType[] mArray = new AnyAgeChannelFilterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (AnyAgeChannelFilterComplexType) _reportImagesList.get(index);
		}
		return mArray;
	}

	public int getReportImagesCount() {
		return _reportImagesList.size();
	}

	public AnyAgeChannelFilterComplexType getReportTemplates(int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _reportTemplatesList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (AnyAgeChannelFilterComplexType) _reportTemplatesList.get(index);
	}

	public AnyAgeChannelFilterComplexType[] getReportTemplates() {
		int size = _reportTemplatesList.size();
		AnyAgeChannelFilterComplexType[] mArray = new AnyAgeChannelFilterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (AnyAgeChannelFilterComplexType) _reportTemplatesList.get(index);
		}
		return mArray;
	}

	public int getReportTemplatesCount() {
		return _reportTemplatesList.size();
	}

	public MaxAgeNoSynchLevelChannelFilterComplexType getThresholdEvents(int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _thresholdEventsList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (MaxAgeNoSynchLevelChannelFilterComplexType) _thresholdEventsList
				.get(index);
	}

	/**
	 * Fresh array of threshold event filters; zero-length when the list is empty.
	 */
	public MaxAgeNoSynchLevelChannelFilterComplexType[] getThresholdEvents() {
		int size = _thresholdEventsList.size();
		MaxAgeNoSynchLevelChannelFilterComplexType[] mArray = new MaxAgeNoSynchLevelChannelFilterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (MaxAgeNoSynchLevelChannelFilterComplexType) _thresholdEventsList
					.get(index);
		}
		return mArray;
	}

	public int getThresholdEventsCount() {
		return _thresholdEventsList.size();
	}

	public MaxAgeChannelFilterComplexType getWarmStates(int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _warmStatesList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (MaxAgeChannelFilterComplexType) _warmStatesList.get(index);
	}

	public MaxAgeChannelFilterComplexType[] getWarmStates() {
		int size = _warmStatesList.size();
		MaxAgeChannelFilterComplexType[] mArray = new MaxAgeChannelFilterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (MaxAgeChannelFilterComplexType) _warmStatesList.get(index);
		}
		return mArray;
	}

	public int getWarmStatesCount() {
		return _warmStatesList.size();
	}

	public AnyAgeChannelFilterComplexType getXmlConfig(int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _xmlConfigList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (AnyAgeChannelFilterComplexType) _xmlConfigList.get(index);
	}

	/**
	 * Fresh array of XML configuration filters; the last of the twelve array getters, all built
	 * the same way.
	 */
	public AnyAgeChannelFilterComplexType[] getXmlConfig() {
		int size = _xmlConfigList.size();
		AnyAgeChannelFilterComplexType[] mArray = new AnyAgeChannelFilterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (AnyAgeChannelFilterComplexType) _xmlConfigList.get(index);
		}
		return mArray;
	}

	public int getXmlConfigCount() {
		return _xmlConfigList.size();
	}

	/**
	 * Runs validate and turns a ValidationException into false, so callers get a yes or no without
	 * the failure message. Any other exception thrown during validation still propagates.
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
	 * Serialises this profile, including its nested filters, to XML on the given writer through
	 * Castor's static Marshaller. Failures surface as the declared Castor exceptions.
	 */
	public void marshal(Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler) throws IOException,
			MarshalException, ValidationException {
		// Same as the Writer form, but emits SAX events to the handler, so a caller can feed the
		// output into a larger SAX pipeline.
		Marshaller.marshal(this, handler);
	}

	public boolean removeColdStates(
			AnyAgeChannelFilterComplexType vColdStates) {
		// ArrayList.remove(Object) compares with equals and drops only the first match, so a
		// filter added twice needs two calls. It returns false and leaves the list unchanged when
		// nothing matches; passing null removes the first null entry.
		boolean removed = _coldStatesList.remove(vColdStates);
		return removed;
	}

	public boolean removeContinuousTimeSeries(
			MaxAgeSynchLevelRequiredChannelFilterComplexType vContinuousTimeSeries) {
		// Same equals-based, first-match removal as removeColdStates, for continuous time series.
		boolean removed = _continuousTimeSeriesList.remove(vContinuousTimeSeries);
		return removed;
	}

	public boolean removeForecastTriggeredTimeSeries(
			AnyAgeSynchLevelRequiredChannelFilterComplexType vForecastTriggeredTimeSeries) {
		boolean removed = _forecastTriggeredTimeSeriesList
				.remove(vForecastTriggeredTimeSeries);
		return removed;
	}

	public boolean removeIcons(AnyAgeChannelFilterComplexType vIcons) {
		// Removing an entry shifts later icon entries one place left, so indexes obtained before
		// the call may point to a different filter afterwards.
		boolean removed = _iconsList.remove(vIcons);
		return removed;
	}

	public boolean removeLogEntries(MaxAgeChannelFilterComplexType vLogEntries) {
		boolean removed = _logEntriesList.remove(vLogEntries);
		return removed;
	}

	public boolean removeMapLayers(AnyAgeChannelFilterComplexType vMapLayers) {
		boolean removed = _mapLayersList.remove(vMapLayers);
		return removed;
	}

	public boolean removeModuleDataSets(
			AnyAgeChannelFilterComplexType vModuleDataSets) {
		boolean removed = _moduleDataSetsList.remove(vModuleDataSets);
		return removed;
	}

	public boolean removeReportImages(
			AnyAgeChannelFilterComplexType vReportImages) {
		boolean removed = _reportImagesList.remove(vReportImages);
		return removed;
	}

	public boolean removeReportTemplates(
			AnyAgeChannelFilterComplexType vReportTemplates) {
		boolean removed = _reportTemplatesList.remove(vReportTemplates);
		return removed;
	}

	public boolean removeThresholdEvents(
			MaxAgeNoSynchLevelChannelFilterComplexType vThresholdEvents) {
		// First-match removal from the threshold event list; returns whether anything was removed.
		boolean removed = _thresholdEventsList.remove(vThresholdEvents);
		return removed;
	}

	public boolean removeWarmStates(MaxAgeChannelFilterComplexType vWarmStates) {
		boolean removed = _warmStatesList.remove(vWarmStates);
		return removed;
	}

	public boolean removeXmlConfig(AnyAgeChannelFilterComplexType vXmlConfig) {
		boolean removed = _xmlConfigList.remove(vXmlConfig);
		return removed;
	}

	/**
	 * Unlike addColdStates(int, ...), this never grows the list: it overwrites the entry at index
	 * and the count stays the same. Example: with 3 entries, setting index 1 replaces the second
	 * filter and getColdStatesCount() still returns 3.
	 */
	public void setColdStates(int index,
			AnyAgeChannelFilterComplexType vColdStates)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _coldStatesList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_coldStatesList.set(index, vColdStates);
	}

	/**
	 * Replaces the whole list with the array's contents in array order. The list is cleared before
	 * the loop, so afterwards it holds exactly the array's elements, and a zero-length array
	 * leaves it empty. A null array throws NullPointerException at the loop test after the clear
	 * has already run. The array itself is not kept, so later changes to it do not reach this
	 * profile.
	 */
	public void setColdStates(
			AnyAgeChannelFilterComplexType[] vColdStatesArray) {
		// -- copy array
		_coldStatesList.clear();
		for (int i = 0; i < vColdStatesArray.length; i++) {
			_coldStatesList.add(vColdStatesArray[i]);
		}
	}

	/**
	 * In-place overwrite of one continuous time series filter; the list length does not change.
	 */
	public void setContinuousTimeSeries(int index,
			MaxAgeSynchLevelRequiredChannelFilterComplexType vContinuousTimeSeries)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _continuousTimeSeriesList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_continuousTimeSeriesList.set(index, vContinuousTimeSeries);
	}

	/**
	 * Clear-then-copy replacement, same as setColdStates(array); the previous entries are dropped
	 * before the new ones are added.
	 */
	public void setContinuousTimeSeries(
			MaxAgeSynchLevelRequiredChannelFilterComplexType[] vContinuousTimeSeriesArray) {
		// -- copy array
		_continuousTimeSeriesList.clear();
		for (int i = 0; i < vContinuousTimeSeriesArray.length; i++) {
			_continuousTimeSeriesList.add(vContinuousTimeSeriesArray[i]);
		}
	}

	public void setDescription(String vDescription) {
		this._description = vDescription;
	}

	public void setForecastTriggeredTimeSeries(int index,
			AnyAgeSynchLevelRequiredChannelFilterComplexType vForecastTriggeredTimeSeries)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _forecastTriggeredTimeSeriesList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_forecastTriggeredTimeSeriesList.set(index, vForecastTriggeredTimeSeries);
	}

	/**
	 * Replaces every forecast-triggered filter with the array's elements, keeping their order.
	 */
	public void setForecastTriggeredTimeSeries(
			AnyAgeSynchLevelRequiredChannelFilterComplexType[] vForecastTriggeredTimeSeriesArray) {
		// -- copy array
		_forecastTriggeredTimeSeriesList.clear();
		for (int i = 0; i < vForecastTriggeredTimeSeriesArray.length; i++) {
			_forecastTriggeredTimeSeriesList
					.add(vForecastTriggeredTimeSeriesArray[i]);
		}
	}

	/**
	 * Overwrites one icon entry without changing the count.
	 */
	public void setIcons(int index, AnyAgeChannelFilterComplexType vIcons)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _iconsList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_iconsList.set(index, vIcons);
	}

	public void setIcons(AnyAgeChannelFilterComplexType[] vIconsArray) {
		// -- copy array
		_iconsList.clear();
		for (int i = 0; i < vIconsArray.length; i++) {
			_iconsList.add(vIconsArray[i]);
		}
	}

	public void setId(String vId) {
		this._id = vId;
	}

	public void setLogEntries(int index, MaxAgeChannelFilterComplexType vLogEntries)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _logEntriesList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_logEntriesList.set(index, vLogEntries);
	}

	/**
	 * Replaces all log entries from the array, clearing the old ones first.
	 */
	public void setLogEntries(MaxAgeChannelFilterComplexType[] vLogEntriesArray) {
		// -- copy array
		_logEntriesList.clear();
		for (int i = 0; i < vLogEntriesArray.length; i++) {
			_logEntriesList.add(vLogEntriesArray[i]);
		}
	}

	public void setMapLayers(int index,
			AnyAgeChannelFilterComplexType vMapLayers)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _mapLayersList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_mapLayersList.set(index, vMapLayers);
	}

	/**
	 * Replaces all map layers; duplicates and nulls in the array are copied as they are.
	 */
	public void setMapLayers(AnyAgeChannelFilterComplexType[] vMapLayersArray) {
		// -- copy array
		_mapLayersList.clear();
		for (int i = 0; i < vMapLayersArray.length; i++) {
			_mapLayersList.add(vMapLayersArray[i]);
		}
	}

	public void setModuleDataSets(int index,
			AnyAgeChannelFilterComplexType vModuleDataSets)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _moduleDataSetsList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_moduleDataSetsList.set(index, vModuleDataSets);
	}

	/**
	 * Replaces all module data set filters from the array in array order.
	 */
	public void setModuleDataSets(
			AnyAgeChannelFilterComplexType[] vModuleDataSetsArray) {
		// -- copy array
		_moduleDataSetsList.clear();
		for (int i = 0; i < vModuleDataSetsArray.length; i++) {
			_moduleDataSetsList.add(vModuleDataSetsArray[i]);
		}
	}

	public void setName(String vName) {
		this._name = vName;
	}

	public void setReportImages(int index,
			AnyAgeChannelFilterComplexType vReportImages)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _reportImagesList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_reportImagesList.set(index, vReportImages);
	}

	/**
	 * Replaces all report image filters, clearing the old ones first.
	 */
	public void setReportImages(
			AnyAgeChannelFilterComplexType[] vReportImagesArray) {
		// -- copy array
		_reportImagesList.clear();
		for (int i = 0; i < vReportImagesArray.length; i++) {
			_reportImagesList.add(vReportImagesArray[i]);
		}
	}

	public void setReportTemplates(int index,
			AnyAgeChannelFilterComplexType vReportTemplates)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _reportTemplatesList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_reportTemplatesList.set(index, vReportTemplates);
	}

	/**
	 * Replaces all report template filters from the array.
	 */
	public void setReportTemplates(
			AnyAgeChannelFilterComplexType[] vReportTemplatesArray) {
		// -- copy array
		_reportTemplatesList.clear();
		for (int i = 0; i < vReportTemplatesArray.length; i++) {
			_reportTemplatesList.add(vReportTemplatesArray[i]);
		}
	}

	public void setThresholdEvents(int index,
			MaxAgeNoSynchLevelChannelFilterComplexType vThresholdEvents)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _thresholdEventsList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_thresholdEventsList.set(index, vThresholdEvents);
	}

	/**
	 * Replaces all threshold event filters; after the call getThresholdEventsCount() equals the
	 * array length.
	 */
	public void setThresholdEvents(
			MaxAgeNoSynchLevelChannelFilterComplexType[] vThresholdEventsArray) {
		// -- copy array
		_thresholdEventsList.clear();
		for (int i = 0; i < vThresholdEventsArray.length; i++) {
			_thresholdEventsList.add(vThresholdEventsArray[i]);
		}
	}

	public void setWarmStates(int index,
			MaxAgeChannelFilterComplexType vWarmStates)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _warmStatesList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_warmStatesList.set(index, vWarmStates);
	}

	/**
	 * Replaces all warm state filters from the array.
	 */
	public void setWarmStates(
			MaxAgeChannelFilterComplexType[] vWarmStatesArray) {
		// -- copy array
		_warmStatesList.clear();
		for (int i = 0; i < vWarmStatesArray.length; i++) {
			_warmStatesList.add(vWarmStatesArray[i]);
		}
	}

	public void setXmlConfig(int index, AnyAgeChannelFilterComplexType vXmlConfig)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _xmlConfigList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_xmlConfigList.set(index, vXmlConfig);
	}

	/**
	 * Replaces all XML configuration filters; the same list instance is reused, so the field stays
	 * non-null.
	 */
	public void setXmlConfig(
			AnyAgeChannelFilterComplexType[] vXmlConfigArray) {
		// -- copy array
		_xmlConfigList.clear();
		for (int i = 0; i < vXmlConfigArray.length; i++) {
			_xmlConfigList.add(vXmlConfigArray[i]);
		}
	}

	public static SynchProfileComplexType unmarshalSynchProfileComplexType(
			Reader reader) throws MarshalException, ValidationException {
		// Castor builds a new instance from the XML read from reader, so fields the XML does not
		// set keep the constructor's values, such as autoconnect true and empty lists. The cast
		// matches the class passed to unmarshal.
		return (SynchProfileComplexType) Unmarshaller.unmarshal(
				SynchProfileComplexType.class, reader);
	}

	public void validate() throws ValidationException {
		// Creates a new Castor Validator on each call and checks this object with it; a failure is
		// reported as ValidationException, and no validation state is kept between calls.
		Validator validator = new Validator();
		validator.validate(this);
	}

	/**
	 * Returns the value of field 'activities'.
	 * 
	 * @return the value of field 'activities'.
	 */
	public SynchActivitiesComplexType getActivities() {
		// Returns the stored reference itself, or null when no activities were set.
		return this._activities;
	}

	/**
	 * Returns the value of field 'autoconnect'. The field 'autoconnect' has the
	 * following description: General switch to set on/off complete composite
	 * profile: Incoming calls will only work for this profile if this switch is
	 * true; this is checked on PI as well as Client.
	 * 
	 * @return the value of field 'autoconnect'.
	 */
	public boolean getAutoconnect() {
		return this._autoconnect;
	}

	/**
	 * Returns the value of field 'customizable'. The field 'customizable' has
	 * the following description: If customizable is set to true, any
	 * synchProfile.xml in GetSynchronise data call may be used to create a
	 * CompositeSynchProfile for this customSynchProfile.
	 * 
	 * @return the value of field 'customizable'.
	 */
	public boolean getCustomizable() {
		return this._customizable;
	}

	/**
	 * Returns the value of field 'maxSynchPeriod'.
	 * 
	 * @return the value of field 'maxSynchPeriod'.
	 */
	public TimeSpanComplexType getMaxSynchPeriod() {
		// Returns the stored reference, not a copy, so changes made through it alter this
		// profile's period; null when never set.
		return this._maxSynchPeriod;
	}

	public void setActivities(SynchActivitiesComplexType activities) {
		// Stores the reference without copying and accepts null, which clears the activities
		// again.
		this._activities = activities;
	}

	public void setAutoconnect(boolean autoconnect) {
		// Setting false switches autoconnect off for this profile until it is set again; this is
		// the only way to leave the true default.
		this._autoconnect = autoconnect;
	}

	public void setCustomizable(boolean customizable) {
		// Stores the flag as given; it stays false on a new profile until this is called with
		// true.
		this._customizable = customizable;
	}

	public void setMaxSynchPeriod(TimeSpanComplexType maxSynchPeriod) {
		// Stores the reference without copying and accepts null; no check is made that the span is
		// positive or bounded.
		this._maxSynchPeriod = maxSynchPeriod;
	}

}

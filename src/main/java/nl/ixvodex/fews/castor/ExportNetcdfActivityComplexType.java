package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.NetcdfFormatEnumStringType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ExportNetcdfActivityComplexType.
 */
public class ExportNetcdfActivityComplexType implements
		java.io.Serializable
{

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Field _description */
	private java.lang.String	_description;

	/** Field _exportFile */
	private java.lang.String	_exportFile;

	/** Field _netcdfFormat */
	private NetcdfFormatEnumStringType	_netcdfFormat;

	/** Field _metaData */
	private MetadataComplexType	_metaData;

	/** Field _geoDatum */
	private java.lang.String	_geoDatum;

	/** Field _exportZLayers */
	private boolean	_exportZLayers;

	/** keeps track of state for field: _exportZLayers */
	private boolean	_has_exportZLayers;

	/** Field _writeRealizationDimension */
	private boolean	_writeRealizationDimension;

	/** keeps track of state for field: _writeRealizationDimension */
	private boolean	_has_writeRealizationDimension;

	/** Field _ignoreRunPeriod */
	private boolean	_ignoreRunPeriod = false;

	/** keeps track of state for field: _ignoreRunPeriod */
	private boolean	_has_ignoreRunPeriod;

	/** Field _timeSeriesSetsList */
	private java.util.ArrayList	_timeSeriesSetsList;

	/** Field _omitMissingValues */
	private boolean	_omitMissingValues;

	/** keeps track of state for field: _omitMissingValues */
	private boolean	_has_omitMissingValues;

	/** Field _omitEmptyTimeSeries */
	private boolean	_omitEmptyTimeSeries;

	/** keeps track of state for field: _omitEmptyTimeSeries */
	private boolean	_has_omitEmptyTimeSeries;

	/** Field _omitEmptyFiles */
	private boolean	_omitEmptyFiles;

	/** keeps track of state for field: _omitEmptyFiles */
	private boolean	_has_omitEmptyFiles;

	/** Field _allowLocationSelection */
	private boolean	_allowLocationSelection = false;

	/** keeps track of state for field: _allowLocationSelection */
	private boolean	_has_allowLocationSelection;

	/** Field _ignoreNonExistingLocationSets */
	private boolean	_ignoreNonExistingLocationSets;

	/** keeps track of state for field: _ignoreNonExistingLocationSets */
	private boolean	_has_ignoreNonExistingLocationSets;

	/** Field _checkMissing */
	private boolean	_checkMissing;

	/** keeps track of state for field: _checkMissing */
	private boolean	_has_checkMissing;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ExportNetcdfActivityComplexType()
	{
		super();
		// The list is created here, so the collection methods never see null. It is raw, so reads
		// cast elements back to TimeSeriesSetsWithConstraintsAndZLayerComplexType.
		this._timeSeriesSetsList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addTimeSeriesSets.
	 * 
	 * @param vTimeSeriesSets
	 * @throws IndexOutOfBoundsException if the index would be outside the
	 *             bounds of the array
	 */
	public void addTimeSeriesSets(final TimeSeriesSetsWithConstraintsAndZLayerComplexType vTimeSeriesSets)
		throws IndexOutOfBoundsException
	{
		// Null and duplicates are accepted, and the list keeps the order of addition.
		this._timeSeriesSetsList.add(vTimeSeriesSets);
	}																	// -- void addTimeSeriesSets(TimeSeriesSetsWithConstraintsAndZLayerComplexType)

	/**
	 * Method addTimeSeriesSets.
	 * 
	 * @param index
	 * @param vTimeSeriesSets
	 * @throws IndexOutOfBoundsException if the index would be outside the
	 *             bounds of the array
	 */
	public void addTimeSeriesSets(
									final int index,
									final TimeSeriesSetsWithConstraintsAndZLayerComplexType vTimeSeriesSets)
		throws IndexOutOfBoundsException
	{
		// index may equal the size, which appends; other out-of-range values throw from
		// ArrayList.add.
		this._timeSeriesSetsList.add(index, vTimeSeriesSets);
	}																							// -- void addTimeSeriesSets(int, TimeSeriesSetsWithConstraintsAndZLayerComplexType)

	/**
	 * Method clearTimeSeriesSets.
	 */
	public void clearTimeSeriesSets()
	{
		// Empties the list in place. Enumerations already open on it will throw on their next
		// step.
		this._timeSeriesSetsList.clear();
	}							// -- void clearTimeSeriesSets()

	/**
	 * Method deleteAllowLocationSelection.
	 */
	public void deleteAllowLocationSelection()
	{
		// Clears only the has-flag; the stored value stays, and getAllowLocationSelection still
		// returns it.
		this._has_allowLocationSelection = false;
	}											// -- void deleteAllowLocationSelection()

	/**
	 * Method deleteCheckMissing.
	 */
	public void deleteCheckMissing()
	{
		// Like every delete method here, this leaves the value field at its last setting and only
		// turns hasCheckMissing false.
		this._has_checkMissing = false;
	}								// -- void deleteCheckMissing()

	/**
	 * Method deleteExportZLayers.
	 */
	public void deleteExportZLayers()
	{
		this._has_exportZLayers = false;
	}								// -- void deleteExportZLayers()

	/**
	 * Method deleteIgnoreNonExistingLocationSets.
	 */
	public void deleteIgnoreNonExistingLocationSets()
	{
		this._has_ignoreNonExistingLocationSets = false;
	}															// -- void deleteIgnoreNonExistingLocationSets()

	/**
	 * Method deleteIgnoreRunPeriod.
	 */
	public void deleteIgnoreRunPeriod()
	{
		// After this, hasIgnoreRunPeriod is false while getIgnoreRunPeriod may still return true.
		this._has_ignoreRunPeriod = false;
	}									// -- void deleteIgnoreRunPeriod()

	/**
	 * Method deleteOmitEmptyFiles.
	 */
	public void deleteOmitEmptyFiles()
	{
		this._has_omitEmptyFiles = false;
	}								// -- void deleteOmitEmptyFiles()

	/**
	 * Method deleteOmitEmptyTimeSeries.
	 */
	public void deleteOmitEmptyTimeSeries()
	{
		this._has_omitEmptyTimeSeries = false;
	}											// -- void deleteOmitEmptyTimeSeries()

	/**
	 * Method deleteOmitMissingValues.
	 */
	public void deleteOmitMissingValues()
	{
		this._has_omitMissingValues = false;
	}										// -- void deleteOmitMissingValues()

	/**
	 * Method deleteWriteRealizationDimension.
	 */
	public void deleteWriteRealizationDimension()
	{
		this._has_writeRealizationDimension = false;
	}														// -- void deleteWriteRealizationDimension()

	/**
	 * Method enumerateTimeSeriesSets.
	 * 
	 * @return an Enumeration over all TimeSeriesSets elements
	 */
	public java.util.Enumeration enumerateTimeSeriesSets()
	{
		// Backed by the live list's iterator, so adding or removing elements while enumerating
		// throws ConcurrentModificationException.
		return new IteratorEnumeration(this._timeSeriesSetsList.iterator());
	}																				// -- java.util.Enumeration enumerateTimeSeriesSets()

	/**
	 * Returns the value of field 'AllowLocationSelection'.
	 * 
	 * @return the value of field 'AllowLocationSelection'.
	 */
	public boolean getAllowLocationSelection()
	{
		// Returns false when never set, from the field initializer. hasAllowLocationSelection
		// separates unset from an explicit false.
		return this._allowLocationSelection;
	}							// -- boolean getAllowLocationSelection()

	/**
	 * Returns the value of field 'CheckMissing'.
	 * 
	 * @return the value of field 'CheckMissing'.
	 */
	public boolean getCheckMissing()
	{
		// The Java default of false applies until setCheckMissing runs.
		return this._checkMissing;
	}							// -- boolean getCheckMissing()

	/**
	 * Returns the value of field 'Description'.
	 * 
	 * @return the value of field 'Description'.
	 */
	public java.lang.String getDescription()
	{
		return this._description;
	}									// -- java.lang.String getDescription()

	/**
	 * Returns the value of field 'ExportFile'.
	 * 
	 * @return the value of field 'ExportFile'.
	 */
	public java.lang.String getExportFile()
	{
		return this._exportFile;
	}									// -- java.lang.String getExportFile()

	/**
	 * Returns the value of field 'ExportZLayers'.
	 * 
	 * @return the value of field 'ExportZLayers'.
	 */
	public boolean getExportZLayers()
	{
		return this._exportZLayers;
	}							// -- boolean getExportZLayers()

	/**
	 * Returns the value of field 'GeoDatum'.
	 * 
	 * @return the value of field 'GeoDatum'.
	 */
	public java.lang.String getGeoDatum()
	{
		// geoDatum, like the other object fields, has no has-flag, so null means unset.
		return this._geoDatum;
	}								// -- java.lang.String getGeoDatum()

	/**
	 * Returns the value of field 'IgnoreNonExistingLocationSets'.
	 * 
	 * @return the value of field 'IgnoreNonExistingLocationSets'.
	 */
	public boolean getIgnoreNonExistingLocationSets()
	{
		return this._ignoreNonExistingLocationSets;
	}															// -- boolean getIgnoreNonExistingLocationSets()

	/**
	 * Returns the value of field 'IgnoreRunPeriod'.
	 * 
	 * @return the value of field 'IgnoreRunPeriod'.
	 */
	public boolean getIgnoreRunPeriod()
	{
		return this._ignoreRunPeriod;
	}									// -- boolean getIgnoreRunPeriod()

	/**
	 * Returns the value of field 'MetaData'.
	 * 
	 * @return the value of field 'MetaData'.
	 */
	public MetadataComplexType getMetaData()
	{
		// Returns the stored reference itself, so changes to the returned object show up here.
		return this._metaData;
	}										// -- MetadataComplexType getMetaData()

	/**
	 * Returns the value of field 'NetcdfFormat'.
	 * 
	 * @return the value of field 'NetcdfFormat'.
	 */
	public NetcdfFormatEnumStringType getNetcdfFormat()
	{
		return this._netcdfFormat;
	}						// -- NetcdfFormatEnumStringType getNetcdfFormat()

	/**
	 * Returns the value of field 'OmitEmptyFiles'.
	 * 
	 * @return the value of field 'OmitEmptyFiles'.
	 */
	public boolean getOmitEmptyFiles()
	{
		return this._omitEmptyFiles;
	}								// -- boolean getOmitEmptyFiles()

	/**
	 * Returns the value of field 'OmitEmptyTimeSeries'.
	 * 
	 * @return the value of field 'OmitEmptyTimeSeries'.
	 */
	public boolean getOmitEmptyTimeSeries()
	{
		return this._omitEmptyTimeSeries;
	}											// -- boolean getOmitEmptyTimeSeries()

	/**
	 * Returns the value of field 'OmitMissingValues'.
	 * 
	 * @return the value of field 'OmitMissingValues'.
	 */
	public boolean getOmitMissingValues()
	{
		return this._omitMissingValues;
	}										// -- boolean getOmitMissingValues()

	/**
	 * Method getTimeSeriesSets.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException if the index would be outside the
	 *             bounds of the array
	 * @return the value of the TimeSeriesSets at the given index
	 */
	public TimeSeriesSetsWithConstraintsAndZLayerComplexType getTimeSeriesSets(
																				final int index)
		throws IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index > this._timeSeriesSetsList.size())
		{
			throw new IndexOutOfBoundsException();
		}

		// The cast is unchecked; a null element added earlier is returned as null.
		return (TimeSeriesSetsWithConstraintsAndZLayerComplexType) this._timeSeriesSetsList.get(index);
	}																															// -- TimeSeriesSetsWithConstraintsAndZLayerComplexType getTimeSeriesSets(int)

	/**
	 * Method getTimeSeriesSets.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public TimeSeriesSetsWithConstraintsAndZLayerComplexType[] getTimeSeriesSets()
	{
		// Builds a fresh array sized to the current count. An empty list gives a zero-length
		// array, never null.
		final int size = this._timeSeriesSetsList.size();
		final TimeSeriesSetsWithConstraintsAndZLayerComplexType[] mArray = new TimeSeriesSetsWithConstraintsAndZLayerComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (TimeSeriesSetsWithConstraintsAndZLayerComplexType) this._timeSeriesSetsList.get(index);
		}
		return mArray;
	}																														// -- TimeSeriesSetsWithConstraintsAndZLayerComplexType[] getTimeSeriesSets()

	/**
	 * Method getTimeSeriesSetsCount.
	 * 
	 * @return the size of this collection
	 */
	public int getTimeSeriesSetsCount()
	{
		return this._timeSeriesSetsList.size();
	}											// -- int getTimeSeriesSetsCount()

	/**
	 * Returns the value of field 'WriteRealizationDimension'.
	 * 
	 * @return the value of field 'WriteRealizationDimension'.
	 */
	public boolean getWriteRealizationDimension()
	{
		return this._writeRealizationDimension;
	}												// -- boolean getWriteRealizationDimension()

	/**
	 * Method hasAllowLocationSelection.
	 * 
	 * @return true if at least one AllowLocationSelection has been added
	 */
	public boolean hasAllowLocationSelection()
	{
		// Stays true after a set until deleteAllowLocationSelection runs.
		return this._has_allowLocationSelection;
	}											// -- boolean hasAllowLocationSelection()

	/**
	 * Method hasCheckMissing.
	 * 
	 * @return true if at least one CheckMissing has been added
	 */
	public boolean hasCheckMissing()
	{
		return this._has_checkMissing;
	}							// -- boolean hasCheckMissing()

	/**
	 * Method hasExportZLayers.
	 * 
	 * @return true if at least one ExportZLayers has been added
	 */
	public boolean hasExportZLayers()
	{
		return this._has_exportZLayers;
	}							// -- boolean hasExportZLayers()

	/**
	 * Method hasIgnoreNonExistingLocationSets.
	 * 
	 * @return true if at least one IgnoreNonExistingLocationSets has
	 *         been added
	 */
	public boolean hasIgnoreNonExistingLocationSets()
	{
		return this._has_ignoreNonExistingLocationSets;
	}															// -- boolean hasIgnoreNonExistingLocationSets()

	/**
	 * Method hasIgnoreRunPeriod.
	 * 
	 * @return true if at least one IgnoreRunPeriod has been added
	 */
	public boolean hasIgnoreRunPeriod()
	{
		return this._has_ignoreRunPeriod;
	}									// -- boolean hasIgnoreRunPeriod()

	/**
	 * Method hasOmitEmptyFiles.
	 * 
	 * @return true if at least one OmitEmptyFiles has been added
	 */
	public boolean hasOmitEmptyFiles()
	{
		return this._has_omitEmptyFiles;
	}								// -- boolean hasOmitEmptyFiles()

	/**
	 * Method hasOmitEmptyTimeSeries.
	 * 
	 * @return true if at least one OmitEmptyTimeSeries has been added
	 */
	public boolean hasOmitEmptyTimeSeries()
	{
		return this._has_omitEmptyTimeSeries;
	}											// -- boolean hasOmitEmptyTimeSeries()

	/**
	 * Method hasOmitMissingValues.
	 * 
	 * @return true if at least one OmitMissingValues has been added
	 */
	public boolean hasOmitMissingValues()
	{
		return this._has_omitMissingValues;
	}										// -- boolean hasOmitMissingValues()

	/**
	 * Method hasWriteRealizationDimension.
	 * 
	 * @return true if at least one WriteRealizationDimension has been
	 *         added
	 */
	public boolean hasWriteRealizationDimension()
	{
		return this._has_writeRealizationDimension;
	}												// -- boolean hasWriteRealizationDimension()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		try
		{
			// Only ValidationException maps to false; other runtime exceptions pass through.
			this.validate();
		}
		catch (final org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	}								// -- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out)
		throws org.exolab.castor.xml.MarshalException,
		org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	}												// -- void marshal(java.io.Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
		throws java.io.IOException,
		org.exolab.castor.xml.MarshalException,
		org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}																// -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Method removeTimeSeriesSets.
	 * 
	 * @param vTimeSeriesSets
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTimeSeriesSets(
										final TimeSeriesSetsWithConstraintsAndZLayerComplexType vTimeSeriesSets)
	{
		// Removes the first element equal to the argument. Returns false if none matched,
		// including on an empty list.
		final boolean removed = this._timeSeriesSetsList.remove(vTimeSeriesSets);
		return removed;
	}																																// -- boolean removeTimeSeriesSets(TimeSeriesSetsWithConstraintsAndZLayerComplexType)

	/**
	 * Sets the value of field 'AllowLocationSelection'.
	 * 
	 * @param allowLocationSelection the value of field
	 *            'AllowLocationSelection'.
	 */
	public void setAllowLocationSelection(final boolean allowLocationSelection)
	{
		this._allowLocationSelection = allowLocationSelection;
		// The has-flag is set even when the value is false, so an explicit false is kept apart
		// from unset.
		this._has_allowLocationSelection = true;
	}																												// -- void setAllowLocationSelection(boolean)

	/**
	 * Sets the value of field 'CheckMissing'.
	 * 
	 * @param checkMissing the value of field 'CheckMissing'.
	 */
	public void setCheckMissing(final boolean checkMissing)
	{
		this._checkMissing = checkMissing;
		this._has_checkMissing = true;
	}																				// -- void setCheckMissing(boolean)

	/**
	 * Sets the value of field 'Description'.
	 * 
	 * @param description the value of field 'Description'.
	 */
	public void setDescription(final java.lang.String description)
	{
		this._description = description;
	}																								// -- void setDescription(java.lang.String)

	/**
	 * Sets the value of field 'ExportFile'.
	 * 
	 * @param exportFile the value of field 'ExportFile'.
	 */
	public void setExportFile(final java.lang.String exportFile)
	{
		this._exportFile = exportFile;
	}																							// -- void setExportFile(java.lang.String)

	/**
	 * Sets the value of field 'ExportZLayers'.
	 * 
	 * @param exportZLayers the value of field 'ExportZLayers'.
	 */
	public void setExportZLayers(final boolean exportZLayers)
	{
		this._exportZLayers = exportZLayers;
		this._has_exportZLayers = true;
	}																							// -- void setExportZLayers(boolean)

	/**
	 * Sets the value of field 'GeoDatum'.
	 * 
	 * @param geoDatum the value of field 'GeoDatum'.
	 */
	public void setGeoDatum(final java.lang.String geoDatum)
	{
		this._geoDatum = geoDatum;
	}																//-- void setGeoDatum(java.lang.String)

	/**
	 * Sets the value of field 'IgnoreNonExistingLocationSets'.
	 * 
	 * @param ignoreNonExistingLocationSets the value of field
	 *            'IgnoreNonExistingLocationSets'.
	 */
	public void setIgnoreNonExistingLocationSets(
													final boolean ignoreNonExistingLocationSets)
	{
		this._ignoreNonExistingLocationSets = ignoreNonExistingLocationSets;
		this._has_ignoreNonExistingLocationSets = true;
	}																												// -- void setIgnoreNonExistingLocationSets(boolean)

	/**
	 * Sets the value of field 'IgnoreRunPeriod'.
	 * 
	 * @param ignoreRunPeriod the value of field 'IgnoreRunPeriod'.
	 */
	public void setIgnoreRunPeriod(final boolean ignoreRunPeriod)
	{
		this._ignoreRunPeriod = ignoreRunPeriod;
		this._has_ignoreRunPeriod = true;
	}																				// -- void setIgnoreRunPeriod(boolean)

	/**
	 * Sets the value of field 'MetaData'.
	 * 
	 * @param metaData the value of field 'MetaData'.
	 */
	public void setMetaData(final MetadataComplexType metaData)
	{
		this._metaData = metaData;
	}														//-- void setMetaData(MetadataComplexType)

	/**
	 * Sets the value of field 'NetcdfFormat'.
	 * 
	 * @param netcdfFormat the value of field 'NetcdfFormat'.
	 */
	public void setNetcdfFormat(
								final NetcdfFormatEnumStringType netcdfFormat)
	{
		this._netcdfFormat = netcdfFormat;
	}						// -- void setNetcdfFormat(NetcdfFormatEnumStringType)

	/**
	 * Sets the value of field 'OmitEmptyFiles'.
	 * 
	 * @param omitEmptyFiles the value of field 'OmitEmptyFiles'.
	 */
	public void setOmitEmptyFiles(final boolean omitEmptyFiles)
	{
		this._omitEmptyFiles = omitEmptyFiles;
		this._has_omitEmptyFiles = true;
	}										// -- void setOmitEmptyFiles(boolean)

	/**
	 * Sets the value of field 'OmitEmptyTimeSeries'.
	 * 
	 * @param omitEmptyTimeSeries the value of field
	 *            'OmitEmptyTimeSeries'.
	 */
	public void setOmitEmptyTimeSeries(final boolean omitEmptyTimeSeries)
	{
		this._omitEmptyTimeSeries = omitEmptyTimeSeries;
		this._has_omitEmptyTimeSeries = true;
	}																												// -- void setOmitEmptyTimeSeries(boolean)

	/**
	 * Sets the value of field 'OmitMissingValues'.
	 * 
	 * @param omitMissingValues the value of field 'OmitMissingValues'.
	 */
	public void
		setOmitMissingValues(final boolean omitMissingValues)
	{
		this._omitMissingValues = omitMissingValues;
		this._has_omitMissingValues = true;
	}																										// -- void setOmitMissingValues(boolean)

	/**
	 * 
	 * 
	 * @param index
	 * @param vTimeSeriesSets
	 * @throws IndexOutOfBoundsException if the index would be outside the
	 *             bounds of the array
	 */
	public void setTimeSeriesSets(
									final int index,
									final TimeSeriesSetsWithConstraintsAndZLayerComplexType vTimeSeriesSets)
		throws IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index > this._timeSeriesSetsList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		// Replaces an element in place; the count stays the same.
		this._timeSeriesSetsList.set(index, vTimeSeriesSets);
	}																																// -- void setTimeSeriesSets(int, TimeSeriesSetsWithConstraintsAndZLayerComplexType)

	/**
	 * 
	 * 
	 * @param vTimeSeriesSetsArray
	 */
	public void setTimeSeriesSets(
									final TimeSeriesSetsWithConstraintsAndZLayerComplexType[] vTimeSeriesSetsArray)
	{
		// -- copy array
		this._timeSeriesSetsList.clear();

		// The list is cleared first, so a null array throws NullPointerException and leaves the
		// list empty. An empty array also leaves it empty.
		for (int i = 0; i < vTimeSeriesSetsArray.length; i++)
		{
			this._timeSeriesSetsList.add(vTimeSeriesSetsArray[i]);
		}
	}																														//-- void setTimeSeriesSets(TimeSeriesSetsWithConstraintsAndZLayerComplexType[])

	/**
	 * Sets the value of field 'WriteRealizationDimension'.
	 * 
	 * @param writeRealizationDimension the value of field
	 *            'WriteRealizationDimension'.
	 */
	public void setWriteRealizationDimension(
												final boolean writeRealizationDimension)
	{
		this._writeRealizationDimension = writeRealizationDimension;
		this._has_writeRealizationDimension = true;
	}															// -- void setWriteRealizationDimension(boolean)

	/**
	 * Method unmarshalExportNetcdfActivityComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ExportNetcdfActivityComplexType
	 */
	public static ExportNetcdfActivityComplexType unmarshalExportNetcdfActivityComplexType(
																							final java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException,
		org.exolab.castor.xml.ValidationException
	{
		// The target class is passed explicitly, and the result is cast straight to it.
		return (ExportNetcdfActivityComplexType) Unmarshaller.unmarshal(
																		ExportNetcdfActivityComplexType.class,
																		reader);
	}																// -- nl.ixvodex.fews.castor.ExportNetcdfActivityComplexType unmarshalExportNetcdfActivityComplexType(java.io.Reader)

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		// A fresh Validator is made per call, so nothing is cached between validations.
		final Validator validator = new Validator();
		validator.validate(this);
	}												// -- void validate()

}

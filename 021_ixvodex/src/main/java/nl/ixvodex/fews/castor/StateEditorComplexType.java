package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class StateEditorComplexType.
 * 
 */
public class StateEditorComplexType implements java.io.Serializable
{
	

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _general
	 */
	private nl.ixvodex.fews.castor.StateModifiersDisplayGeneralComplexType _general;

	/**
	 * Field _modelGroups
	 */
	private nl.ixvodex.fews.castor.ModelGroupsComplexType _modelGroups;

	/**
	 * Field _modelList
	 */
	private java.util.ArrayList _modelList;

	/**
	 * Field _stateParameterGroupList
	 */
	private java.util.ArrayList _stateParameterGroupList;

	/**
	 * Field _seriesGroupList
	 */
	private java.util.ArrayList _seriesGroupList;

	/**
	 * Field _stateParameterList
	 */
	private java.util.ArrayList _stateParameterList;

	/**
	 * Field _timeSeriesDisplay
	 */
	private nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType _timeSeriesDisplay;


	//----------------/
	//- Constructors -/
	//----------------/

	public StateEditorComplexType() {
		// All four lists are created here, so the list-based methods never see a null list, and a
		// new object reports zero counts and empty arrays.
		super();
		_modelList = new ArrayList();
		_stateParameterGroupList = new ArrayList();
		_seriesGroupList = new ArrayList();
		_stateParameterList = new ArrayList();
	} //-- nl.ixvodex.fews.castor.StateEditorComplexType()


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method addModel
	 * 
	 * @param vModel
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addModel(
			final nl.ixvodex.fews.castor.ModelComplexType vModel)
		throws java.lang.IndexOutOfBoundsException
	{
		// Appends at the end. Null and duplicates are accepted, because the list does no checking.
		_modelList.add(vModel);
	} //-- void addModel(nl.ixvodex.fews.castor.ModelComplexType) 

	/**
	 * Method addModel
	 * 
	 * @param index
	 * @param vModel
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addModel(
			final int index,
			final nl.ixvodex.fews.castor.ModelComplexType vModel)
		throws java.lang.IndexOutOfBoundsException
	{
		// Inserts before the element at index, shifting later ones up by one. ArrayList accepts 0
		// to size inclusive, so index == size appends; other values throw
		// IndexOutOfBoundsException.
		_modelList.add(index, vModel);
	} //-- void addModel(int, nl.ixvodex.fews.castor.ModelComplexType) 

	/**
	 * Method addSeriesGroup
	 * 
	 * @param vSeriesGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addSeriesGroup(
			final nl.ixvodex.fews.castor.SeriesGroupComplexType vSeriesGroup)
		throws java.lang.IndexOutOfBoundsException
	{
		// Appends at the end. Null and duplicates are accepted.
		_seriesGroupList.add(vSeriesGroup);
	} //-- void addSeriesGroup(nl.ixvodex.fews.castor.SeriesGroupComplexType) 

	/**
	 * Method addSeriesGroup
	 * 
	 * @param index
	 * @param vSeriesGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addSeriesGroup(
			final int index,
			final nl.ixvodex.fews.castor.SeriesGroupComplexType vSeriesGroup)
		throws java.lang.IndexOutOfBoundsException
	{
		// Inserts at index, 0 to size inclusive, shifting later elements up.
		_seriesGroupList.add(index, vSeriesGroup);
	} //-- void addSeriesGroup(int, nl.ixvodex.fews.castor.SeriesGroupComplexType) 

	/**
	 * Method addStateParameter
	 * 
	 * @param vStateParameter
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addStateParameter(
			final nl.ixvodex.fews.castor.StateParameterComplexType vStateParameter)
		throws java.lang.IndexOutOfBoundsException
	{
		// Appends at the end. Null and duplicates are accepted.
		_stateParameterList.add(vStateParameter);
	} //-- void addStateParameter(nl.ixvodex.fews.castor.StateParameterComplexType) 

	/**
	 * Method addStateParameter
	 * 
	 * @param index
	 * @param vStateParameter
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addStateParameter(
			final int index,
			final nl.ixvodex.fews.castor.StateParameterComplexType vStateParameter)
		throws java.lang.IndexOutOfBoundsException
	{
		// Inserts at index, 0 to size inclusive, shifting later elements up.
		_stateParameterList.add(index, vStateParameter);
	} //-- void addStateParameter(int, nl.ixvodex.fews.castor.StateParameterComplexType) 

	/**
	 * Method addStateParameterGroup
	 * 
	 * @param vStateParameterGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addStateParameterGroup(
			final nl.ixvodex.fews.castor.StateParameterGroupComplexType vStateParameterGroup)
		throws java.lang.IndexOutOfBoundsException
	{
		// Appends at the end. Null and duplicates are accepted.
		_stateParameterGroupList.add(vStateParameterGroup);
	} //-- void addStateParameterGroup(nl.ixvodex.fews.castor.StateParameterGroupComplexType) 

	/**
	 * Method addStateParameterGroup
	 * 
	 * @param index
	 * @param vStateParameterGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addStateParameterGroup(
			final int index,
			final nl.ixvodex.fews.castor.StateParameterGroupComplexType vStateParameterGroup)
		throws java.lang.IndexOutOfBoundsException
	{
		// Inserts at index, 0 to size inclusive, shifting later elements up.
		_stateParameterGroupList.add(index, vStateParameterGroup);
	} //-- void addStateParameterGroup(int, nl.ixvodex.fews.castor.StateParameterGroupComplexType) 

	/**
	 * Method clearModel
	 */
	public void clearModel()
	{
		_modelList.clear();
	} //-- void clearModel() 

	/**
	 * Method clearSeriesGroup
	 */
	public void clearSeriesGroup()
	{
		_seriesGroupList.clear();
	} //-- void clearSeriesGroup() 

	/**
	 * Method clearStateParameter
	 */
	public void clearStateParameter()
	{
		_stateParameterList.clear();
	} //-- void clearStateParameter() 

	/**
	 * Method clearStateParameterGroup
	 */
	public void clearStateParameterGroup()
	{
		_stateParameterGroupList.clear();
	} //-- void clearStateParameterGroup() 

	/**
	 * Method enumerateModel
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateModel()
	{
		// The enumeration wraps a live iterator over the list. Adding or removing models while
		// enumerating makes the next fetch throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_modelList.iterator());
	} //-- java.util.Enumeration enumerateModel() 

	/**
	 * Method enumerateSeriesGroup
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateSeriesGroup()
	{
		// Live view of the list; do not modify the list while enumerating.
		return new org.exolab.castor.util.IteratorEnumeration(_seriesGroupList.iterator());
	} //-- java.util.Enumeration enumerateSeriesGroup() 

	/**
	 * Method enumerateStateParameter
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateStateParameter()
	{
		return new org.exolab.castor.util.IteratorEnumeration(_stateParameterList.iterator());
	} //-- java.util.Enumeration enumerateStateParameter() 

	/**
	 * Method enumerateStateParameterGroup
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateStateParameterGroup()
	{
		return new org.exolab.castor.util.IteratorEnumeration(_stateParameterGroupList.iterator());
	} //-- java.util.Enumeration enumerateStateParameterGroup() 

	/**
	 * Returns the value of field 'general'.
	 * 
	 * @return StateModifiersDisplayGeneralComplexType
	 * @return the value of field 'general'.
	 */
	public nl.ixvodex.fews.castor.StateModifiersDisplayGeneralComplexType getGeneral()
	{
		// Null until setGeneral is called or the element is unmarshalled.
		return this._general;
	} //-- nl.ixvodex.fews.castor.StateModifiersDisplayGeneralComplexType getGeneral() 

	/**
	 * Method getModel
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return ModelComplexType
	 */
	public nl.ixvodex.fews.castor.ModelComplexType getModel(
			final int index)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _modelList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (nl.ixvodex.fews.castor.ModelComplexType) _modelList.get(index);
	} //-- nl.ixvodex.fews.castor.ModelComplexType getModel(int) 

	/**
	 * Method getModel
	 * 
	 * @return ModelComplexType
	 */
	public nl.ixvodex.fews.castor.ModelComplexType[] getModel()
	{
		// Returns a new array in list order, so changing the array does not change the list, but
		// the element objects are shared. An empty list gives a zero-length array, never null.
		int size = _modelList.size();
		nl.ixvodex.fews.castor.ModelComplexType[] mArray = new nl.ixvodex.fews.castor.ModelComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.ModelComplexType) _modelList.get(index);
		}
		return mArray;
	} //-- nl.ixvodex.fews.castor.ModelComplexType[] getModel() 

	/**
	 * Method getModelCount
	 * 
	 * @return int
	 */
	public int getModelCount()
	{
		return _modelList.size();
	} //-- int getModelCount() 

	/**
	 * Returns the value of field 'modelGroups'.
	 * 
	 * @return ModelGroupsComplexType
	 * @return the value of field 'modelGroups'.
	 */
	public nl.ixvodex.fews.castor.ModelGroupsComplexType getModelGroups()
	{
		return this._modelGroups;
	} //-- nl.ixvodex.fews.castor.ModelGroupsComplexType getModelGroups() 

	/**
	 * Method getSeriesGroup
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return SeriesGroupComplexType
	 */
	public nl.ixvodex.fews.castor.SeriesGroupComplexType getSeriesGroup(
			final int index)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _seriesGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (nl.ixvodex.fews.castor.SeriesGroupComplexType) _seriesGroupList.get(index);
	} //-- nl.ixvodex.fews.castor.SeriesGroupComplexType getSeriesGroup(int) 

	/**
	 * Method getSeriesGroup
	 * 
	 * @return SeriesGroupComplexType
	 */
	public nl.ixvodex.fews.castor.SeriesGroupComplexType[] getSeriesGroup()
	{
		int size = _seriesGroupList.size();
		// New array, shared elements, zero-length when empty.
		nl.ixvodex.fews.castor.SeriesGroupComplexType[] mArray = new nl.ixvodex.fews.castor.SeriesGroupComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.SeriesGroupComplexType) _seriesGroupList.get(index);
		}
		return mArray;
	} //-- nl.ixvodex.fews.castor.SeriesGroupComplexType[] getSeriesGroup() 

	/**
	 * Method getSeriesGroupCount
	 * 
	 * @return int
	 */
	public int getSeriesGroupCount()
	{
		return _seriesGroupList.size();
	} //-- int getSeriesGroupCount() 

	/**
	 * Method getStateParameter
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return StateParameterComplexType
	 */
	public nl.ixvodex.fews.castor.StateParameterComplexType getStateParameter(
			final int index)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _stateParameterList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (nl.ixvodex.fews.castor.StateParameterComplexType) _stateParameterList.get(index);
	} //-- nl.ixvodex.fews.castor.StateParameterComplexType getStateParameter(int) 

	/**
	 * Method getStateParameter
	 * 
	 * @return StateParameterComplexType
	 */
	public nl.ixvodex.fews.castor.StateParameterComplexType[] getStateParameter()
	{
		int size = _stateParameterList.size();
		// New array, shared elements, zero-length when empty.
		nl.ixvodex.fews.castor.StateParameterComplexType[] mArray = new nl.ixvodex.fews.castor.StateParameterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.StateParameterComplexType) _stateParameterList.get(index);
		}
		return mArray;
	} //-- nl.ixvodex.fews.castor.StateParameterComplexType[] getStateParameter() 

	/**
	 * Method getStateParameterCount
	 * 
	 * @return int
	 */
	public int getStateParameterCount()
	{
		return _stateParameterList.size();
	} //-- int getStateParameterCount() 

	/**
	 * Method getStateParameterGroup
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return StateParameterGroupComplexType
	 */
	public nl.ixvodex.fews.castor.StateParameterGroupComplexType getStateParameterGroup(
			final int index)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _stateParameterGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (nl.ixvodex.fews.castor.StateParameterGroupComplexType) _stateParameterGroupList.get(index);
	} //-- nl.ixvodex.fews.castor.StateParameterGroupComplexType getStateParameterGroup(int) 

	/**
	 * Method getStateParameterGroup
	 * 
	 * @return StateParameterGroupComplexType
	 */
	public nl.ixvodex.fews.castor.StateParameterGroupComplexType[] getStateParameterGroup()
	{
		int size = _stateParameterGroupList.size();
		// New array, shared elements, zero-length when empty.
		nl.ixvodex.fews.castor.StateParameterGroupComplexType[] mArray = new nl.ixvodex.fews.castor.StateParameterGroupComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.StateParameterGroupComplexType) _stateParameterGroupList.get(index);
		}
		return mArray;
	} //-- nl.ixvodex.fews.castor.StateParameterGroupComplexType[] getStateParameterGroup() 

	/**
	 * Method getStateParameterGroupCount
	 * 
	 * @return int
	 */
	public int getStateParameterGroupCount()
	{
		return _stateParameterGroupList.size();
	} //-- int getStateParameterGroupCount() 

	/**
	 * Returns the value of field 'timeSeriesDisplay'.
	 * 
	 * @return TimeSeriesDisplayConfigComplexType
	 * @return the value of field 'timeSeriesDisplay'.
	 */
	public nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType getTimeSeriesDisplay()
	{
		return this._timeSeriesDisplay;
	} //-- nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType getTimeSeriesDisplay() 

	/**
	 * Method isValid
	 * 
	 * @return boolean
	 */
	public boolean isValid()
	{
		// Only ValidationException is turned into false. Any other exception thrown during
		// validation propagates to the caller.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(
			final java.io.Writer out)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor finds the descriptor for this class itself. Validation runs as part of
		// marshalling, so an invalid object fails with ValidationException.
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal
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
		throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Method removeModel
	 * 
	 * @param vModel
	 * @return boolean
	 */
	public boolean removeModel(
			final nl.ixvodex.fews.castor.ModelComplexType vModel)
	{
		// Removes only the first element equal to vModel, using equals. Returns false and leaves
		// the list unchanged when none matches.
		boolean removed = _modelList.remove(vModel);
		return removed;
	} //-- boolean removeModel(nl.ixvodex.fews.castor.ModelComplexType) 

	/**
	 * Method removeSeriesGroup
	 * 
	 * @param vSeriesGroup
	 * @return boolean
	 */
	public boolean removeSeriesGroup(
			final nl.ixvodex.fews.castor.SeriesGroupComplexType vSeriesGroup)
	{
		// Removes the first equal element only; returns false if absent.
		boolean removed = _seriesGroupList.remove(vSeriesGroup);
		return removed;
	} //-- boolean removeSeriesGroup(nl.ixvodex.fews.castor.SeriesGroupComplexType) 

	/**
	 * Method removeStateParameter
	 * 
	 * @param vStateParameter
	 * @return boolean
	 */
	public boolean removeStateParameter(
			final nl.ixvodex.fews.castor.StateParameterComplexType vStateParameter)
	{
		// Removes the first equal element only; returns false if absent.
		boolean removed = _stateParameterList.remove(vStateParameter);
		return removed;
	} //-- boolean removeStateParameter(nl.ixvodex.fews.castor.StateParameterComplexType) 

	/**
	 * Method removeStateParameterGroup
	 * 
	 * @param vStateParameterGroup
	 * @return boolean
	 */
	public boolean removeStateParameterGroup(
			final nl.ixvodex.fews.castor.StateParameterGroupComplexType vStateParameterGroup)
	{
		// Removes the first equal element only; returns false if absent.
		boolean removed = _stateParameterGroupList.remove(vStateParameterGroup);
		return removed;
	} //-- boolean removeStateParameterGroup(nl.ixvodex.fews.castor.StateParameterGroupComplexType) 

	/**
	 * Sets the value of field 'general'.
	 * 
	 * @param general the value of field 'general'.
	 */
	public void setGeneral(
			final nl.ixvodex.fews.castor.StateModifiersDisplayGeneralComplexType general)
	{
		this._general = general;
	} //-- void setGeneral(nl.ixvodex.fews.castor.StateModifiersDisplayGeneralComplexType) 

	/**
	 * Method setModel
	 * 
	 * @param index
	 * @param vModel
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setModel(
			final int index,
			final nl.ixvodex.fews.castor.ModelComplexType vModel)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _modelList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the element in place; the list size does not change. A null vModel is stored as
		// is.
		_modelList.set(index, vModel);
	} //-- void setModel(int, nl.ixvodex.fews.castor.ModelComplexType) 

	/**
	 * Method setModel
	 * 
	 * @param modelArray
	 */
	public void setModel(
			final nl.ixvodex.fews.castor.ModelComplexType[] modelArray)
	{
		//-- copy array
		_modelList.clear();
		
		// The list is cleared before the array is read, so a null array throws
		// NullPointerException and leaves the list empty. Null entries in the array are copied as
		// is.
		for (int i = 0; i < modelArray.length; i++) {
			_modelList.add(modelArray[i]);
		}
	} //-- void setModel(nl.ixvodex.fews.castor.ModelComplexType[]) 

	/**
	 * Sets the value of field 'modelGroups'.
	 * 
	 * @param modelGroups the value of field 'modelGroups'.
	 */
	public void setModelGroups(
			final nl.ixvodex.fews.castor.ModelGroupsComplexType modelGroups)
	{
		this._modelGroups = modelGroups;
	} //-- void setModelGroups(nl.ixvodex.fews.castor.ModelGroupsComplexType) 

	/**
	 * Method setSeriesGroup
	 * 
	 * @param index
	 * @param vSeriesGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setSeriesGroup(
			final int index,
			final nl.ixvodex.fews.castor.SeriesGroupComplexType vSeriesGroup)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _seriesGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_seriesGroupList.set(index, vSeriesGroup);
	} //-- void setSeriesGroup(int, nl.ixvodex.fews.castor.SeriesGroupComplexType) 

	/**
	 * Method setSeriesGroup
	 * 
	 * @param seriesGroupArray
	 */
	public void setSeriesGroup(
			final nl.ixvodex.fews.castor.SeriesGroupComplexType[] seriesGroupArray)
	{
		//-- copy array
		_seriesGroupList.clear();
		
		// Cleared before reading, so a null array leaves the list empty and throws
		// NullPointerException.
		for (int i = 0; i < seriesGroupArray.length; i++) {
			_seriesGroupList.add(seriesGroupArray[i]);
		}
	} //-- void setSeriesGroup(nl.ixvodex.fews.castor.SeriesGroupComplexType[]) 

	/**
	 * Method setStateParameter
	 * 
	 * @param index
	 * @param vStateParameter
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setStateParameter(
			final int index,
			final nl.ixvodex.fews.castor.StateParameterComplexType vStateParameter)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _stateParameterList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_stateParameterList.set(index, vStateParameter);
	} //-- void setStateParameter(int, nl.ixvodex.fews.castor.StateParameterComplexType) 

	/**
	 * Method setStateParameter
	 * 
	 * @param stateParameterArray
	 */
	public void setStateParameter(
			final nl.ixvodex.fews.castor.StateParameterComplexType[] stateParameterArray)
	{
		//-- copy array
		_stateParameterList.clear();
		
		// Cleared before reading, so a null array leaves the list empty and throws
		// NullPointerException.
		for (int i = 0; i < stateParameterArray.length; i++) {
			_stateParameterList.add(stateParameterArray[i]);
		}
	} //-- void setStateParameter(nl.ixvodex.fews.castor.StateParameterComplexType[]) 

	/**
	 * Method setStateParameterGroup
	 * 
	 * @param index
	 * @param vStateParameterGroup
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setStateParameterGroup(
			final int index,
			final nl.ixvodex.fews.castor.StateParameterGroupComplexType vStateParameterGroup)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _stateParameterGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_stateParameterGroupList.set(index, vStateParameterGroup);
	} //-- void setStateParameterGroup(int, nl.ixvodex.fews.castor.StateParameterGroupComplexType) 

	/**
	 * Method setStateParameterGroup
	 * 
	 * @param stateParameterGroupArray
	 */
	public void setStateParameterGroup(
			final nl.ixvodex.fews.castor.StateParameterGroupComplexType[] stateParameterGroupArray)
	{
		//-- copy array
		_stateParameterGroupList.clear();
		
		// Cleared before reading, so a null array leaves the list empty and throws
		// NullPointerException.
		for (int i = 0; i < stateParameterGroupArray.length; i++) {
			_stateParameterGroupList.add(stateParameterGroupArray[i]);
		}
	} //-- void setStateParameterGroup(nl.ixvodex.fews.castor.StateParameterGroupComplexType[]) 

	/**
	 * Sets the value of field 'timeSeriesDisplay'.
	 * 
	 * @param timeSeriesDisplay the value of field
	 * 'timeSeriesDisplay'.
	 */
	public void setTimeSeriesDisplay(
			final nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType timeSeriesDisplay)
	{
		this._timeSeriesDisplay = timeSeriesDisplay;
	} //-- void setTimeSeriesDisplay(nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType) 

	/**
	 * Method unmarshalStateEditorComplexType
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return StateEditorComplexType
	 */
	public static nl.ixvodex.fews.castor.StateEditorComplexType unmarshalStateEditorComplexType(
			final java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Returns a new object built from the reader. Elements arrive through the descriptor's
		// handlers in document order.
		return (nl.ixvodex.fews.castor.StateEditorComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StateEditorComplexType.class, reader);
	} //-- nl.ixvodex.fews.castor.StateEditorComplexType unmarshalStateEditorComplexType(java.io.Reader) 

	/**
	 * Method validate
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate()
		throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator on every call checks this object against the rules in its Castor
		// descriptor.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate() 

}

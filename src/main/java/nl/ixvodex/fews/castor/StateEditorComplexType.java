package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class StateEditorComplexType.
 */
@SuppressWarnings("serial")
public class StateEditorComplexType implements java.io.Serializable
{

    /**
     * Field _general.
     */
    private StateModifiersDisplayGeneralComplexType _general;

    /**
     * Field _modelGroups.
     */
    private ModelGroupsComplexType _modelGroups;

    /**
     * Field _modelList.
     */
    private java.util.ArrayList _modelList;

    /**
     * Field _stateParameterGroupList.
     */
    private java.util.ArrayList _stateParameterGroupList;

    /**
     * Field _seriesGroupList.
     */
    private java.util.ArrayList _seriesGroupList;

    /**
     * Field _stateParameterList.
     */
    private java.util.ArrayList _stateParameterList;

    /**
     * Field _timeSeriesDisplay.
     */
    private TimeSeriesDisplayConfigComplexType _timeSeriesDisplay;

    /**
     * Constructor StateEditorComplexType.
     */
    public StateEditorComplexType()
    {
        // All four lists start empty rather than null. general, modelGroups and timeSeriesDisplay
        // stay null until set, so a fresh instance does not yet meet the descriptor's required
        // fields.
        super();
        _modelList = new java.util.ArrayList();
        _stateParameterGroupList = new java.util.ArrayList();
        _seriesGroupList = new java.util.ArrayList();
        _stateParameterList = new java.util.ArrayList();
    }

    /**
     * Method addModel.
     * 
     * @param vModel
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public void addModel(final ModelComplexType vModel)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends, keeping null and duplicate entries. This single-argument form is the one passed
        // to the descriptor's list handler.
        _modelList.add(vModel);
    }

    /**
     * Method addModel.
     * 
     * @param index
     * @param vModel
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public void addModel(final int index,
                         final ModelComplexType vModel)
        throws java.lang.IndexOutOfBoundsException
    {
        // Valid indexes run from 0 to the current count. An index equal to the count appends, and
        // any other out-of-range index throws IndexOutOfBoundsException.
        _modelList.add(index, vModel);
    }

    /**
     * Method addSeriesGroup.
     * 
     * @param vSeriesGroup
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public void addSeriesGroup(final SeriesGroupComplexType vSeriesGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends. This form is the one passed to the descriptor's list handler.
        _seriesGroupList.add(vSeriesGroup);
    }

    /**
     * Method addSeriesGroup.
     * 
     * @param index
     * @param vSeriesGroup
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public void addSeriesGroup(final int index,
                               final SeriesGroupComplexType vSeriesGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // An index equal to the count appends. An index outside 0 to count throws
        // IndexOutOfBoundsException.
        _seriesGroupList.add(index, vSeriesGroup);
    }

    /**
     * Method addStateParameter.
     * 
     * @param vStateParameter
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public void addStateParameter(final StateParameterComplexType vStateParameter)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends. This form is the one passed to the descriptor's list handler.
        _stateParameterList.add(vStateParameter);
    }

    /**
     * Method addStateParameter.
     * 
     * @param index
     * @param vStateParameter
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public void addStateParameter(final int index,
                                  final StateParameterComplexType vStateParameter)
        throws java.lang.IndexOutOfBoundsException
    {
        // An index equal to the count appends. An index outside 0 to count throws
        // IndexOutOfBoundsException.
        _stateParameterList.add(index, vStateParameter);
    }

    /**
     * Method addStateParameterGroup.
     * 
     * @param vStateParameterGroup
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public void addStateParameterGroup(final StateParameterGroupComplexType vStateParameterGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends. This form is the one passed to the descriptor's list handler.
        _stateParameterGroupList.add(vStateParameterGroup);
    }

    /**
     * Method addStateParameterGroup.
     * 
     * @param index
     * @param vStateParameterGroup
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public void addStateParameterGroup(final int index,
                                       final StateParameterGroupComplexType vStateParameterGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // An index equal to the count appends. An index outside 0 to count throws
        // IndexOutOfBoundsException.
        _stateParameterGroupList.add(index, vStateParameterGroup);
    }

    /**
     * Method clearModel.
     */
    public void clearModel()
    {
        // An empty model list does not meet the descriptor, which requires at least one model.
        _modelList.clear();
    }

    /**
     * Method clearSeriesGroup.
     */
    public void clearSeriesGroup()
    {
        // seriesGroup has minOccurs 0 in the descriptor, so an empty list still validates.
        _seriesGroupList.clear();
    }

    /**
     * Method clearStateParameter.
     */
    public void clearStateParameter()
    {
        // The descriptor requires at least one stateParameter, so validation fails until one is
        // added again.
        _stateParameterList.clear();
    }

    /**
     * Method clearStateParameterGroup.
     */
    public void clearStateParameterGroup()
    {
        // The descriptor requires at least one stateParameterGroup, so validation fails until one
        // is added again.
        _stateParameterGroupList.clear();
    }

    /**
     * Method enumerateModel.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateModel()
    {
        // Walks the live list. Changing the models while enumerating makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_modelList.iterator());

    }

    /**
     * Method enumerateSeriesGroup.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateSeriesGroup()
    {
        // Walks the live list, with the same rule as enumerateModel.
        return new org.exolab.castor.util.IteratorEnumeration(_seriesGroupList.iterator());

    }

    /**
     * Method enumerateStateParameter.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateStateParameter()
    {
        // Walks the live list, with the same rule as enumerateModel.
        return new org.exolab.castor.util.IteratorEnumeration(_stateParameterList.iterator());

    }

    /**
     * Method enumerateStateParameterGroup.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateStateParameterGroup()
    {
        // Walks the live list, with the same rule as enumerateModel.
        return new org.exolab.castor.util.IteratorEnumeration(_stateParameterGroupList.iterator());

    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return StateModifiersDisplayGeneralComplexType
     * @return the value of field 'general'.
     */
    public StateModifiersDisplayGeneralComplexType getGeneral()
    {
        // Null until set. The descriptor marks general as required.
        return _general;
    }

    /**
     * Method getModel.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     * @return ModelComplexType
     */
    public ModelComplexType getModel(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _modelList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        return (ModelComplexType) _modelList.get(index);
    }

    /**
     * Method getModel.Returns the contents of the collection in an Array.
     * 
     * @return ModelComplexType
     */
    public ModelComplexType[] getModel()
    {
        // Returns a fresh array each call, with zero length when empty. This is the getter passed
        // to the descriptor's list handler.
        int size = _modelList.size();
        ModelComplexType[] mArray = new ModelComplexType[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (ModelComplexType) _modelList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModelCount.
     * 
     * @return int
     */
    public int getModelCount()
    {
        return _modelList.size();
    }

    /**
     * Returns the value of field 'modelGroups'.
     * 
     * @return ModelGroupsComplexType
     * @return the value of field 'modelGroups'.
     */
    public ModelGroupsComplexType getModelGroups()
    {
        // Null until set. The descriptor marks modelGroups as required.
        return _modelGroups;
    }

    /**
     * Method getSeriesGroup.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     * @return SeriesGroupComplexType
     */
    public SeriesGroupComplexType getSeriesGroup(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _seriesGroupList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        return (SeriesGroupComplexType) _seriesGroupList.get(index);
    }

    /**
     * Method getSeriesGroup.Returns the contents of the collection in an Array.
     * 
     * @return SeriesGroupComplexType
     */
    public SeriesGroupComplexType[] getSeriesGroup()
    {
        // Returns a fresh array each call. The series groups themselves are shared with the list.
        int size = _seriesGroupList.size();
        SeriesGroupComplexType[] mArray = new SeriesGroupComplexType[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (SeriesGroupComplexType) _seriesGroupList.get(index);
        }
        return mArray;
    }

    /**
     * Method getSeriesGroupCount.
     * 
     * @return int
     */
    public int getSeriesGroupCount()
    {
        return _seriesGroupList.size();
    }

    /**
     * Method getStateParameter.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     * @return StateParameterComplexType
     */
    public StateParameterComplexType getStateParameter(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _stateParameterList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        return (StateParameterComplexType) _stateParameterList.get(index);
    }

    /**
     * Method getStateParameter.Returns the contents of the collection in an
     * Array.
     * 
     * @return StateParameterComplexType
     */
    public StateParameterComplexType[] getStateParameter()
    {
        // Returns a fresh array each call. The parameters themselves are shared with the list.
        int size = _stateParameterList.size();
        StateParameterComplexType[] mArray = new StateParameterComplexType[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (StateParameterComplexType) _stateParameterList.get(index);
        }
        return mArray;
    }

    /**
     * Method getStateParameterCount.
     * 
     * @return int
     */
    public int getStateParameterCount()
    {
        return _stateParameterList.size();
    }

    /**
     * Method getStateParameterGroup.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     * @return StateParameterGroupComplexType
     */
    public StateParameterGroupComplexType getStateParameterGroup(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _stateParameterGroupList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        return (StateParameterGroupComplexType) _stateParameterGroupList.get(index);
    }

    /**
     * Method getStateParameterGroup.Returns the contents of the collection in
     * an Array.
     * 
     * @return StateParameterGroupComplexType
     */
    public StateParameterGroupComplexType[] getStateParameterGroup()
    {
        // Returns a fresh array each call. The groups themselves are shared with the list.
        int size = _stateParameterGroupList.size();
        StateParameterGroupComplexType[] mArray = new StateParameterGroupComplexType[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (StateParameterGroupComplexType) _stateParameterGroupList.get(index);
        }
        return mArray;
    }

    /**
     * Method getStateParameterGroupCount.
     * 
     * @return int
     */
    public int getStateParameterGroupCount()
    {
        return _stateParameterGroupList.size();
    }

    /**
     * Returns the value of field 'timeSeriesDisplay'.
     * 
     * @return TimeSeriesDisplayConfigComplexType
     * @return the value of field 'timeSeriesDisplay'.
     */
    public TimeSeriesDisplayConfigComplexType getTimeSeriesDisplay()
    {
        // Optional in the descriptor. Null when absent.
        return _timeSeriesDisplay;
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        // Only ValidationException becomes false. Other exceptions propagate.
        try
        {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     * @param out
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @throws java.io.IOException
     *             if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeModel.
     * 
     * @param vModel
     * @return true if the object was removed from the collection.
     */
    public boolean removeModel(final ModelComplexType vModel)
    {
        // Removes only the first equal element. Returns false when none matches.
        boolean removed = _modelList.remove(vModel);
        return removed;
    }

    /**
     * Method removeSeriesGroup.
     * 
     * @param vSeriesGroup
     * @return true if the object was removed from the collection.
     */
    public boolean removeSeriesGroup(final SeriesGroupComplexType vSeriesGroup)
    {
        boolean removed = _seriesGroupList.remove(vSeriesGroup);
        return removed;
    }

    /**
     * Method removeStateParameter.
     * 
     * @param vStateParameter
     * @return true if the object was removed from the collection.
     */
    public boolean removeStateParameter(final StateParameterComplexType vStateParameter)
    {
        boolean removed = _stateParameterList.remove(vStateParameter);
        return removed;
    }

    /**
     * Method removeStateParameterGroup.
     * 
     * @param vStateParameterGroup
     * @return true if the object was removed from the collection.
     */
    public boolean removeStateParameterGroup(final StateParameterGroupComplexType vStateParameterGroup)
    {
        boolean removed = _stateParameterGroupList.remove(vStateParameterGroup);
        return removed;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general
     *            the value of field 'general'.
     */
    public void setGeneral(final StateModifiersDisplayGeneralComplexType general)
    {
        _general = general;
    }

    /**
     * Method setModel.
     * 
     * @param index
     * @param vModel
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public void setModel(final int index,
                         final ModelComplexType vModel)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _modelList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place without shifting the others.
        _modelList.set(index, vModel);
    }

    /**
     * Method setModel.
     * 
     * @param modelArray
     */
    public void setModel(final ModelComplexType[] modelArray)
    {
        // -- copy array
        _modelList.clear();

        // The list is cleared before copying. A null array throws NullPointerException with the
        // models already gone.
        for (int i = 0; i < modelArray.length; i++)
        {
            _modelList.add(modelArray[i]);
        }
    }

    /**
     * Sets the value of field 'modelGroups'.
     * 
     * @param modelGroups
     *            the value of field 'modelGroups'.
     */
    public void setModelGroups(final ModelGroupsComplexType modelGroups)
    {
        _modelGroups = modelGroups;
    }

    /**
     * Method setSeriesGroup.
     * 
     * @param index
     * @param vSeriesGroup
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public void setSeriesGroup(final int index,
                               final SeriesGroupComplexType vSeriesGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _seriesGroupList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place without shifting the others.
        _seriesGroupList.set(index, vSeriesGroup);
    }

    /**
     * Method setSeriesGroup.
     * 
     * @param seriesGroupArray
     */
    public void setSeriesGroup(final SeriesGroupComplexType[] seriesGroupArray)
    {
        // -- copy array
        _seriesGroupList.clear();

        // Cleared first, so a null array leaves the list empty before throwing.
        for (int i = 0; i < seriesGroupArray.length; i++)
        {
            _seriesGroupList.add(seriesGroupArray[i]);
        }
    }

    /**
     * Method setStateParameter.
     * 
     * @param index
     * @param vStateParameter
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public void setStateParameter(final int index,
                                  final StateParameterComplexType vStateParameter)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _stateParameterList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place without shifting the others.
        _stateParameterList.set(index, vStateParameter);
    }

    /**
     * Method setStateParameter.
     * 
     * @param stateParameterArray
     */
    public void setStateParameter(final StateParameterComplexType[] stateParameterArray)
    {
        // -- copy array
        _stateParameterList.clear();

        // Cleared first, so a null array leaves the list empty before throwing.
        for (int i = 0; i < stateParameterArray.length; i++)
        {
            _stateParameterList.add(stateParameterArray[i]);
        }
    }

    /**
     * Method setStateParameterGroup.
     * 
     * @param index
     * @param vStateParameterGroup
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public void setStateParameterGroup(final int index,
                                       final StateParameterGroupComplexType vStateParameterGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _stateParameterGroupList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place without shifting the others.
        _stateParameterGroupList.set(index, vStateParameterGroup);
    }

    /**
     * Method setStateParameterGroup.
     * 
     * @param stateParameterGroupArray
     */
    public void setStateParameterGroup(final StateParameterGroupComplexType[] stateParameterGroupArray)
    {
        // -- copy array
        _stateParameterGroupList.clear();

        // Cleared first, so a null array leaves the list empty before throwing.
        for (int i = 0; i < stateParameterGroupArray.length; i++)
        {
            _stateParameterGroupList.add(stateParameterGroupArray[i]);
        }
    }

    /**
     * Sets the value of field 'timeSeriesDisplay'.
     * 
     * @param timeSeriesDisplay
     *            the value of field 'timeSeriesDisplay'.
     */
    public void setTimeSeriesDisplay(final TimeSeriesDisplayConfigComplexType timeSeriesDisplay)
    {
        _timeSeriesDisplay = timeSeriesDisplay;
    }

    /**
     * Method unmarshalStateEditorComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     * @return the unmarshaled StateEditorComplexType
     */
    public static StateEditorComplexType unmarshalStateEditorComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // Castor maps the XML through StateEditorComplexTypeDescriptor. Element names, order and
        // required fields therefore follow that class.
        return (StateEditorComplexType) Unmarshaller.unmarshal(StateEditorComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // The rules come from the descriptor. general, modelGroups and at least one each of model,
        // stateParameterGroup and stateParameter are required, while seriesGroup and
        // timeSeriesDisplay may be absent.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

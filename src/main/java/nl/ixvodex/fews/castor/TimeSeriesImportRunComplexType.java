/*
 * Describes one import run as a bean of single-valued parts (general settings, properties and a
 * choice object) plus seven ordered lists, and moves it to and from XML through Castor. Six of the
 * lists share one pattern: add appends or inserts, get returns one element by index or all as a
 * fresh array, count gives the size, enumerate walks the live list, remove deletes by equality,
 * set replaces by index or refills from an array, and clear empties it. The time-series-set list
 * offers only add, get and count, so entries are only ever appended here. The single-valued parts
 * are stored as plain references with no checks, and validate, isValid, marshal and unmarshal all
 * defer to Castor.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class TimeSeriesImportRunComplexType implements Serializable
{
    /**
     * Separate from the time-series-set list kept inside the choice object; within this class
     * entries here are only appended by addTimeSeriesSet, never removed, replaced or cleared.
     */
    private java.util.ArrayList _timeSeriesSetList = new java.util.ArrayList();

    /**
     * Single-valued part; null until setGeneral is called, and getGeneral returns whatever
     * reference was stored.
     */
    private TimeSeriesImportGeneralComplexType _general;
    /**
     * Raw lists follow; each accessor casts elements to its own type on read, and the typed add
     * and set parameters keep every list holding only that type (or null).
     */
    private ArrayList _toleranceList = new ArrayList();
    private ArrayList _delayList = new ArrayList();
    private ArrayList _startTimeShiftList = new ArrayList();
    private PropertiesComplexType _properties;
    /**
     * Reference to the choice object, which carries its own location and time-series-set lists; it
     * is stored and returned without copying.
     */
    private TimeSeriesImportRunComplexTypeChoice _timeSeriesImportRunComplexTypeChoice;
    private ArrayList _externUnitList = new ArrayList();
    private ArrayList _gribRecordTimeIgnoreList = new ArrayList();
    private ArrayList _interpolateSerieList = new ArrayList();

    public TimeSeriesImportRunComplexType()
    {
        super();
    }

    /**
     * Appends to the end; a plain append cannot raise the declared IndexOutOfBoundsException.
     */
    public void addDelay(final DelayComplexType vDelay) throws IndexOutOfBoundsException
    {
        _delayList.add(vDelay);
    }

    /**
     * Inserts and shifts later delays right; index may run from 0 to the current size inclusive,
     * e.g. index 2 on a two-element list adds a third at the end.
     */
    public void addDelay(final int index, final DelayComplexType vDelay) throws IndexOutOfBoundsException
    {
        _delayList.add(index, vDelay);
    }

    public void addExternUnit(final ExternUnit vExternUnit) throws IndexOutOfBoundsException
    {
        _externUnitList.add(vExternUnit);
    }

    public void addExternUnit(final int index, final ExternUnit vExternUnit) throws IndexOutOfBoundsException
    {
        _externUnitList.add(index, vExternUnit);
    }

    public void addGribRecordTimeIgnore(final GribRecordTimeIgnore vGribRecordTimeIgnore) throws IndexOutOfBoundsException
    {
        _gribRecordTimeIgnoreList.add(vGribRecordTimeIgnore);
    }

    public void addGribRecordTimeIgnore(final int index, final GribRecordTimeIgnore vGribRecordTimeIgnore) throws IndexOutOfBoundsException
    {
        _gribRecordTimeIgnoreList.add(index, vGribRecordTimeIgnore);
    }

    public void addInterpolateSerie(final InterpolateSerie interpolateSerie) throws IndexOutOfBoundsException
    {
        _interpolateSerieList.add(interpolateSerie);
    }

    public void addInterpolateSerie(final int index, final InterpolateSerie interpolateSerie) throws IndexOutOfBoundsException
    {
        _interpolateSerieList.add(index, interpolateSerie);
    }

    public void addStartTimeShift(final TimeSeriesImportStartTimeShiftComplexType vStartTimeShift) throws IndexOutOfBoundsException
    {
        _startTimeShiftList.add(vStartTimeShift);
    }

    public void addStartTimeShift(final int index, final TimeSeriesImportStartTimeShiftComplexType vStartTimeShift) throws IndexOutOfBoundsException
    {
        _startTimeShiftList.add(index, vStartTimeShift);
    }

    // (used by the descriptor when the module config file is read)
    public void addTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet)
    {
        _timeSeriesSetList.add(vTimeSeriesSet);
    }

    public void addTolerance(final TimeStampToleranceComplexType vTolerance) throws IndexOutOfBoundsException
    {
        _toleranceList.add(vTolerance);
    }

    public void addTolerance(final int index, final TimeStampToleranceComplexType vTolerance) throws IndexOutOfBoundsException
    {
        _toleranceList.add(index, vTolerance);
    }

    /**
     * Empties the delay list; arrays already returned by getDelay keep their elements because they
     * are separate copies.
     */
    public void clearDelay()
    {
        _delayList.clear();
    }

    public void clearExternUnit()
    {
        _externUnitList.clear();
    }

    public void clearGribRecordTimeIgnore()
    {
        _gribRecordTimeIgnoreList.clear();
    }

    public void clearInterpolateSerie()
    {
        _interpolateSerieList.clear();
    }

    public void clearStartTimeShift()
    {
        _startTimeShiftList.clear();
    }

    public void clearTolerance()
    {
        _toleranceList.clear();
    }

    /**
     * Walks the live delay list through its iterator, not a snapshot, so the list should stay
     * unchanged until the enumeration is finished.
     */
    public Enumeration enumerateDelay()
    {
        return new IteratorEnumeration(_delayList.iterator());
    }

    public Enumeration enumerateExternUnit()
    {
        return new IteratorEnumeration(_externUnitList.iterator());
    }

    public Enumeration enumerateGribRecordTimeIgnore()
    {
        return new IteratorEnumeration(_gribRecordTimeIgnoreList.iterator());
    }

    public Enumeration enumerateInterpolateSerie()
    {
        return new IteratorEnumeration(_interpolateSerieList.iterator());
    }

    public Enumeration enumerateStartTimeShift()
    {
        return new IteratorEnumeration(_startTimeShiftList.iterator());
    }

    public Enumeration enumerateTolerance()
    {
        return new IteratorEnumeration(_toleranceList.iterator());
    }

    /**
     * Reads by position from the raw list and casts the element to DelayComplexType.
     */
    public DelayComplexType getDelay(final int index) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _delayList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        return (DelayComplexType) _delayList.get(index);
    }

    /**
     * Fresh array of the current size filled in list order, e.g. three delays give a three-element
     * array and an empty list a zero-length one; the delay objects are shared with the list.
     */
    public DelayComplexType[] getDelay()
    {
        final int size = _delayList.size();
        final DelayComplexType[] mArray = new DelayComplexType[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (DelayComplexType) _delayList.get(index);
        }
        return mArray;
    }

    public int getDelayCount()
    {
        return _delayList.size();
    }

    public ExternUnit getExternUnit(final int index) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _externUnitList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        return (ExternUnit) _externUnitList.get(index);
    }

    public ExternUnit[] getExternUnit()
    {
        final int size = _externUnitList.size();
        final ExternUnit[] mArray = new ExternUnit[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (ExternUnit) _externUnitList.get(index);
        }
        return mArray;
    }

    public int getExternUnitCount()
    {
        return _externUnitList.size();
    }

    /**
     * Returns the stored reference, null if setGeneral was never called.
     */
    public TimeSeriesImportGeneralComplexType getGeneral()
    {
        return _general;
    }

    public GribRecordTimeIgnore getGribRecordTimeIgnore(final int index) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _gribRecordTimeIgnoreList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        return (GribRecordTimeIgnore) _gribRecordTimeIgnoreList.get(index);
    }

    public GribRecordTimeIgnore[] getGribRecordTimeIgnore()
    {
        final int size = _gribRecordTimeIgnoreList.size();
        final GribRecordTimeIgnore[] mArray = new GribRecordTimeIgnore[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (GribRecordTimeIgnore) _gribRecordTimeIgnoreList.get(index);
        }
        return mArray;
    }

    public int getGribRecordTimeIgnoreCount()
    {
        return _gribRecordTimeIgnoreList.size();
    }

    public InterpolateSerie getInterpolateSerie(final int index) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _interpolateSerieList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        return (InterpolateSerie) _interpolateSerieList.get(index);
    }

    public InterpolateSerie[] getInterpolateSerie()
    {
        final int size = _interpolateSerieList.size();
        final InterpolateSerie[] mArray = new InterpolateSerie[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (InterpolateSerie) _interpolateSerieList.get(index);
        }
        return mArray;
    }

    public int getInterpolateSerieCount()
    {
        return _interpolateSerieList.size();
    }

    public PropertiesComplexType getProperties()
    {
        return _properties;
    }

    public TimeSeriesImportStartTimeShiftComplexType getStartTimeShift(final int index) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _startTimeShiftList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        return (TimeSeriesImportStartTimeShiftComplexType) _startTimeShiftList.get(index);
    }

    public TimeSeriesImportStartTimeShiftComplexType[] getStartTimeShift()
    {
        final int size = _startTimeShiftList.size();
        final TimeSeriesImportStartTimeShiftComplexType[] mArray = new TimeSeriesImportStartTimeShiftComplexType[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (TimeSeriesImportStartTimeShiftComplexType) _startTimeShiftList.get(index);
        }
        return mArray;
    }

    public int getStartTimeShiftCount()
    {
        return _startTimeShiftList.size();
    }

    /**
     * Returns the stored choice object itself, so changes made through the returned reference
     * apply to this run.
     */
    public TimeSeriesImportRunComplexTypeChoice getTimeSeriesImportRunComplexTypeChoice()
    {
        return _timeSeriesImportRunComplexTypeChoice;
    }

    public TimeStampToleranceComplexType getTolerance(final int index) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _toleranceList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        return (TimeStampToleranceComplexType) _toleranceList.get(index);
    }

    public TimeStampToleranceComplexType[] getTolerance()
    {
        final int size = _toleranceList.size();
        final TimeStampToleranceComplexType[] mArray = new TimeStampToleranceComplexType[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (TimeStampToleranceComplexType) _toleranceList.get(index);
        }
        return mArray;
    }

    public int getToleranceCount()
    {
        return _toleranceList.size();
    }

    /**
     * Turns a ValidationException from validate into false; any other exception still propagates.
     */
    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (final ValidationException vex)
        {
            return false;
        }
        return true;
    }

    /**
     * Writes this object as XML to out through Castor's static marshaller; the declared Castor
     * exceptions pass straight through.
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Same as the Writer form, but Castor emits SAX events to handler instead of characters.
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first delay equal to vDelay by equals, shifting later ones left; returns false
     * and leaves the list unchanged when none matches.
     */
    public boolean removeDelay(final DelayComplexType vDelay)
    {
        final boolean removed = _delayList.remove(vDelay);
        return removed;
    }

    public boolean removeExternUnit(final ExternUnit vExternUnit)
    {
        final boolean removed = _externUnitList.remove(vExternUnit);
        return removed;
    }

    public boolean removeGribRecordTimeIgnore(final GribRecordTimeIgnore vGribRecordTimeIgnore)
    {
        final boolean removed = _gribRecordTimeIgnoreList.remove(vGribRecordTimeIgnore);
        return removed;
    }

    public boolean removeInterpolateSerie(final InterpolateSerie interpolateSerie)
    {
		// Returns the list's own result directly, with the same first-match, false-when-absent
		// behaviour as the other remove methods.
		return _interpolateSerieList.remove(interpolateSerie);
    }

    public boolean removeStartTimeShift(final TimeSeriesImportStartTimeShiftComplexType vStartTimeShift)
    {
        final boolean removed = _startTimeShiftList.remove(vStartTimeShift);
        return removed;
    }

    public boolean removeTolerance(final TimeStampToleranceComplexType vTolerance)
    {
        final boolean removed = _toleranceList.remove(vTolerance);
        return removed;
    }

    /**
     * Replaces the delay at index in place; the list size does not change.
     */
    public void setDelay(final int index, final DelayComplexType vDelay) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _delayList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        _delayList.set(index, vDelay);
    }

    /**
     * Replaces all delays with the array's elements in order; the list is cleared first, so a null
     * array leaves it empty before the NullPointerException, and null elements are copied in as
     * nulls.
     */
    public void setDelay(final DelayComplexType[] vDelayArray)
    {
        //-- copy array
        _delayList.clear();
        for (int i = 0; i < vDelayArray.length; i++)
        {
            _delayList.add(vDelayArray[i]);
        }
    }

    public void setExternUnit(final int index, final ExternUnit vExternUnit) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _externUnitList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        _externUnitList.set(index, vExternUnit);
    }

    public void setExternUnit(final ExternUnit[] vExternUnitArray)
    {
        //-- copy array
        _externUnitList.clear();
        for (int i = 0; i < vExternUnitArray.length; i++)
        {
            _externUnitList.add(vExternUnitArray[i]);
        }
    }

    /**
     * Stores the reference as given, null included, with no copy or check.
     */
    public void setGeneral(final TimeSeriesImportGeneralComplexType vGeneral)
    {
        _general = vGeneral;
    }

    public void setGribRecordTimeIgnore(final int index, final GribRecordTimeIgnore vGribRecordTimeIgnore) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _gribRecordTimeIgnoreList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        _gribRecordTimeIgnoreList.set(index, vGribRecordTimeIgnore);
    }

    /**
     * Same clear-then-copy rule as setDelay; an empty array simply leaves the list empty.
     */
    public void setGribRecordTimeIgnore(final GribRecordTimeIgnore[] vGribRecordTimeIgnoreArray)
    {
        //-- copy array
        _gribRecordTimeIgnoreList.clear();

        for (int i = 0; i < vGribRecordTimeIgnoreArray.length; i++)
        {
            _gribRecordTimeIgnoreList.add(vGribRecordTimeIgnoreArray[i]);
        }
    }

    public void setInterpolateSerie(final int index, final InterpolateSerie interpolateSerie) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _interpolateSerieList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        _interpolateSerieList.set(index, interpolateSerie);
    }

    /**
     * Clears and refills in array order, e.g. an array of two interpolations leaves exactly those
     * two in the list.
     */
    public void setInterpolateSerie(final InterpolateSerie[] interpolateSerieArray)
    {
        //-- copy array
        _interpolateSerieList.clear();
        for (int i = 0; i < interpolateSerieArray.length; i++)
        {
            _interpolateSerieList.add(interpolateSerieArray[i]);
        }
    }

    public void setProperties(final PropertiesComplexType vProperties)
    {
        _properties = vProperties;
    }

    public void setStartTimeShift(final int index, final TimeSeriesImportStartTimeShiftComplexType vStartTimeShift) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _startTimeShiftList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        _startTimeShiftList.set(index, vStartTimeShift);
    }

    public void setStartTimeShift(final TimeSeriesImportStartTimeShiftComplexType[] vStartTimeShiftArray)
    {
        //-- copy array
        _startTimeShiftList.clear();
        for (int i = 0; i < vStartTimeShiftArray.length; i++)
        {
            _startTimeShiftList.add(vStartTimeShiftArray[i]);
        }
    }

    /**
     * Replaces the choice reference; passing null removes it.
     */
    public void setTimeSeriesImportRunComplexTypeChoice(final TimeSeriesImportRunComplexTypeChoice vTimeSeriesImportRunComplexTypeChoice)
    {
        _timeSeriesImportRunComplexTypeChoice = vTimeSeriesImportRunComplexTypeChoice;
    }

    public void setTolerance(final int index, final TimeStampToleranceComplexType vTolerance) throws IndexOutOfBoundsException
    {
        if (index < 0 || index > _toleranceList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        _toleranceList.set(index, vTolerance);
    }

    /**
     * Same clear-then-copy rule as setDelay, applied to the tolerance list.
     */
    public void setTolerance(final TimeStampToleranceComplexType[] vToleranceArray)
    {
        //-- copy array
        _toleranceList.clear();

        for (int i = 0; i < vToleranceArray.length; i++)
        {
            _toleranceList.add(vToleranceArray[i]);
        }
    }

    /**
     * Reads XML from reader through Castor into a new instance and casts it; the declared Castor
     * exceptions pass straight to the caller.
     */
    public static TimeSeriesImportRunComplexType unmarshalTimeSeriesImportRunComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (TimeSeriesImportRunComplexType) Unmarshaller.unmarshal(TimeSeriesImportRunComplexType.class, reader);
    }

    /**
     * Creates a new Castor Validator on each call and checks this object with it; a failure is
     * thrown as ValidationException rather than returned.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        final Validator validator = new Validator();
        validator.validate(this);
    }

    /**
     * Method getTimeSeriesSet.
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @param index
     * @return the value of the TimeSeriesSetComplexType at the
     * given index
     */
    public TimeSeriesSetComplexType getTimeSeriesSet(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The raw element is cast to TimeSeriesSetComplexType, which holds because
        // addTimeSeriesSet is the only way entries enter this list.
        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    /**
     * Method getTimeSeriesSet.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public TimeSeriesSetComplexType[] getTimeSeriesSet() {
        int size = _timeSeriesSetList.size();
        TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            // Copies in list order into the fresh array; the set objects themselves are shared
            // with the list.
            mArray[index] = (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTimeSeriesSetCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesSetCount() {
        // Counts only the sets held directly on this object, not those inside the choice object.
        return _timeSeriesSetList.size();
    }

}

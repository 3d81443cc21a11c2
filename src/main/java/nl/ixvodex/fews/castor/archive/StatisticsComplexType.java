/*
 * Holds the thresholdCrossings entries of a statistics element in one ordered list. Entries are
 * added or inserted one at a time or replaced from an array, and read back by index, as an array
 * copy or as an Enumeration. Castor reads and writes the list through the getter and adder
 * registered in StatisticsComplexTypeDescriptor. marshal writes the object to XML, and
 * unmarshalStatisticsComplexType builds one from a Reader. validate and isValid check an instance
 * against the descriptor's rules, under which an empty list is allowed.
 */
package nl.ixvodex.fews.castor.archive;

public class StatisticsComplexType
implements java.io.Serializable
{
    /**
     * Keeps insertion order, which becomes the order of thresholdCrossings elements when written.
     */
    private java.util.ArrayList<nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType> _thresholdCrossingsList;

    public StatisticsComplexType() {
        super();
        _thresholdCrossingsList = new java.util.ArrayList<nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType>();
    }

    public void addThresholdCrossings(
            final nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType vThresholdCrossings)
            throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Castor calls this for each thresholdCrossings element while reading.
        _thresholdCrossingsList.add(vThresholdCrossings);
    }

    public void addThresholdCrossings(
            final int index,
            final nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType vThresholdCrossings)
            throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at the index and shifts later entries right. ArrayList rejects a negative index
        // or one beyond the size.
        _thresholdCrossingsList.add(index, vThresholdCrossings);
    }

    public void clearThresholdCrossings()
    {
        _thresholdCrossingsList.clear();
    }

    public java.util.Enumeration<? extends nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType> enumerateThresholdCrossings()
    {
        // Backed by the live list, so changes made during enumeration can make iteration fail.
        return new org.exolab.castor.util.IteratorEnumeration(_thresholdCrossingsList.iterator());
    }

    public nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType getThresholdCrossings(
            final int index)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _thresholdCrossingsList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        // A negative index is rejected before the list is read, with an IndexOutOfBoundsException
        // that carries no message.
        return _thresholdCrossingsList.get(index);
    }

    public nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType[] getThresholdCrossings()
    {
        int size = _thresholdCrossingsList.size();
        // Returns a new array each call. Changing the array does not change the list, but the
        // elements are shared objects.
        nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType[] mArray = new nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _thresholdCrossingsList.get(index);
        }
        return mArray;
    }

    public int getThresholdCrossingsCount()
    {
        return _thresholdCrossingsList.size();
    }

    /**
     * A ValidationException becomes false, while other runtime errors still propagate.
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor finds this class's descriptor and writes the object as XML to the writer.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeThresholdCrossings(
            final nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType vThresholdCrossings)
    {
        // Removes only the first entry equal to the argument. False means no entry matched.
        boolean removed = _thresholdCrossingsList.remove(vThresholdCrossings);
        return removed;
    }

    public void setThresholdCrossings(
            final int index,
            final nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType vThresholdCrossings)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _thresholdCrossingsList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        // Overwrites the entry at the index, so the list size stays the same.
        _thresholdCrossingsList.set(index, vThresholdCrossings);
    }

    public void setThresholdCrossings(
            final nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType[] thresholdCrossingsArray)
    {
        //-- copy array
        _thresholdCrossingsList.clear();

        for (int i = 0; i < thresholdCrossingsArray.length; i++) {
            _thresholdCrossingsList.add(thresholdCrossingsArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.archive.StatisticsComplexType unmarshalStatisticsComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor creates the instance from the XML using the registered descriptor, so the cast
        // matches the class passed in.
        return (nl.ixvodex.fews.castor.archive.StatisticsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.StatisticsComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator per call checks this object against the descriptor's field rules.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

package nl.ixvodex.fews.castor.pi;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.pi.types.VersionString;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * time series parameters
 */
public class TimeSeriesParametersComplexType implements Serializable
{
    /**
     * Internal storage for (attribute) version
     */
    private VersionString _version = VersionString.valueOf("1.9");

    /**
     * Internal storage for list of parameter elements
     */
    private ArrayList _parameterList;

    public TimeSeriesParametersComplexType()
    {
        super();
        // The initializer and this call both give version 1.9, so a new instance marshals with
        // that version unless it is changed.
        setVersion(VersionString.valueOf("1.9"));
        // Starts empty rather than null. Validation still needs at least one parameter.
        _parameterList = new ArrayList();
    }

    /**
     * 
     * 
     * @param vParameter
     */
    public void addParameter(TimeSeriesParameterComplexType vParameter)
            throws java.lang.IndexOutOfBoundsException
    {
        _parameterList.add(vParameter);
    }

    /**
     * 
     * 
     * @param index
     * @param vParameter
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of
     *         the collection
     */
    public void addParameter(int index, TimeSeriesParameterComplexType vParameter)
            throws java.lang.IndexOutOfBoundsException
    {
        // An index equal to the size appends at the end. A larger or negative index throws.
        _parameterList.add(index, vParameter);
    }

    public void clearParameter()
    {
        _parameterList.clear();
    }

    public java.util.Enumeration enumerateParameter()
    {
        // This wraps the list's live iterator, so the list should not change while the enumeration
        // is in use.
        return new org.exolab.castor.util.IteratorEnumeration(_parameterList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of
     *         the collection
     */
    public TimeSeriesParameterComplexType getParameter(int index)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _parameterList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        // Between this check and ArrayList.get, any index outside 0 to size-1 ends in
        // IndexOutOfBoundsException.
        return (TimeSeriesParameterComplexType) _parameterList.get(index);
    }

    /**
     * 
     * 
     * @return Parameter
     */
    public TimeSeriesParameterComplexType[] getParameter()
    {
        // Each call copies into a new array. The parameter objects themselves are shared, not
        // copied.
        int size = _parameterList.size();
        TimeSeriesParameterComplexType[] mArray = new TimeSeriesParameterComplexType[size];

        for (int index = 0; index < size; index++)
        {
            mArray[index] = (TimeSeriesParameterComplexType) _parameterList.get(index);
        }

        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getParameterCount()
    {
        return _parameterList.size();
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public VersionString getVersion()
    {
        return this._version;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex)
        {
            // Only a ValidationException counts as invalid. Any other exception propagates.
            return false;
        }

        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *         thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *         according to the schema
     */
    public void marshal(Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // Castor writes the version attribute and the parameter elements as laid out by the
        // matching descriptor class.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException
     *             if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *         according to the schema
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *         thrown during marshaling
     */
    public void marshal(ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vParameter
     * @return true if the object was removed from the
     *         collection.
     */
    public boolean removeParameter(TimeSeriesParameterComplexType vParameter)
    {
        // Removes only the first entry that matches by equals(), and returns false when none
        // matches.
        return _parameterList.remove(vParameter);
    }

    /**
     * 
     * 
     * @param index
     * @param vParameter
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index given is outside the bounds of
     *         the collection
     */
    public void setParameter(int index, TimeSeriesParameterComplexType vParameter)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _parameterList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place and keeps the size. ArrayList.set throws for an index equal to the
        // size.
        _parameterList.set(index, vParameter);
    }

    /**
     * 
     * 
     * @param vParameterArray
     */
    public void setParameter(TimeSeriesParameterComplexType[] vParameterArray)
    {
        // -- copy array
        _parameterList.clear();

        // The list is cleared before copying, so a null array throws NullPointerException here and
        // leaves the list empty.
        for (int i = 0; i < vParameterArray.length; i++)
        {
            _parameterList.add(vParameterArray[i]);
        }
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(VersionString version)
    {
        // Accepts null. The descriptor does not mark version as required.
        this._version = version;
    }

    /**
     * Method unmarshalTimeSeriesParametersComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *         thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *         according to the schema
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.pi.TimeSeriesParametersComplexType
     */
    public static TimeSeriesParametersComplexType unmarshalTimeSeriesParametersComplexType(
            Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // The cast holds because Castor returns an instance of the class passed in.
        return (TimeSeriesParametersComplexType) Unmarshaller.unmarshal(
            TimeSeriesParametersComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance
     *         according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // Checks, among other things, that at least one parameter element is present.
        validator.validate(this);
    }
}

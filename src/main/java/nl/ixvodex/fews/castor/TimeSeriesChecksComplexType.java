package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Root element of timeSeriesChecks.xml
 */
public class TimeSeriesChecksComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _timeSeriesFileList.
     */
    private java.util.ArrayList _timeSeriesFileList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesChecksComplexType() {
        super();
        // The list is created once here, so the count starts at zero and no accessor meets a null
        // list.
        this._timeSeriesFileList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesFile.
     * 
     * @param vTimeSeriesFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesFile(
            final nl.ixvodex.fews.castor.TimeSeriesFileComplexType vTimeSeriesFile)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, with no check for null or for a file already present.
        this._timeSeriesFileList.add(vTimeSeriesFile);
    }

    /**
     * Method addTimeSeriesFile.
     * 
     * @param index
     * @param vTimeSeriesFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesFile(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesFileComplexType vTimeSeriesFile)
    throws java.lang.IndexOutOfBoundsException {
        // The index may equal the size, which appends. Anything outside 0 to size throws
        // IndexOutOfBoundsException, and later files shift right by one.
        this._timeSeriesFileList.add(index, vTimeSeriesFile);
    }

    /**
     * Method clearTimeSeriesFile.
     */
    public void clearTimeSeriesFile() {
        // Clears in place. An enumeration opened earlier must not be used afterwards.
        this._timeSeriesFileList.clear();
    }

    /**
     * Method enumerateTimeSeriesFile.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateTimeSeriesFile(
    ) {
        // Walks the live list. Changing the list while enumerating makes the ArrayList iterator
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesFileList.iterator());
    }

    /**
     * Method getTimeSeriesFile.
     * 
     * @param index
     * @return TimeSeriesFileComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.TimeSeriesFileComplexType getTimeSeriesFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._timeSeriesFileList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesFileComplexType) _timeSeriesFileList.get(index);
    }

    /**
     * Method getTimeSeriesFile.Returns the contents of the
     * collection in an Array.
     * 
     * @return TimeSeriesFileComplexType
     */
    public nl.ixvodex.fews.castor.TimeSeriesFileComplexType[] getTimeSeriesFile(
    ) {
        // The empty array only fixes the element type. toArray returns a new, exactly sized array,
        // empty rather than null when there are no files.
        nl.ixvodex.fews.castor.TimeSeriesFileComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesFileComplexType[0];
        return (TimeSeriesFileComplexType[]) this._timeSeriesFileList.toArray(array);
    }

    /**
     * Method getTimeSeriesFileCount.
     * 
     * @return int
     */
    public int getTimeSeriesFileCount(
    ) {
        return this._timeSeriesFileList.size();
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is mapped to false. Other exceptions still escape.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Files are written in list order. Invalid content is reported as ValidationException, as
        // declared.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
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
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTimeSeriesFile.
     * 
     * @param vTimeSeriesFile
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeriesFile(
            final nl.ixvodex.fews.castor.TimeSeriesFileComplexType vTimeSeriesFile) {
        // Removes the first equal element only and returns false when nothing matched.
        boolean removed = _timeSeriesFileList.remove(vTimeSeriesFile);
        return removed;
    }

    /**
     * Method setTimeSeriesFile.
     * 
     * @param index
     * @param vTimeSeriesFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeriesFile(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesFileComplexType vTimeSeriesFile)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._timeSeriesFileList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set replaces in place and throws for any index not below the size.
        this._timeSeriesFileList.set(index, vTimeSeriesFile);
    }

    /**
     * Method setTimeSeriesFile.
     * 
     * @param vTimeSeriesFileArray
     */
    public void setTimeSeriesFile(
            final nl.ixvodex.fews.castor.TimeSeriesFileComplexType[] vTimeSeriesFileArray) {
        //-- copy array
        _timeSeriesFileList.clear();

        // The old files are dropped before copying. A null array throws after the clear and leaves
        // the list empty. Later changes to the array are not reflected.
        for (int i = 0; i < vTimeSeriesFileArray.length; i++) {
                this._timeSeriesFileList.add(vTimeSeriesFileArray[i]);
        }
    }

    /**
     * Method unmarshalTimeSeriesChecksComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return TimeSeriesChecksComplexType
     */
    public static nl.ixvodex.fews.castor.TimeSeriesChecksComplexType unmarshalTimeSeriesChecksComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class handed to Castor. Malformed input surfaces as
        // MarshalException.
        return (nl.ixvodex.fews.castor.TimeSeriesChecksComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesChecksComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is used per call.
        validator.validate(this);
    }

}

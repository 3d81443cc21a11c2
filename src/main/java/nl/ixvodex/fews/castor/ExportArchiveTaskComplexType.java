package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Bean for an export archive task: an ordered list of task run ids, an export folder and an
 * optional exportToFile flag.
 */
public class ExportArchiveTaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private ArrayList _taskRunIdList;

    private String _exportFolder;

    private boolean _exportToFile = false;

    /**
     * Tells "never set" apart from false. getExportToFile returns false in both cases, so check
     * hasExportToFile first.
     */
    private boolean _has_exportToFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportArchiveTaskComplexType() 
     {
        super();
        // The list is created here, so the list methods never see a null list.
        _taskRunIdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTaskRunId(String vTaskRunId)
        throws java.lang.IndexOutOfBoundsException
    {
        _taskRunIdList.add(vTaskRunId);
    }

    /**
     * Inserts at index and shifts later ids up. An index equal to the size appends.
     */
    public void addTaskRunId(int index, String vTaskRunId)
        throws java.lang.IndexOutOfBoundsException
    {
        _taskRunIdList.add(index, vTaskRunId);
    }

    public void clearTaskRunId()
    {
        _taskRunIdList.clear();
    }

    /**
     * Clears only the presence flag. getExportToFile still returns the last value set.
     */
    public void deleteExportToFile()
    {
        this._has_exportToFile= false;
    }

    /**
     * Method enumerateTaskRunId.
     * 
     * @return an Enumeration over all String elements
     */
    public java.util.Enumeration enumerateTaskRunId()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_taskRunIdList.iterator());
    }

    /**
     * Returns the value of field 'exportFolder'.
     * 
     * @return the value of field 'ExportFolder'.
     */
    public String getExportFolder()
    {
        return this._exportFolder;
    }

    /**
     * Returns the value of field 'exportToFile'.
     * 
     * @return the value of field 'ExportToFile'.
     */
    public boolean getExportToFile()
    {
        return this._exportToFile;
    }

    public String getTaskRunId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _taskRunIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _taskRunIdList.get(index);
    }

    /**
     * Returns a new array each call, so changes to it do not reach the list. An empty list gives
     * an empty array.
     */
    public String[] getTaskRunId()
    {
        int size = _taskRunIdList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _taskRunIdList.get(index);
        }
        return mArray;
    }

    public int getTaskRunIdCount()
    {
        return _taskRunIdList.size();
    }

    /**
     * Method hasExportToFile.
     * 
     * @return true if the field 'exportToFile' has been set
     */
    public boolean hasExportToFile()
    {
        return this._has_exportToFile;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // A ValidationException becomes false and its message is lost. Call validate to see the
        // reason.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first equal id and returns false when none matches.
     */
    public boolean removeTaskRunId(String vTaskRunId)
    {
        boolean removed = _taskRunIdList.remove(vTaskRunId);
        return removed;
    }

    /**
     * Sets the value of field 'exportFolder'.
     * 
     * @param exportFolder the value of field 'exportFolder'.
     */
    public void setExportFolder(String exportFolder)
    {
        this._exportFolder = exportFolder;
    }

    /**
     * Sets the value of field 'exportToFile'.
     * 
     * @param exportToFile the value of field 'exportToFile'.
     */
    public void setExportToFile(boolean exportToFile)
    {
        this._exportToFile = exportToFile;
        // Any call marks the field present, even with false.
        this._has_exportToFile = true;
    }

    public void setTaskRunId(int index, String vTaskRunId)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _taskRunIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _taskRunIdList.set(index, vTaskRunId);
    }

    /**
     * 
     * 
     * @param vTaskRunIdArray
     */
    public void setTaskRunId(String[] vTaskRunIdArray)
    {
        //-- copy array
        _taskRunIdList.clear();

        // The list is already cleared before this loop, so a null array throws
        // NullPointerException and leaves the list empty.
        for (int i = 0; i < vTaskRunIdArray.length; i++) {
                _taskRunIdList.add(vTaskRunIdArray[i]);
        }
    }

    /**
     * Method unmarshalExportArchiveTaskComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ExportArchiveTaskComplexType
     */
    public static ExportArchiveTaskComplexType unmarshalExportArchiveTaskComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (ExportArchiveTaskComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportArchiveTaskComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class WorkFlowConfigFilesComplexType.
 */
public class WorkFlowConfigFilesComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

      private java.util.ArrayList _workflowConfigFileList;


        //----------------/
       //- Constructors -/
      //----------------/

      public WorkFlowConfigFilesComplexType() { 
          super();
          // There is no version field here; the constructor only creates the list so that a new
          // instance has a count of 0 and no null checks are needed.
          _workflowConfigFileList = new ArrayList();
      }


        //-----------/
       //- Methods -/
      //-----------/

    /**
     * 
     * 
     * @param vWorkflowConfigFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowConfigFile(
            final ConfigFileComplexType vWorkflowConfigFile)
    throws java.lang.IndexOutOfBoundsException {
        // Appends; duplicates and null are accepted as given.
        _workflowConfigFileList.add(vWorkflowConfigFile);
    }

    /**
     * 
     * 
     * @param vWorkflowConfigFile
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowConfigFile(
            final int index,
            final ConfigFileComplexType vWorkflowConfigFile)
    throws java.lang.IndexOutOfBoundsException {
        // The index may equal the current count, which appends. Larger or negative values throw,
        // and later files shift up by one.
        _workflowConfigFileList.add(index, vWorkflowConfigFile);
    }

    /**
     * Method clearWorkflowConfigFile.
     */
    public void clearWorkflowConfigFile(
    ) {
        _workflowConfigFileList.clear();
    }

    /**
     * Method enumerateWorkflowConfigFile.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ConfigFileComplexType elements
     */
    public java.util.Enumeration enumerateWorkflowConfigFile(
    ) {
        // Walks the live list, so changing the config file list mid-enumeration makes the iterator
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_workflowConfigFileList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return nl.ixvodex.fews.castor.ConfigFileComplexType
     */
    public ConfigFileComplexType getWorkflowConfigFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _workflowConfigFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because every write to this private list in the class takes a
        // ConfigFileComplexType.
        return (ConfigFileComplexType) _workflowConfigFileList.get(index);
    }

    /**
     * Method getWorkflowConfigFile.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ConfigFileComplexType[] getWorkflowConfigFile(
    ) {
        // A new array each call: a snapshot of the references in list order, with length 0 for an
        // empty list.
        final ConfigFileComplexType[] mArray = new ConfigFileComplexType[_workflowConfigFileList.size()];
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (ConfigFileComplexType) _workflowConfigFileList.get(index);
        }
        return mArray;
    }

    /**
     * Method getWorkflowConfigFileCount.
     * 
     * @return the size of this collection
     */
    public int getWorkflowConfigFileCount(
    ) {
        return _workflowConfigFileList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException turns into false without its message.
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
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vWorkflowConfigFile
     * @return true if the object was removed from the collection.
     */
    public boolean removeWorkflowConfigFile(
            final ConfigFileComplexType vWorkflowConfigFile) {
        // Removes only the first element equal to the argument; false means no element matched.
        boolean removed = _workflowConfigFileList.remove(vWorkflowConfigFile);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vWorkflowConfigFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setWorkflowConfigFile(
            final int index,
            final ConfigFileComplexType vWorkflowConfigFile)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _workflowConfigFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites in place without changing the count.
        _workflowConfigFileList.set(index, vWorkflowConfigFile);
    }

    /**
     * 
     * 
     * @param workflowConfigFileArray
     */
    public void setWorkflowConfigFile(
            final ConfigFileComplexType[] workflowConfigFileArray) {
        //-- copy array
        _workflowConfigFileList.clear();
        for (int i = 0; i < workflowConfigFileArray.length; i++) {
            // The clear above runs first, so a null array leaves the list empty when
            // NullPointerException is thrown. Only the references are copied.
            _workflowConfigFileList.add(workflowConfigFileArray[i]);
        }
    }

    /**
     * Method unmarshalWorkFlowConfigFilesComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WorkFlowConfigFilesComplexType
     */
    public static nl.ixvodex.fews.castor.WorkFlowConfigFilesComplexType unmarshalWorkFlowConfigFilesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the reader; the cast matches the class handed to Castor.
        return (nl.ixvodex.fews.castor.WorkFlowConfigFilesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WorkFlowConfigFilesComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

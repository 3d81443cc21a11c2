package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Non-configurable file names used by STF
 */
public class SouthernTransferFunctionsFileNamesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * CSV file name containing TopoX format configuration
     */
    private java.lang.String _configCsvFile;

    /**
     * csv file name containing STF model parameters
     */
    private java.lang.String _parameterCsvFile;

    /**
     * csv file name containing sensor ratings
     */
    private java.lang.String _ratingsCsvFile;

    /**
     * STF input file name containing sensor measurements and opt
     * ional predictions
     */
    private java.lang.String _inputInpFile;

    /**
     * List of STF output file names containing sensor referenc
     * e level.
     */
    private java.util.ArrayList _outputOutFileList;

    /**
     * STF input file name containing sensor configuration and m
     * easurements
     */
    private java.lang.String _inputXmlFile;

    /**
     * Calibrated parameter file name containing sensor configur
     * ation and calibration
     */
    private java.lang.String _outputXmlFile;

    /**
     * General logging file
     */
    private java.lang.String _diagnosticFile;

    /**
     * STF log file name
     */
    private java.lang.String _stfLogFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public SouthernTransferFunctionsFileNamesComplexType() {
        super();
        // The list is created here and never replaced, so the output-file methods use it without a
        // null check. An empty list means no output file names are configured.
        _outputOutFileList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Adds an output file name; at most two are allowed.
     * 
     * @param vOutputOutFile
     */
    public void addOutputOutFile(java.lang.String vOutputOutFile)
    throws java.lang.IndexOutOfBoundsException
    {
        // The list holds at most two names. A third add throws before the list changes, so the
        // limit shows up as an IndexOutOfBoundsException rather than a silent drop. Null names are
        // accepted and count toward the two.
        if (_outputOutFileList.size() >= 2) {
            throw new IndexOutOfBoundsException();
        }
        
        _outputOutFileList.add(vOutputOutFile);
    } //-- void addOutputOutFile(java.lang.String) 

    /**
     * Inserts an output file name; at most two are allowed.
     * 
     * @param index
     * @param vOutputOutFile
     */
    public void addOutputOutFile(int index, java.lang.String vOutputOutFile)
    throws java.lang.IndexOutOfBoundsException
    {
        // This is the same two-entry limit as in the appending overload, and it is checked before
        // the position. With two names present, this throws even for an index that would otherwise
        // be accepted.
        if (_outputOutFileList.size() >= 2) {
            throw new IndexOutOfBoundsException();
        }
        
        // ArrayList itself throws IndexOutOfBoundsException for a negative index or one above the
        // current size. For example, index 2 on a one-entry list throws; index 1 appends.
        _outputOutFileList.add(index, vOutputOutFile);
    } //-- void addOutputOutFile(int, java.lang.String) 

    public void clearOutputOutFile()
    {
        // Returns to the empty state the constructor sets up. The same list object is kept, so
        // earlier enumerations over it follow ArrayList's fail-fast rules.
        _outputOutFileList.clear();
    } //-- void clearOutputOutFile() 

    /**
     * Method enumerateOutputOutFile.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateOutputOutFile()
    {
        // Wraps a live iterator over the list, not a copy. Adding or removing names while the
        // enumeration is in use follows ArrayList's fail-fast iterator behaviour.
        return new org.exolab.castor.util.IteratorEnumeration(_outputOutFileList.iterator());
    } //-- java.util.Enumeration enumerateOutputOutFile() 

    /**
     * Returns the value of field 'configCsvFile'. The field
     * 'configCsvFile' has the following description: CSV file name containing
     * TopoX format configuration
     * 
     * @return String
     * @return the value of field 'configCsvFile'.
     */
    public java.lang.String getConfigCsvFile()
    {
        return this._configCsvFile;
    } //-- java.lang.String getConfigCsvFile() 

    /**
     * Returns the value of field 'diagnosticFile'. The field
     * 'diagnosticFile' has the following description: General
     * logging file
     * 
     * @return String
     * @return the value of field 'diagnosticFile'.
     */
    public java.lang.String getDiagnosticFile()
    {
        return this._diagnosticFile;
    } //-- java.lang.String getDiagnosticFile() 

    /**
     * Returns the value of field 'inputInpFile'. The field
     * 'inputInpFile' has the following description: STF input file
     * name containing sensor measurements and optional
     * predictions
     * 
     * @return String
     * @return the value of field 'inputInpFile'.
     */
    public java.lang.String getInputInpFile()
    {
        return this._inputInpFile;
    } //-- java.lang.String getInputInpFile() 

    /**
     * Returns the value of field 'inputXmlFile'. The field
     * 'inputXmlFile' has the following description: STF input file
     * name containing sensor configuration and measurements
     * 
     * @return String
     * @return the value of field 'inputXmlFile'.
     */
    public java.lang.String getInputXmlFile()
    {
        return this._inputXmlFile;
    } //-- java.lang.String getInputXmlFile() 

    /**
     * Returns the output file name at the given index.
     * 
     * @param index
     */
    public java.lang.String getOutputOutFile(int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputOutFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Every entry reaches the list through a String parameter, so this cast cannot fail.
        return (java.lang.String) _outputOutFileList.get(index);
    } //-- java.lang.String getOutputOutFile(int) 

    /**
     * Method getOutputOutFile.Returns the contents of the
     * collection in an Array.
     * 
     * @return String[]
     */
    public java.lang.String[] getOutputOutFile()
    {
        // Builds a new array on each call, so changes to the returned array do not reach the list.
        // An empty list gives a zero-length array, never null.
        int size = _outputOutFileList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _outputOutFileList.get(index);
        }
        return mArray;
    } //-- java.lang.String[] getOutputOutFile() 

    /**
     * Method getOutputOutFileCount.
     * 
     * @return int
     */
    public int getOutputOutFileCount()
    {
        return _outputOutFileList.size();
    } //-- int getOutputOutFileCount() 

    /**
     * Returns the value of field 'outputXmlFile'. The field
     * 'outputXmlFile' has the following description: Calibrated
     * parameter file name containing sensor configuration and
     * calibration
     * 
     * @return String
     * @return the value of field 'outputXmlFile'.
     */
    public java.lang.String getOutputXmlFile()
    {
        return this._outputXmlFile;
    } //-- java.lang.String getOutputXmlFile() 

    /**
     * Returns the value of field 'parameterCsvFile'. The field
     * 'parameterCsvFile' has the following description: csv file
     * name containing STF model parameters
     * 
     * @return String
     * @return the value of field 'parameterCsvFile'.
     */
    public java.lang.String getParameterCsvFile()
    {
        return this._parameterCsvFile;
    } //-- java.lang.String getParameterCsvFile() 

    /**
     * Returns the value of field 'ratingsCsvFile'. The field
     * 'ratingsCsvFile' has the following description: csv file
     * name containing sensor ratings
     * 
     * @return String
     * @return the value of field 'ratingsCsvFile'.
     */
    public java.lang.String getRatingsCsvFile()
    {
        return this._ratingsCsvFile;
    } //-- java.lang.String getRatingsCsvFile() 

    /**
     * Returns the value of field 'stfLogFile'. The field
     * 'stfLogFile' has the following description: STF log file
     * name
     * 
     * @return String
     * @return the value of field 'stfLogFile'.
     */
    public java.lang.String getStfLogFile()
    {
        return this._stfLogFile;
    } //-- java.lang.String getStfLogFile() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Any validation failure becomes false and the exception detail is dropped. Call
            // validate() directly to see why the object was rejected.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor writes this object as XML to the writer. A ValidationException aborts marshalling
        // when the content breaks the schema constraints.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeOutputOutFile.
     * 
     * @param vOutputOutFile
     * @return true if the object was removed from the collection.
     */
    public boolean removeOutputOutFile(java.lang.String vOutputOutFile)
    {
        // Removes only the first entry equal to the given name. A name stored twice stays once
        // after one call, and an absent name returns false with no change.
        boolean removed = _outputOutFileList.remove(vOutputOutFile);
        return removed;
    } //-- boolean removeOutputOutFile(java.lang.String) 

    /**
     * Sets the value of field 'configCsvFile'. The field
     * 'configCsvFile' has the following description: CSV file name containing
     * TopoX format configuration
     * 
     * @param configCsvFile the value of field 'configCsvFile'.
     */
    public void setConfigCsvFile(java.lang.String configCsvFile)
    {
        this._configCsvFile = configCsvFile;
    } //-- void setConfigCsvFile(java.lang.String) 

    /**
     * Sets the value of field 'diagnosticFile'. The field
     * 'diagnosticFile' has the following description: General
     * logging file
     * 
     * @param diagnosticFile the value of field 'diagnosticFile'.
     */
    public void setDiagnosticFile(java.lang.String diagnosticFile)
    {
        this._diagnosticFile = diagnosticFile;
    } //-- void setDiagnosticFile(java.lang.String) 

    /**
     * Sets the value of field 'inputInpFile'. The field
     * 'inputInpFile' has the following description: STF input file
     * name containing sensor measurements and optional
     * predictions
     * 
     * @param inputInpFile the value of field 'inputInpFile'.
     */
    public void setInputInpFile(java.lang.String inputInpFile)
    {
        this._inputInpFile = inputInpFile;
    } //-- void setInputInpFile(java.lang.String) 

    /**
     * Sets the value of field 'inputXmlFile'. The field
     * 'inputXmlFile' has the following description: STF input file
     * name containing sensor configuration and measurements
     * 
     * @param inputXmlFile the value of field 'inputXmlFile'.
     */
    public void setInputXmlFile(java.lang.String inputXmlFile)
    {
        this._inputXmlFile = inputXmlFile;
    } //-- void setInputXmlFile(java.lang.String) 

    /**
     * Replaces the output file name at the given index; only the
     * first two positions are allowed.
     * 
     * @param index
     * @param vOutputOutFile
     */
    public void setOutputOutFile(int index, java.lang.String vOutputOutFile)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputOutFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Only positions 0 and 1 may be replaced, which matches the two-name limit of the add
        // methods.
        if (index >= 2) {
            throw new IndexOutOfBoundsException();
        }
        
        // ArrayList.set replaces an existing entry and never grows the list, so this method cannot
        // add a name.
        _outputOutFileList.set(index, vOutputOutFile);
    } //-- void setOutputOutFile(int, java.lang.String) 

    /**
     * Replaces all output file names with the given ones.
     * 
     * @param outputOutFileArray
     */
    public void setOutputOutFile(java.lang.String[] outputOutFileArray)
    {
        //-- copy array
        _outputOutFileList.clear();
        
        // The old names are cleared before copying, so an empty array leaves the list empty. The
        // array is copied entry by entry, so later changes to it do not affect this object. A null
        // array throws NullPointerException after the list has already been cleared.
        for (int i = 0; i < outputOutFileArray.length; i++) {
            _outputOutFileList.add(outputOutFileArray[i]);
        }
    } //-- void setOutputOutFile(java.lang.String[]) 

    /**
     * Sets the value of field 'outputXmlFile'. The field
     * 'outputXmlFile' has the following description: Calibrated
     * parameter file name containing sensor configuration and
     * calibration
     * 
     * @param outputXmlFile the value of field 'outputXmlFile'.
     */
    public void setOutputXmlFile(java.lang.String outputXmlFile)
    {
        this._outputXmlFile = outputXmlFile;
    } //-- void setOutputXmlFile(java.lang.String) 

    /**
     * Sets the value of field 'parameterCsvFile'. The field
     * 'parameterCsvFile' has the following description: csv file
     * name containing STF model parameters
     * 
     * @param parameterCsvFile the value of field 'parameterCsvFile'
     */
    public void setParameterCsvFile(java.lang.String parameterCsvFile)
    {
        this._parameterCsvFile = parameterCsvFile;
    } //-- void setParameterCsvFile(java.lang.String) 

    /**
     * Sets the value of field 'ratingsCsvFile'. The field
     * 'ratingsCsvFile' has the following description: csv file
     * name containing sensor ratings
     * 
     * @param ratingsCsvFile the value of field 'ratingsCsvFile'.
     */
    public void setRatingsCsvFile(java.lang.String ratingsCsvFile)
    {
        this._ratingsCsvFile = ratingsCsvFile;
    } //-- void setRatingsCsvFile(java.lang.String) 

    /**
     * Sets the value of field 'stfLogFile'. The field 'stfLogFile'
     * has the following description: STF log file name
     * 
     * @param stfLogFile the value of field 'stfLogFile'.
     */
    public void setStfLogFile(java.lang.String stfLogFile)
    {
        this._stfLogFile = stfLogFile;
    } //-- void setStfLogFile(java.lang.String) 

    /**
     * Method unmarshalSouthernTransferFunctionsFileNamesComplexType.
     * 
     * @param reader
     * @return SouthernTransferFunctionsFileNamesComplexType
     */
    public static nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType unmarshalSouthernTransferFunctionsFileNamesComplexType(
            java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new instance from the XML read from the reader. The cast holds because
        // this class is passed as the target type.
        return (nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType unmarshalSouthernTransferFunctionsFileNamesComplexType(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator checks this object against the constraints Castor holds for the class.
        // The first violation is thrown as a ValidationException.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}

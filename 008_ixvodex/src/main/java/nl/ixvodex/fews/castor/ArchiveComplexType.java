/*
 * Holds archive settings that Castor reads from and writes to XML: catalogue, file server and
 * Elasticsearch URLs, a data folder, a list of external CF-compliant NetCDF storage entries and
 * two optional primitive settings. Each optional primitive is paired with a has flag that its
 * setter raises and its delete method lowers, so an unset value can be told apart from false or 0.
 * ArchiveComplexTypeDescriptor reaches these fields through the getters, setters, has, delete and
 * add methods, and validate and isValid run Castor's Validator on the instance.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ArchiveComplexType implements Serializable {
    /**
     * Created once in the constructor and afterwards only cleared or refilled, so it is never
     * null; elements are held as raw objects and cast when read.
     */
    private ArrayList _externalCFCompliantNetCdfStorageList;
    private boolean _createFewsConfigFromArchive = false;
    private boolean _has_createFewsConfigFromArchive;
    /**
     * Is 0 until set; hasMaxConnectionRetryCount reports whether the setter has run since the last
     * delete.
     */
    private int _maxConnectionRetryCount;
    private boolean _has_maxConnectionRetryCount;
    private String _catalogueUrl;
    private String _fileServerUrl;
    private String _elasticSearchUrl;
    private String _dataFolder;

    public ArchiveComplexType() {
        super();
        this._externalCFCompliantNetCdfStorageList = new ArrayList();
    }

    /**
     * Appends to the end; duplicates and null elements are accepted since ArrayList allows both.
     */
    public void addExternalCFCompliantNetCdfStorage(ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage) throws IndexOutOfBoundsException {
        this._externalCFCompliantNetCdfStorageList.add(vExternalCFCompliantNetCdfStorage);
    }

    /**
     * Inserts before the element at index and shifts later ones up; ArrayList throws
     * IndexOutOfBoundsException for an index below 0 or above the size.
     */
    public void addExternalCFCompliantNetCdfStorage(int index, ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage) throws IndexOutOfBoundsException {
        this._externalCFCompliantNetCdfStorageList.add(index, vExternalCFCompliantNetCdfStorage);
    }

    public void clearExternalCFCompliantNetCdfStorage() {
        this._externalCFCompliantNetCdfStorageList.clear();
    }

    /**
     * Only lowers the flag; getCreateFewsConfigFromArchive keeps returning the last value set.
     */
    public void deleteCreateFewsConfigFromArchive() {
        this._has_createFewsConfigFromArchive = false;
    }

    public void deleteMaxConnectionRetryCount() {
        this._has_maxConnectionRetryCount = false;
    }

    /**
     * Wraps a live iterator over the list, so changing the list while enumerating makes the
     * iterator throw ConcurrentModificationException.
     */
    public Enumeration enumerateExternalCFCompliantNetCdfStorage() {
        return new IteratorEnumeration(this._externalCFCompliantNetCdfStorageList.iterator());
    }

    public String getCatalogueUrl() {
        return this._catalogueUrl;
    }

    public boolean getCreateFewsConfigFromArchive() {
        return this._createFewsConfigFromArchive;
    }

    public String getDataFolder() {
        return this._dataFolder;
    }

    public String getElasticSearchUrl() {
        return this._elasticSearchUrl;
    }

    public ExternalCFCompliantNetCDFStorageComplexType getExternalCFCompliantNetCdfStorage(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._externalCFCompliantNetCdfStorageList.size()) {
            return (ExternalCFCompliantNetCDFStorageComplexType) this._externalCFCompliantNetCdfStorageList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Copies the list into a new array on each call, in list order; an empty list gives a
     * zero-length array. The element objects themselves are shared, not copied.
     */
    public ExternalCFCompliantNetCDFStorageComplexType[] getExternalCFCompliantNetCdfStorage() {
        int size = this._externalCFCompliantNetCdfStorageList.size();
        ExternalCFCompliantNetCDFStorageComplexType[] mArray = new ExternalCFCompliantNetCDFStorageComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ExternalCFCompliantNetCDFStorageComplexType) this._externalCFCompliantNetCdfStorageList.get(index);
        }
        return mArray;
    }

    public int getExternalCFCompliantNetCdfStorageCount() {
        return this._externalCFCompliantNetCdfStorageList.size();
    }

    public String getFileServerUrl() {
        return this._fileServerUrl;
    }

    public int getMaxConnectionRetryCount() {
        return this._maxConnectionRetryCount;
    }

    public boolean hasCreateFewsConfigFromArchive() {
        return this._has_createFewsConfigFromArchive;
    }

    public boolean hasMaxConnectionRetryCount() {
        return this._has_maxConnectionRetryCount;
    }

    /**
     * Turns a ValidationException into false; other runtime exceptions from validation still
     * propagate.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first element equal to the argument and returns whether one was found.
     */
    public boolean removeExternalCFCompliantNetCdfStorage(ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage) {
        return this._externalCFCompliantNetCdfStorageList.remove(vExternalCFCompliantNetCdfStorage);
    }

    public void setCatalogueUrl(String catalogueUrl) {
        this._catalogueUrl = catalogueUrl;
    }

    public void setCreateFewsConfigFromArchive(boolean createFewsConfigFromArchive) {
        this._createFewsConfigFromArchive = createFewsConfigFromArchive;
        this._has_createFewsConfigFromArchive = true;
    }

    public void setDataFolder(String dataFolder) {
        this._dataFolder = dataFolder;
    }

    public void setElasticSearchUrl(String elasticSearchUrl) {
        this._elasticSearchUrl = elasticSearchUrl;
    }

    public void setExternalCFCompliantNetCdfStorage(int index, ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage) throws IndexOutOfBoundsException {
        if (index < 0 || index > this._externalCFCompliantNetCdfStorageList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._externalCFCompliantNetCdfStorageList.set(index, vExternalCFCompliantNetCdfStorage);
    }

    /**
     * Replaces the whole list with the array's elements in order. The list is cleared before the
     * array is read, so a null array throws NullPointerException and leaves the list empty.
     */
    public void setExternalCFCompliantNetCdfStorage(ExternalCFCompliantNetCDFStorageComplexType[] externalCFCompliantNetCdfStorageArray) {
        this._externalCFCompliantNetCdfStorageList.clear();
        for (int i = 0; i < externalCFCompliantNetCdfStorageArray.length; i++) {
            this._externalCFCompliantNetCdfStorageList.add(externalCFCompliantNetCdfStorageArray[i]);
        }
    }

    public void setFileServerUrl(String fileServerUrl) {
        this._fileServerUrl = fileServerUrl;
    }

    /**
     * Also raises the has flag, so only a later delete marks the value unset again.
     */
    public void setMaxConnectionRetryCount(int maxConnectionRetryCount) {
        this._maxConnectionRetryCount = maxConnectionRetryCount;
        this._has_maxConnectionRetryCount = true;
    }

    /**
     * Builds a new instance from the XML on the reader; Castor's exceptions pass through
     * unchanged.
     */
    public static ArchiveComplexType unmarshalArchiveComplexType(Reader reader) throws MarshalException, ValidationException {
        return (ArchiveComplexType) Unmarshaller.unmarshal(ArchiveComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        new Validator().validate(this);
    }
}

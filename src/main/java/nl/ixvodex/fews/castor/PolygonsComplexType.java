/*
 * Wraps an ordered, initially empty list of shape-file entries for Castor XML binding. Items can
 * be added at the end or at a position, replaced by index, removed by equality, cleared,
 * enumerated from the live list or copied out as an array. The whole list can also be replaced
 * from an array. Marshal, unmarshal, validate and isValid have the same roles as in the other
 * bound types.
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

public class PolygonsComplexType implements Serializable {
    private ArrayList _esriShapeFileList;

    public PolygonsComplexType() {
        super();
        this._esriShapeFileList= new ArrayList();
    }

    public void addEsriShapeFile(EsriShapeFileComplexType vEsriShapeFile) throws IndexOutOfBoundsException {
        this._esriShapeFileList.add(vEsriShapeFile);
    }

    /**
     * Accepts indices 0 through the current size, shifting later entries right; with two entries,
     * index 2 appends and index 3 throws IndexOutOfBoundsException.
     */
    public void addEsriShapeFile(int index, EsriShapeFileComplexType vEsriShapeFile) throws IndexOutOfBoundsException {
        this._esriShapeFileList.add(index, vEsriShapeFile);
    }

    public void clearEsriShapeFile() {
        this._esriShapeFileList.clear();
    }

    public Enumeration enumerateEsriShapeFile() {
        return new IteratorEnumeration(this._esriShapeFileList.iterator());
    }

    public EsriShapeFileComplexType getEsriShapeFile(int index) throws IndexOutOfBoundsException {
        // Rejects negative indices and those above the size; an index equal to the size passes
        // here and ArrayList.get then throws IndexOutOfBoundsException, so every out-of-range
        // index ends in that exception.
        if (index < 0 || index > this._esriShapeFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (EsriShapeFileComplexType) _esriShapeFileList.get(index);
    }

    /**
     * Returns a fresh array on each call; changing the array does not change the list, though the
     * entry objects are shared.
     */
    public EsriShapeFileComplexType[] getEsriShapeFile() {
        int size= this._esriShapeFileList.size();
        EsriShapeFileComplexType[] mArray= new EsriShapeFileComplexType[size];
        for (int index= 0; index < size; index++) {
            mArray[index]= (EsriShapeFileComplexType) _esriShapeFileList.get(index);
        }
        return mArray;
    }

    public int getEsriShapeFileCount() {
        return this._esriShapeFileList.size();
    }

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
     * Removes only the first equal entry and reports whether one was found.
     */
    public boolean removeEsriShapeFile(EsriShapeFileComplexType vEsriShapeFile) {
        return this._esriShapeFileList.remove(vEsriShapeFile);
    }

    public void setEsriShapeFile(int index, EsriShapeFileComplexType vEsriShapeFile) throws IndexOutOfBoundsException {
        if (index < 0 || index > this._esriShapeFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._esriShapeFileList.set(index, vEsriShapeFile);
    }

    public void setEsriShapeFile(EsriShapeFileComplexType[] vEsriShapeFileArray) {
        // The list is emptied before the array is read, so a null array leaves it empty and throws
        // NullPointerException.
        this._esriShapeFileList.clear();
        for (int i= 0; i < vEsriShapeFileArray.length; i++) {
            this._esriShapeFileList.add(vEsriShapeFileArray[i]);
        }
    }

    public static PolygonsComplexType unmarshalPolygonsComplexType(Reader reader) throws MarshalException, ValidationException {
        return (PolygonsComplexType) Unmarshaller.unmarshal(PolygonsComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator= new Validator();
        validator.validate(this);
    }
}

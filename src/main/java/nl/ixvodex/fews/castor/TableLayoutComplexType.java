/*
 * Describes a table layout: an id and a title, optional width, height and default column width, an
 * ordered list of AttributeIdComplexType entries, and a LocationOrientationSimpleType that starts
 * as the value for "column". Each optional int is a primitive paired with a presence flag that its
 * setter raises and its delete method lowers. The list is created in the constructor and supports
 * append, insert, replace, remove, array copy and enumeration. Instances come from the setters or
 * unmarshalTableLayoutComplexType and are written back with the marshal methods, both through
 * Castor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.LocationOrientationSimpleType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class TableLayoutComplexType implements Serializable {
     
    private String _id;
     
    private int _width;
   
    /**
     * Presence flags for the three optional ints; each starts false and only its setter makes it
     * true.
     */
    private boolean _has_width;
    
    private int _height;
   
    private boolean _has_height;
     
    private String _title;
     
    private int _defaultColumnWidth;
     
    private boolean _has_defaultColumnWidth;
     
    private ArrayList _attributeIdList;
     
    /**
     * Both this initializer and the constructor assign the value for "column"; a later
     * setLocationOrientation call replaces it.
     */
    private LocationOrientationSimpleType _locationOrientation = LocationOrientationSimpleType.valueOf("column");
    
       

    public TableLayoutComplexType() {
        super();
        _attributeIdList = new ArrayList();
        // Runs after the field initializer and stores the same default again, this time through
        // the setter.
        setLocationOrientation(LocationOrientationSimpleType.valueOf("column"));
    }

    public void addAttributeId(AttributeIdComplexType vAttributeId)
            throws IndexOutOfBoundsException {
        _attributeIdList.add(vAttributeId);
    }

    public void addAttributeId(int index,AttributeIdComplexType vAttributeId)
            throws IndexOutOfBoundsException {
        // Index may be 0 through the current count; later entries shift right by one.
        _attributeIdList.add(index, vAttributeId);
    }

    public void clearAttributeId() {
        _attributeIdList.clear();
    }

    public void deleteDefaultColumnWidth() {
        // Clears only the flag; getDefaultColumnWidth keeps returning the old number afterwards,
        // so deleteHeight and deleteWidth behave the same way.
        this._has_defaultColumnWidth = false;
    }

    public void deleteHeight() {
        this._has_height = false;
    }

    public void deleteWidth() {
        this._has_width = false;
    }

    public Enumeration enumerateAttributeId() {
        // Backed by the live list; changing the list while enumerating fails with
        // ConcurrentModificationException.
        return new IteratorEnumeration(_attributeIdList.iterator());
    }

    public AttributeIdComplexType getAttributeId(int index) throws IndexOutOfBoundsException {
        // Negative indexes and indexes at or past the count end in IndexOutOfBoundsException.
        if (index >= 0 && index <= _attributeIdList.size()) {
            return (AttributeIdComplexType)_attributeIdList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public AttributeIdComplexType[] getAttributeId() {
        int size = _attributeIdList.size();
        // New array in list order holding the same entry objects; an empty list gives a
        // zero-length array.
        AttributeIdComplexType[] attributeIdArray = new AttributeIdComplexType[size];
        for (int index = 0; index < size; index++) {
            attributeIdArray[index] = (AttributeIdComplexType)_attributeIdList.get(index);
        }
        return attributeIdArray;
    }

    public int getAttributeIdCount() {
        return _attributeIdList.size();
    }

    public int getDefaultColumnWidth() {
        // Returns 0 when never set; hasDefaultColumnWidth tells that apart from an explicit 0, and
        // the same holds for height and width.
        return _defaultColumnWidth;
    }

    public int getHeight() {
        return _height;
    }

    public String getId() {
        return _id;
    }

    public LocationOrientationSimpleType getLocationOrientation() {
        return _locationOrientation;
    }

    public String getTitle() {
        return _title;
    }

    public int getWidth() {
        return _width;
    }

    public boolean hasDefaultColumnWidth() {
        return _has_defaultColumnWidth;
    }

    public boolean hasHeight() {
        return _has_height;
    }

    public boolean hasWidth() {
        return _has_width;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeAttributeId(AttributeIdComplexType vAttributeId) {
        // Uses equals, removes only the first match and returns false when nothing matched.
        boolean removed = _attributeIdList.remove(vAttributeId);
        return removed;
    }

    public void setAttributeId(int index,AttributeIdComplexType vAttributeId)
            throws IndexOutOfBoundsException {
        // Indexes outside 0 to count minus 1 end in IndexOutOfBoundsException; set never grows the
        // list, so addAttributeId is needed for that.
        if (index >= 0 && index <= _attributeIdList.size()) {
            _attributeIdList.set(index, vAttributeId);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setAttributeId(AttributeIdComplexType[] attributeIdArray) {
        // The list is cleared before the copy, so it ends up matching the array exactly.
        _attributeIdList.clear();
        for (int i = 0; i < attributeIdArray.length; i++) {
            _attributeIdList.add(attributeIdArray[i]);
        }
    }

    public void setDefaultColumnWidth(int defaultColumnWidth) {
        this._defaultColumnWidth = defaultColumnWidth;
        // Raises the flag so hasDefaultColumnWidth returns true until deleteDefaultColumnWidth is
        // called.
        this._has_defaultColumnWidth = true;
    }

    public void setHeight(int height) {
        this._height = height;
        this._has_height = true;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setLocationOrientation(LocationOrientationSimpleType locationOrientation) {
        // Stores the argument as given, null included, replacing the "column" default.
        this._locationOrientation = locationOrientation;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public void setWidth(int width) {
        this._width = width;
        this._has_width = true;
    }

    public static TableLayoutComplexType unmarshalTableLayoutComplexType(Reader reader)
            throws MarshalException, ValidationException {
        // Castor reads the XML from reader and creates the layout that is cast and returned.
        return (TableLayoutComplexType) Unmarshaller.unmarshal(TableLayoutComplexType.class, reader);
    }

    public void validate()
            throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

   

}

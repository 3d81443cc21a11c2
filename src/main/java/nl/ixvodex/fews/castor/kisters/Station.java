/*
 * Holds one Station element: six descriptive strings, an optional int type and an ordered list of
 * Parameter entries. The type field pairs with a has flag that setType raises and deleteType
 * lowers, because an int cannot be null, while the strings use null for unset. Every list method
 * shares one ArrayList in insertion order. Castor reads and writes the object through these
 * accessors, with unmarshalStation as the entry from XML and validate, isValid and marshal running
 * its checks and output.
 */
package nl.ixvodex.fews.castor.kisters;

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

public class Station implements Serializable {
    /**
     * Every string field is null until its setter runs, and the setters accept null as well.
     */
    private String _longName;
    private String _name;
    private String _number;
    private String _waters;
    private String _site;
    private String _siteNumber;
    private int _type;
    /**
     * Raised by setType and lowered by deleteType; _type keeps its number either way, so getType
     * alone cannot tell whether a type was given.
     */
    private boolean _has_type;
    /**
     * Raw list of Parameter objects; the typed accessors cast elements back to Parameter on read.
     */
    private ArrayList _parameterList;

    public Station() {
        super();
        this._parameterList = new ArrayList();
    }

    public void addParameter(Parameter vParameter)
            throws IndexOutOfBoundsException {
        this._parameterList.add(vParameter);
    }

    public void addParameter(
            int index,
            Parameter vParameter)
            throws IndexOutOfBoundsException {
        // Inserts and shifts later entries; the index may be 0 to getParameterCount(), and
        // anything else throws IndexOutOfBoundsException from the list.
        this._parameterList.add(index, vParameter);
    }

    public void clearParameter() {
        this._parameterList.clear();
    }

    public void deleteType() {
        // Only the flag changes; getType still returns the old number.
        this._has_type = false;
    }

    public Enumeration enumerateParameter() {
        // Enumerates the live list, not a snapshot.
        return new IteratorEnumeration(this._parameterList.iterator());
    }

    @SuppressWarnings("unused")
    public String getLongName() {
        return this._longName;
    }

    @SuppressWarnings("unused")
    public String getName() {
        return this._name;
    }

    @SuppressWarnings("unused")
    public String getNumber() {
        return this._number;
    }

    /**
     * Any index outside 0 to getParameterCount() minus one ends in IndexOutOfBoundsException.
     */
    @SuppressWarnings({"IndexOfReplaceableByContains", "unused"})
    public Parameter getParameter(
            int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._parameterList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (Parameter) _parameterList.get(index);
    }

    /**
     * Returns a new array holding the same Parameter references in list order; an empty list gives
     * a zero-length array.
     */
    @SuppressWarnings("unused")
    public Parameter[] getParameter() {
        int size = this._parameterList.size();
        Parameter[] mArray = new Parameter[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (Parameter) _parameterList.get(index);
        }
        return mArray;
    }

    @SuppressWarnings("unused")
    public int getParameterCount() {
        return this._parameterList.size();
    }

    @SuppressWarnings("unused")
    public String getSite() {
        return this._site;
    }

    @SuppressWarnings("unused")
    public String getSiteNumber() {
        return this._siteNumber;
    }

    @SuppressWarnings("unused")
    public int getType() {
        return this._type;
    }

    @SuppressWarnings("unused")
    public String getWaters() {
        return this._waters;
    }

    @SuppressWarnings("unused")
    public boolean hasType() {
        return this._has_type;
    }

    @SuppressWarnings("unused")
    public boolean isValid() {
        // Returns false only for ValidationException; other failures propagate.
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("unused")
    public void marshal(Writer out)
            throws MarshalException, ValidationException {
        // Castor writes this object as XML; content that breaks the mapping rules can surface as
        // ValidationException.
        Marshaller.marshal(this, out);
    }

    @SuppressWarnings("unused")
    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    @SuppressWarnings("unused")
    public boolean removeParameter(Parameter vParameter) {
        // Removes the first entry equal by equals and returns false if none matches; duplicates
        // after it remain.
        return this._parameterList.remove(vParameter);
    }

    @SuppressWarnings("unused")
    public void setLongName(
            String longName) {
        this._longName = longName;
    }

    @SuppressWarnings("unused")
    public void setName(
            String name) {
        this._name = name;
    }

    @SuppressWarnings("unused")
    public void setNumber(
            String number) {
        this._number = number;
    }

    /**
     * Overwrites an existing entry; an index outside 0 to count minus one throws
     * IndexOutOfBoundsException.
     */
    @SuppressWarnings("unused")
    public void setParameter(
            int index,
            Parameter vParameter)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._parameterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._parameterList.set(index, vParameter);
    }

    /**
     * Clears first, so a null array throws NullPointerException with the list already emptied; the
     * entries then follow the array's order.
     */
    @SuppressWarnings("unused")
    public void setParameter(
            Parameter[] parameterArray) {
        //-- copy array
        this._parameterList.clear();

        for (int i = 0; i < parameterArray.length; i++) {
            this._parameterList.add(parameterArray[i]);
        }
    }

    @SuppressWarnings("unused")
    public void setSite(
            String site) {
        this._site = site;
    }

    @SuppressWarnings("unused")
    public void setSiteNumber(
            String siteNumber) {
        this._siteNumber = siteNumber;
    }

    @SuppressWarnings("unused")
    public void setType(int type) {
        this._type = type;
        // Raising the flag here means setType(0) still counts as a given type.
        this._has_type = true;
    }

    @SuppressWarnings("unused")
    public void setWaters(
            String waters) {
        this._waters = waters;
    }

    @SuppressWarnings("unused")
    public static Station unmarshalStation(Reader reader)
            throws MarshalException, ValidationException {
        // Builds a new Station from the XML in reader through Castor.
        return (Station) Unmarshaller.unmarshal(Station.class, reader);
    }

    @SuppressWarnings("unused")
    public void validate()
            throws ValidationException {
        // A fresh Validator each call checks the object against its Castor descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}

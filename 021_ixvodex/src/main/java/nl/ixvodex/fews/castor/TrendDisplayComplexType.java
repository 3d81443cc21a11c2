package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TrendDisplayComplexType
 */
public class TrendDisplayComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //---------------

    public TrendDisplayComplexType() {
        super();
        // Created here so accessors never see a null list; a new instance has no groups.
        this._groupList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //----------

    public void addGroup(
            final TrendGroupComplexType vGroup)
    throws java.lang.IndexOutOfBoundsException {
        this._groupList.add(vGroup);
    }

    /**
     * 
     * 
     * @param index
     * @param vGroup
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGroup(
            final int index,
            final TrendGroupComplexType vGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Accepts index 0 through size, with size appending; any other index makes ArrayList throw
        // IndexOutOfBoundsException.
        this._groupList.add(index, vGroup);
    }

    /**
     * Method clearGroup
     */
    public void clearGroup() {
        this._groupList.clear();
    }

    /**
     * Method enumerateGroup
     */
    public java.util.Enumeration enumerateGroup() {
        // Reads the live list through its iterator; adding or removing groups during enumeration
        // can make ArrayList throw ConcurrentModificationException.
        return new org.exolab.castor.util.
        IteratorEnumeration(this._groupList.iterator());
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'description'.
     */
    public String getDescription() {
        // Null until set by setDescription or unmarshalling.
        return this._description;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'general'.
     */
    public TrendDisplayGeneralComplexType getGeneral() {
        return this._general;
    }

    /**
     * Method getGroup
     * 
     * @param index
     */
    public TrendGroupComplexType getGroup(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._groupList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Valid indexes are 0 to size minus one; all others end in IndexOutOfBoundsException, from
        // the check or from get.
        return (TrendGroupComplexType) _groupList.get(index);
    }

    /**
     * Method getGroup
     */
    public TrendGroupComplexType[] getGroup() {
        final int size = this._groupList.size();
        // New array per call, holding the same group objects; edits to a group show through this
        // object, edits to the array do not.
        final TrendGroupComplexType[] mArray = new TrendGroupComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TrendGroupComplexType) this._groupList.get(index);
        }
        return mArray;
    }

    /**
     * Method getGroupCount
     */
    public int getGroupCount() {
        return this._groupList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException turns into false; other exceptions escape.
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes XML from the class mapping and may validate first, so ValidationException
        // can come from here.
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeGroup
     * 
     * @param vGroup
     */
    public boolean removeGroup(
            final TrendGroupComplexType vGroup) {
        // Drops the first equal group only; false means no match and no change.
        boolean removed = _groupList.remove(vGroup);
        return removed;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final TrendDisplayGeneralComplexType general) {
        // Keeps the passed reference, so later changes to that object show through this one; null
        // clears the field.
        this._general = general;
    }

    /**
     * 
     * 
     * @param index
     * @param vGroup
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setGroup(
            final int index,
            final TrendGroupComplexType vGroup)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._groupList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // set never adds an entry, so index must refer to an existing group below size.
        this._groupList.set(index, vGroup);
    }

    public void setGroup(
            final TrendGroupComplexType[] groupArray) {
        //-- copy array
        _groupList.clear();

        // Null groups are copied as they are; a null array throws NullPointerException after the
        // list has been cleared.
        for (int i = 0; i < groupArray.length; i++) {
                this._groupList.add(groupArray[i]);
        }
    }

    /**
     * Method unmarshalTrendDisplayComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.TrendDisplayComplexType unmarshalTrendDisplayComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor is asked for exactly this class, so the cast matches the object it builds from
        // the reader.
        return (nl.ixvodex.fews.castor.TrendDisplayComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TrendDisplayComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    private java.lang.String _description;

    private TrendDisplayGeneralComplexType _general;

    /**
     * Holds TrendGroupComplexType elements; serializing this object writes them too, so each must
     * be serializable.
     */
    private java.util.ArrayList _groupList;
}

package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Trend display general section and at least one time series
 * group.
 */
public class TrendDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Optional description of the display
     */
    private java.lang.String _description;

    /**
     * Field _general.
     */
    private nl.ixvodex.fews.castor.TrendDisplayGeneralComplexType _general;

    /**
     * Field _groupList.
     */
    private java.util.ArrayList _groupList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TrendDisplayComplexType() {
        super();
        // Only the group list is created here, so general and description stay null until set. The
        // group count starts at zero.
        this._groupList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addGroup.
     * 
     * @param vGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGroup(
            final nl.ixvodex.fews.castor.TrendGroupComplexType vGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, with no check for null or for a repeated group.
        this._groupList.add(vGroup);
    }

    /**
     * Method addGroup.
     * 
     * @param index
     * @param vGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGroup(
            final int index,
            final nl.ixvodex.fews.castor.TrendGroupComplexType vGroup)
    throws java.lang.IndexOutOfBoundsException {
        // The index may equal the size, which appends. A negative index or one past the size
        // throws IndexOutOfBoundsException, and groups after the index shift right by one.
        this._groupList.add(index, vGroup);
    }

    /**
     * Method clearGroup.
     */
    public void clearGroup() {
        // Clears in place. Enumerations opened earlier must not be used afterwards.
        this._groupList.clear();
    }

    /**
     * Method enumerateGroup.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateGroup(
    ) {
        // Walks the live list. Adding or removing groups while enumerating makes the iterator
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._groupList.iterator());
    }

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: Optional
     * description of the display
     * 
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return TrendDisplayGeneralComplexType
     * @return the value of field 'general'.
     */
    public nl.ixvodex.fews.castor.TrendDisplayGeneralComplexType getGeneral(
    ) {
        // Null until setGeneral is called, since the constructor does not create it.
        return this._general;
    }

    /**
     * Method getGroup.
     * 
     * @param index
     * @return TrendGroupComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.TrendGroupComplexType getGroup(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._groupList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (TrendGroupComplexType) _groupList.get(index);
    }

    /**
     * Method getGroup.Returns the contents of the collection in an
     * Array.
     * 
     * @return TrendGroupComplexType
     */
    public nl.ixvodex.fews.castor.TrendGroupComplexType[] getGroup(
    ) {
        // The zero-length array only sets the runtime type. An empty list gives an empty array,
        // never null.
        nl.ixvodex.fews.castor.TrendGroupComplexType[] array = new nl.ixvodex.fews.castor.TrendGroupComplexType[0];
        return (TrendGroupComplexType[]) this._groupList.toArray(array);
    }

    /**
     * Method getGroupCount.
     * 
     * @return int
     */
    public int getGroupCount(
    ) {
        return this._groupList.size();
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false. Other exceptions propagate.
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
        // Groups are written in list order. Invalid content is reported as ValidationException, as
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
     * Method removeGroup.
     * 
     * @param vGroup
     * @return true if the object was removed from the collection.
     */
    public boolean removeGroup(
            final nl.ixvodex.fews.castor.TrendGroupComplexType vGroup) {
        // Only the first group equal by equals() is removed. Later duplicates stay.
        boolean removed = _groupList.remove(vGroup);
        return removed;
    }

    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: Optional
     * description of the display
     * 
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.TrendDisplayGeneralComplexType general) {
        // Replaces the whole general section. Null is accepted.
        this._general = general;
    }

    /**
     * Method setGroup.
     * 
     * @param index
     * @param vGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setGroup(
            final int index,
            final nl.ixvodex.fews.castor.TrendGroupComplexType vGroup)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._groupList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set does not grow the list and throws for any index not below the size.
        this._groupList.set(index, vGroup);
    }

    /**
     * Method setGroup.
     * 
     * @param vGroupArray
     */
    public void setGroup(
            final nl.ixvodex.fews.castor.TrendGroupComplexType[] vGroupArray) {
        //-- copy array
        _groupList.clear();

        // The old groups are discarded before copying. A null array throws NullPointerException
        // after the clear, which leaves no groups at all.
        for (int i = 0; i < vGroupArray.length; i++) {
                this._groupList.add(vGroupArray[i]);
        }
    }

    /**
     * Method unmarshalTrendDisplayComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return TrendDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.TrendDisplayComplexType unmarshalTrendDisplayComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class given to Castor. Unreadable XML surfaces as MarshalException.
        return (nl.ixvodex.fews.castor.TrendDisplayComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TrendDisplayComplexType.class, reader);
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
        // A new Validator is made on each call.
        validator.validate(this);
    }

}

package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Holds an optional description and an ordered list of choice entries.
 */
public class PropertiesComplexType implements Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.util.ArrayList _propertiesComplexTypeChoiceList;

    private java.util.ArrayList _propertiesChoiceList = new ArrayList();

    //----------------/
    //- Constructors -/
    //----------------/

    public PropertiesComplexType() {
        super();
        // The list is created once and never replaced, so the list accessors never see null. A new
        // instance starts empty.
        this._propertiesComplexTypeChoiceList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vPropertiesComplexTypeChoice
     */
    public void addPropertiesComplexTypeChoice(
            final nl.ixvodex.fews.castor.PropertiesComplexTypeChoice vPropertiesComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null entries are stored as given.
        this._propertiesComplexTypeChoiceList.add(vPropertiesComplexTypeChoice);
    } //-- void addPropertiesComplexTypeChoice(PropertiesComplexTypeChoice) 

    /**
     * 
     * 
     * @param index
     * @param vPropertiesComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given outside the bounds of the collection
     */
    public void addPropertiesComplexTypeChoice(
            final int index,
            final nl.ixvodex.fews.castor.PropertiesComplexTypeChoice vPropertiesComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add(index, e) accepts 0 through size inclusive, so index == size appends. Any
        // other index throws IndexOutOfBoundsException.
        this._propertiesComplexTypeChoiceList.add(index, vPropertiesComplexTypeChoice);
    } //-- void addPropertiesComplexTypeChoice(int, PropertiesComplexTypeChoice) 

    /**
     * Method clearPropertiesComplexTypeChoice.
     */
    public void clearPropertiesComplexTypeChoice(
    ) {
        this._propertiesComplexTypeChoiceList.clear();
    } //-- void clearPropertiesComplexTypeChoice() 

    /**
     * Method enumeratePropertiesComplexTypeChoice.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumeratePropertiesComplexTypeChoice(
    ) {
        // Walks the live list. Changing the list during enumeration can make the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._propertiesComplexTypeChoiceList.iterator());
    } //-- java.util.Enumeration enumeratePropertiesComplexTypeChoice() 

    /**
     * Returns the value of field 'description'.
     * 
     * @return String
     */
    public java.lang.String getDescription(
    ) {
        // Null until setDescription is called.
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Returns the value of field 'propertiesComplexTypeChoice'.
     * 
     * @param index
     * @return PropertiesComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.PropertiesComplexTypeChoice getPropertiesComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._propertiesComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (PropertiesComplexTypeChoice) _propertiesComplexTypeChoiceList.get(index);
    } //-- nl.ixvodex.fews.castor.PropertiesComplexTypeChoice getPropertiesComplexTypeChoice(int) 

    /**
     * Returns the value of field 'propertiesComplexTypeChoice'.
     * 
     * @return PropertiesComplexTypeChoice
     */
    public nl.ixvodex.fews.castor.PropertiesComplexTypeChoice[] getPropertiesComplexTypeChoice(
    ) {
        // Builds a fresh array on each call, so changing it does not touch the list. The entries
        // are shared, not copied.
        final nl.ixvodex.fews.castor.PropertiesComplexTypeChoice[] mArray = new PropertiesComplexTypeChoice[this._propertiesComplexTypeChoiceList.size()];
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (PropertiesComplexTypeChoice) this._propertiesComplexTypeChoiceList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.PropertiesComplexTypeChoice[] getPropertiesComplexTypeChoice() 

    /**
     * 
     * 
     * @param vPropertiesChoice
     */
    public void addPropertiesChoice(
            final nl.ixvodex.fews.castor.PropertiesChoice vPropertiesChoice) {
        this._propertiesChoiceList.add(vPropertiesChoice);
    } //-- void addPropertiesChoice(PropertiesChoice) 

    /**
     * Returns the value of field 'propertiesChoice'.
     * 
     * @return PropertiesChoice
     */
    public nl.ixvodex.fews.castor.PropertiesChoice[] getPropertiesChoice(
    ) {
        return (nl.ixvodex.fews.castor.PropertiesChoice[]) this._propertiesChoiceList.toArray(new nl.ixvodex.fews.castor.PropertiesChoice[0]);
    } //-- nl.ixvodex.fews.castor.PropertiesChoice[] getPropertiesChoice() 

    /**
     * Method getPropertiesChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getPropertiesChoiceCount(
    ) {
        return this._propertiesChoiceList.size();
    } //-- int getPropertiesChoiceCount() 

    /**
     * Method getPropertiesComplexTypeChoiceCount.
     * 
     * @return int
     */
    public int getPropertiesComplexTypeChoiceCount(
    ) {
        return this._propertiesComplexTypeChoiceList.size();
    } //-- int getPropertiesComplexTypeChoiceCount() 

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // The ValidationException is swallowed and becomes false, so the reason for the
            // failure is not available here.
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor takes element names and order from this class's descriptor.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removePropertiesComplexTypeChoice.
     * 
     * @param vPropertiesComplexTypeChoice
     * @return boolean
     */
    public boolean removePropertiesComplexTypeChoice(
            final nl.ixvodex.fews.castor.PropertiesComplexTypeChoice vPropertiesComplexTypeChoice) {
        // Matches by equals and removes only the first match. Returns false when nothing matched.
        boolean removed = _propertiesComplexTypeChoiceList.remove(vPropertiesComplexTypeChoice);
        return removed;
    } //-- boolean removePropertiesComplexTypeChoice(PropertiesComplexTypeChoice) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * 
     * 
     * @param index
     * @param vPropertiesComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPropertiesComplexTypeChoice(
            final int index,
            final nl.ixvodex.fews.castor.PropertiesComplexTypeChoice vPropertiesComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._propertiesComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size stays the same.
        this._propertiesComplexTypeChoiceList.set(index, vPropertiesComplexTypeChoice);
    } //-- void setPropertiesComplexTypeChoice(int, PropertiesComplexTypeChoice) 

    /**
     * 
     * 
     * @param propertiesComplexTypeChoiceArray
     */
    public void setPropertiesComplexTypeChoice(
            final nl.ixvodex.fews.castor.PropertiesComplexTypeChoice[] propertiesComplexTypeChoiceArray) {
        //-- copy array
        _propertiesComplexTypeChoiceList.clear();

        // The list is cleared before the array is read. A null array leaves the list empty and
        // then throws NullPointerException. Null elements are copied as they are.
        for (int i = 0; i < propertiesComplexTypeChoiceArray.length; i++) {
            this._propertiesComplexTypeChoiceList.add(propertiesComplexTypeChoiceArray[i]);
        }
    } //-- void setPropertiesComplexTypeChoice(PropertiesComplexTypeChoice[]) 

    /**
     * Method unmarshalPropertiesComplexType.
     * 
     * @param reader
     * @return PropertiesComplexType
     */
    public static nl.ixvodex.fews.castor.PropertiesComplexType unmarshalPropertiesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the reader. It can fail with MarshalException or
        // ValidationException.
        return (PropertiesComplexType) Unmarshaller.unmarshal(PropertiesComplexType.class, reader);
    } //-- PropertiesComplexType unmarshalPropertiesComplexType(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate(
    ) throws org.exolab.castor.xml.ValidationException {
        // A new Validator on each call checks this object against its descriptor's field
        // validators.
        final Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}

package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Configuration of a sample display.
 * 
 */
public class SampleDisplayComplexType implements java.io.Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * if true, then the editor of this display is enabled
     */
    private boolean _enableEditor = false;

    /**
     * keeps track of state for field: _enableEditor
     */
    private boolean _has_enableEditor;

    /**
     * Permissions controlling access to this display. 
     */
    private nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType _permissions;

    /**
     * Seasons of this display. 
     */
    private java.util.ArrayList _seasonList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleDisplayComplexType() {
        super();
        // The list is never null after construction, so the season methods need no null checks.
        // The field is a raw ArrayList, which is why the getters cast each element.
        _seasonList = new ArrayList<SeasonComplexType>();
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSeason
     * 
     * @param vSeason
     */
    public void addSeason(
            final nl.ixvodex.fews.castor.SeasonComplexType vSeason)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are accepted, and no limit on the count is
        // enforced here.
        _seasonList.add(vSeason);
    }

    /**
     * Method addSeason
     * 
     * @param index
     * @param vSeason
     */
    public void addSeason(
            final int index,
            final nl.ixvodex.fews.castor.SeasonComplexType vSeason)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element at index and shifts later ones up. The index may equal
        // getSeasonCount() to append; anything outside 0 to count throws
        // IndexOutOfBoundsException.
        _seasonList.add(index, vSeason);
    }

    /**
     * Method clearSeason
     * 
     */
    public void clearSeason(
    ) {
        _seasonList.clear();
    }

    /**
     * Method deleteEnableEditor
     * 
     */
    public void deleteEnableEditor(
    ) {
        // Clears only the presence flag. getEnableEditor keeps returning the last value set.
        this._has_enableEditor= false;
    }

    /**
     * Method enumerateSeason
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateSeason(
    ) {
        // The enumeration walks the live list. Adding or removing seasons while it is in use makes
        // the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_seasonList.iterator());
    }

    /**
     * Returns the value of field 'enableEditor'. The field
     * 'enableEditor' has the following description: if true, then
     * the editor of this display is enabled
     * 
     * @return the value of field 'EnableEditor'.
     */
    public boolean getEnableEditor(
    ) {
        return this._enableEditor;
    }

    /**
     * Returns the value of field 'permissions'. The field
     * 'permissions' has the following description: Permissions
     * controlling access to this display. 
     * 
     * @return the value of field 'Permissions'.
     */
    public nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType getPermissions(
    ) {
        return this._permissions;
    }

    /**
     * Method getSeason
     * 
     * @param index
     * 
     * @return SeasonComplexType
     */
    public nl.ixvodex.fews.castor.SeasonComplexType getSeason(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _seasonList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (SeasonComplexType) _seasonList.get(index);
    }

    /**
     * Method getSeason
     * 
     * @return SeasonComplexType
     */
    public nl.ixvodex.fews.castor.SeasonComplexType[] getSeason(
    ) {
        int size = _seasonList.size();
        // A new array is built on each call. Changing its slots does not touch this display, but
        // the SeasonComplexType elements themselves are shared.
        SeasonComplexType[] mArray = new SeasonComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SeasonComplexType) _seasonList.get(index);
        }
        return mArray;
    }

    /**
     * Method getSeasonCount
     * 
     * @return int
     */
    public int getSeasonCount(
    ) {
        return _seasonList.size();
    }

    /**
     * Method hasEnableEditor
     * 
     * @return true if EnableEditor has been set
     */
    public boolean hasEnableEditor(
    ) {
        return this._has_enableEditor;
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeSeason
     * 
     * @param vSeason
     * 
     * @return boolean
     */
    public boolean removeSeason(
            final nl.ixvodex.fews.castor.SeasonComplexType vSeason) {
        // Removes only the first element equal to vSeason. Returns false when none matches,
        // leaving the list unchanged.
        boolean removed = _seasonList.remove(vSeason);
        return removed;
    }

    /**
     * Sets the value of field 'enableEditor'. The field
     * 'enableEditor' has the following description: if true, then
     * the editor of this display is enabled
     * 
     * @param enableEditor the value of field 'enableEditor'.
     */
    public void setEnableEditor(
            final boolean enableEditor) {
        this._enableEditor = enableEditor;
        // Marks enableEditor present even when false, so hasEnableEditor reports an explicit
        // false.
        this._has_enableEditor = true;
    }

    /**
     * Sets the value of field 'permissions'. The field 'permissions'
     * has the following description: Permissions controlling access
     * to this display. 
     * 
     * @param permissions the value of field 'permissions'.
     */
    public void setPermissions(
            final nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType permissions) {
        this._permissions = permissions;
    }

    /**
     * Replaces the season at the given index.
     * 
     * @param index
     * @param vSeason
     */
    public void setSeason(
            final int index,
            final nl.ixvodex.fews.castor.SeasonComplexType vSeason)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _seasonList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _seasonList.set(index, vSeason);
    }

    /**
     * Replaces all seasons with the given ones.
     * 
     * @param seasonArray
     */
    public void setSeason(
            final nl.ixvodex.fews.castor.SeasonComplexType[] seasonArray) {
        //-- copy array
        _seasonList.clear();
        
        // The list is emptied first, so a null array throws NullPointerException here and leaves
        // the display with no seasons. Null elements are copied as they are. Passing the array
        // from getSeason() works because it is a separate copy.
        for (int i = 0; i < seasonArray.length; i++) {
            _seasonList.add(seasonArray[i]);
        }
    }

    /**
     * Method unmarshalSampleDisplayComplexType
     * 
     * @param reader
     * 
     * @return the unmarshaled nl.ixvodex.fews.castor.SampleDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.SampleDisplayComplexType unmarshalSampleDisplayComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.SampleDisplayComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SampleDisplayComplexType.class, reader);
    }

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

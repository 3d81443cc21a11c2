package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

/**
 * Grouping of relations into an array for one single object.
 */
public class TableComplexType
        implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.pi.types.VersionString _version = nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.2");

    /**
     * The time zone of this object. Either a local
     * timeZoneOffsetToGMT or a IANA timezoneId can be filled. Note
     * that if both are filled both must indicate the same
     * offsetToGMT.
     */
    private nl.ixvodex.fews.castor.pi.TimeZoneChoice _timeZoneChoice;

    /**
     * One single relation pair in table.
     */
    private java.util.ArrayList _relList;

    /**
     * Free format comment that applies to the TableComplexType
     * action element
     */
    private java.lang.String _comment;


    //----------------/
    //- Constructors -/
    //----------------/

    public TableComplexType() {
        super();
        // Every new table starts at version "1.2" until setVersion is called.
        setVersion(nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.2"));
        // Created once and afterwards only cleared or filled, so getRelCount and the other list
        // methods never meet null.
        _relList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addRel
     * 
     * @param vRel
     */
    public void addRel(nl.ixvodex.fews.castor.pi.RelationComplexType vRel)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; a null relation is accepted and stored.
        _relList.add(vRel);
    } //-- void addRel(nl.ixvodex.fews.castor.pi.RelationComplexType) 

    /**
     * Method addRel
     * 
     * @param index
     * @param vRel
     */
    public void addRel(int index, nl.ixvodex.fews.castor.pi.RelationComplexType vRel)
            throws java.lang.IndexOutOfBoundsException {
        // Index may be 0 up to the current size; size appends, other values throw
        // IndexOutOfBoundsException from ArrayList.
        _relList.add(index, vRel);
    } //-- void addRel(int, nl.ixvodex.fews.castor.pi.RelationComplexType) 

    /**
     * Method clearRel
     */
    public void clearRel() {
        _relList.clear();
    } //-- void clearRel() 

    /**
     * Method enumerateRel
     */
    public java.util.Enumeration enumerateRel() {
        // Wraps a live iterator; changing the relations while enumerating makes the next step
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_relList.iterator());
    } //-- java.util.Enumeration enumerateRel() 

    /**
     * Returns the value of field 'comment'. The field 'comment' has
     * the following description: Free format comment that applies
     * to the TableComplexType action element
     * 
     * @return the value of field 'Comment'.
     */
    public java.lang.String getComment() {
        return this._comment;
    } //-- java.lang.String getComment() 

    /**
     * Method getRel
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.pi.RelationComplexType getRel(int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _relList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // An index equal to the size passes the check above and ArrayList.get then throws
        // IndexOutOfBoundsException, so any index outside 0..size-1 fails. The cast holds because
        // only typed methods add to the list.
        return (nl.ixvodex.fews.castor.pi.RelationComplexType) _relList.get(index);
    } //-- nl.ixvodex.fews.castor.pi.RelationComplexType getRel(int) 

    /**
     * Method getRel
     */
    public nl.ixvodex.fews.castor.pi.RelationComplexType[] getRel() {
        int size = _relList.size();
        // A new array each call, sized to the current count; the relation objects themselves are
        // shared with the list.
        nl.ixvodex.fews.castor.pi.RelationComplexType[] mArray = new nl.ixvodex.fews.castor.pi.RelationComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.pi.RelationComplexType) _relList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.pi.RelationComplexType[] getRel() 

    /**
     * Method getRelCount
     */
    public int getRelCount() {
        return _relList.size();
    } //-- int getRelCount() 

    /**
     * Returns the value of field 'timeZoneChoice'. The field
     * 'timeZoneChoice' has the following description: The time zone
     * of this object. Either a local timeZoneOffsetToGMT or a IANA
     * timezoneId can be filled. Note that if both are filled both
     * must indicate the same offsetToGMT.
     * 
     * @return the value of field 'TimeZoneChoice'.
     */
    public nl.ixvodex.fews.castor.pi.TimeZoneChoice getTimeZoneChoice() {
        return this._timeZoneChoice;
    } //-- nl.ixvodex.fews.castor.pi.TimeZoneChoice getTimeZoneChoice() 

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public nl.ixvodex.fews.castor.pi.types.VersionString getVersion() {
        return this._version;
    } //-- nl.ixvodex.fews.castor.pi.types.VersionString getVersion() 

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeRel
     * 
     * @param vRel
     */
    public boolean removeRel(nl.ixvodex.fews.castor.pi.RelationComplexType vRel) {
        // Removes the first matching relation only and returns false when there is none; the
        // remaining order is kept.
        return _relList.remove(vRel);
    } //-- boolean removeRel(nl.ixvodex.fews.castor.pi.RelationComplexType) 

    /**
     * Sets the value of field 'comment'. The field 'comment' has
     * the following description: Free format comment that applies
     * to the TableComplexType action element
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(java.lang.String comment) {
        this._comment = comment;
    } //-- void setComment(java.lang.String) 

    /**
     * Method setRel
     * 
     * @param index
     * @param vRel
     */
    public void setRel(int index, nl.ixvodex.fews.castor.pi.RelationComplexType vRel)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _relList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place and keeps the count; an index equal to the size ends in
        // IndexOutOfBoundsException from ArrayList.
        _relList.set(index, vRel);
    } //-- void setRel(int, nl.ixvodex.fews.castor.pi.RelationComplexType) 

    /**
     * Method setRel
     * 
     * @param relArray
     */
    public void setRel(nl.ixvodex.fews.castor.pi.RelationComplexType[] relArray) {
        //-- copy array
        _relList.clear();
        // The old relations are gone before the array is read, so a null array throws
        // NullPointerException and leaves the table empty; null entries are copied as given.
        for (int i = 0; i < relArray.length; i++) {
            _relList.add(relArray[i]);
        }
    } //-- void setRel(nl.ixvodex.fews.castor.pi.RelationComplexType[]) 

    /**
     * Sets the value of field 'timeZoneChoice'. The field
     * 'timeZoneChoice' has the following description: The time zone
     * of this object. Either a local timeZoneOffsetToGMT or a IANA
     * timezoneId can be filled. Note that if both are filled both
     * must indicate the same offsetToGMT.
     * 
     * @param timeZoneChoice the value of field 'timeZoneChoice'.
     */
    public void setTimeZoneChoice(nl.ixvodex.fews.castor.pi.TimeZoneChoice timeZoneChoice) {
        this._timeZoneChoice = timeZoneChoice;
    } //-- void setTimeZoneChoice(nl.ixvodex.fews.castor.pi.TimeZoneChoice) 

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(nl.ixvodex.fews.castor.pi.types.VersionString version) {
        // Overwrites the "1.2" default; null is stored as given.
        this._version = version;
    } //-- void setVersion(nl.ixvodex.fews.castor.pi.types.VersionString) 

    /**
     * Method unmarshalTableComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.TableComplexType unmarshalTableComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.pi.TableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.TableComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.pi.TableComplexType unmarshalTableComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}

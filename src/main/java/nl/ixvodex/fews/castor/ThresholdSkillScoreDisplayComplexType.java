package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Castor-bound object holding an optional description, a general section and an ordered list of
 * groups. It is filled by unmarshalling and written back by marshal.
 */
public class ThresholdSkillScoreDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _description
     */
    private java.lang.String _description;

    /**
     * Field _general
     */
    private nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType _general;

    /**
     * Field _groupList
     */
    private java.util.ArrayList _groupList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdSkillScoreDisplayComplexType() {
        super();
        // The group list starts empty, not null, so the count, enumeration and array accessors
        // work before any group is added.
        this._groupList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addGroup
     * 
     * 
     * 
     * @param vGroup
     */
    public void addGroup(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType vGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The list accepts null and duplicate groups as they are.
        this._groupList.add(vGroup);
    } //-- void addGroup(nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType) 

    /**
     * Method addGroup
     * 
     * 
     * 
     * @param index
     * @param vGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGroup(
            final int index,
            final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType vGroup)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current count. Groups at and after it shift one place
        // up, and any other index throws IndexOutOfBoundsException.
        this._groupList.add(index, vGroup);
    } //-- void addGroup(int, nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType) 

    /**
     * Method clearGroup
     */
    public void clearGroup(
    ) {
        this._groupList.clear();
    } //-- void clearGroup() 

    /**
     * Method enumerateGroup
     */
    public java.util.Enumeration enumerateGroup(
    ) {
        // Wraps the live list iterator. Adding or removing groups while enumerating makes the next
        // step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._groupList.iterator());
    } //-- java.util.Enumeration enumerateGroup() 

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType getGeneral(
    ) {
        return this._general;
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType getGeneral() 

    /**
     * Method getGroup
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType getGroup(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._groupList.size()) {
            // A negative index is rejected here. Any index the list cannot hold also ends in
            // IndexOutOfBoundsException, from the list itself.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType) _groupList.get(index);
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType getGroup(int) 

    /**
     * Method getGroup
     */
    public nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType[] getGroup(
    ) {
        nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType[] array = new nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType[0];
        // Returns a new array in list order, which is empty rather than null when there are no
        // groups. Writing to the array leaves the list unchanged.
        return (nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType[]) this._groupList.toArray(array);
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType[] getGroup() 

    /**
     * Method getGroupCount
     */
    public int getGroupCount(
    ) {
        return this._groupList.size();
    } //-- int getGroupCount() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException turns into false, and its message is dropped. Call validate
            // to see why the object failed.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor looks up the class descriptor to decide element and attribute names. Validation
        // errors surface as ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeGroup
     * 
     * 
     * 
     * @param vGroup
     */
    public boolean removeGroup(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType vGroup) {
        // Removes only the first group equal to vGroup. Returns false when none matches, leaving
        // the list unchanged.
        boolean removed = _groupList.remove(vGroup);
        return removed;
    } //-- boolean removeGroup(nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType) 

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
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType general) {
        this._general = general;
    } //-- void setGeneral(nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setGroup(
            final int index,
            final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType vGroup)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._groupList.size()) {
            // Same bounds rule as getGroup: a negative index throws here, and set replaces the
            // existing element without changing the count.
            throw new IndexOutOfBoundsException();
        }
        this._groupList.set(index, vGroup);
    } //-- void setGroup(int, nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType) 

    /**
     * 
     * 
     * @param groupArray
     */
    public void setGroup(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType[] groupArray) {
        //-- copy array
        _groupList.clear();

        // The list is cleared before the loop. A null array therefore throws NullPointerException
        // and leaves the group list empty.
        for (int i = 0; i < groupArray.length; i++) {
                this._groupList.add(groupArray[i]);
        }
    } //-- void setGroup(nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType[]) 

    /**
     * Method unmarshalThresholdSkillScoreDisplayComplexType
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayComplexType unmarshalThresholdSkillScoreDisplayComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads a complete document whose root maps to this class. Malformed XML gives
        // MarshalException, and rule failures give ValidationException.
        return (nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayComplexType unmarshalThresholdSkillScoreDisplayComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks this object against its Castor descriptor and throws ValidationException when a
        // rule fails.
        validator.validate(this);
    } //-- void validate() 

}

package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Castor-bound holder for one choice within a skill score group. It has a nested sequence object
 * and a separate ordered list of children.
 */
public class ThresholdSkillScoreGroupComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _thresholdSkillScoreGroupComplexTypeChoiceSequence
     */
    private nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence _thresholdSkillScoreGroupComplexTypeChoiceSequence;

    /**
     * Field _childList
     */
    private java.util.ArrayList _childList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdSkillScoreGroupComplexTypeChoice() {
        super();
        // The child list starts empty, not null, while the sequence field stays null until set.
        this._childList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addChild
     * 
     * 
     * 
     * @param vChild
     */
    public void addChild(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType vChild)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate children are stored as given.
        this._childList.add(vChild);
    } //-- void addChild(nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType) 

    /**
     * Method addChild
     * 
     * 
     * 
     * @param index
     * @param vChild
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addChild(
            final int index,
            final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType vChild)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current count. Later children shift one place up, and
        // any other index throws IndexOutOfBoundsException.
        this._childList.add(index, vChild);
    } //-- void addChild(int, nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType) 

    /**
     * Method clearChild
     */
    public void clearChild(
    ) {
        this._childList.clear();
    } //-- void clearChild() 

    /**
     * Method enumerateChild
     */
    public java.util.Enumeration enumerateChild(
    ) {
        // Wraps the live iterator. Adding or removing children while enumerating makes the next
        // step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._childList.iterator());
    } //-- java.util.Enumeration enumerateChild() 

    /**
     * Method getChild
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType getChild(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._childList.size()) {
            // A negative index is rejected here. An index the list cannot hold also ends in
            // IndexOutOfBoundsException, from the list.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType) _childList.get(index);
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType getChild(int) 

    /**
     * Method getChild
     */
    public nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType[] getChild(
    ) {
        nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType[] array = new nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType[0];
        // Returns a new array in list order, which is empty rather than null when there are no
        // children. Changing it leaves the list unchanged.
        return (nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType[]) this._childList.toArray(array);
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType[] getChild() 

    /**
     * Method getChildCount
     */
    public int getChildCount(
    ) {
        return this._childList.size();
    } //-- int getChildCount() 

    /**
     * Returns the value of field
     * 'thresholdSkillScoreGroupComplexTypeChoiceSequence'.
     * 
     * @return the value of field
     * 'ThresholdSkillScoreGroupComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence getThresholdSkillScoreGroupComplexTypeChoiceSequence(
    ) {
        return this._thresholdSkillScoreGroupComplexTypeChoiceSequence;
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence getThresholdSkillScoreGroupComplexTypeChoiceSequence() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException becomes false, and its message is dropped. Call validate for
            // the reason.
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
        // Castor looks up this class's descriptor for names. Validation errors surface as
        // ValidationException.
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
     * Method removeChild
     * 
     * 
     * 
     * @param vChild
     */
    public boolean removeChild(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType vChild) {
        // Removes only the first child equal to vChild. Returns false when none matched.
        boolean removed = _childList.remove(vChild);
        return removed;
    } //-- boolean removeChild(nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType) 

    /**
     * Method setChild
     * 
     * 
     * 
     * @param index
     * @param vChild
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setChild(
            final int index,
            final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType vChild)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._childList.size()) {
            // A negative index throws here. set replaces an existing child and never grows the
            // list.
            throw new IndexOutOfBoundsException();
        }
        this._childList.set(index, vChild);
    } //-- void setChild(int, nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType) 

    /**
     * Method setChild
     * 
     * 
     * 
     * @param childArray
     */
    public void setChild(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType[] childArray) {
        //-- copy array
        _childList.clear();

        // The list is cleared before the loop. A null array throws NullPointerException and leaves
        // the child list empty.
        for (int i = 0; i < childArray.length; i++) {
                this._childList.add(childArray[i]);
        }
    } //-- void setChild(nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType[]) 

    /**
     * Sets the value of field
     * 'thresholdSkillScoreGroupComplexTypeChoiceSequence'.
     * 
     * @param thresholdSkillScoreGroupComplexTypeChoiceSequence
     * the value of field
     * 'thresholdSkillScoreGroupComplexTypeChoiceSequence'.
     */
    public void setThresholdSkillScoreGroupComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence thresholdSkillScoreGroupComplexTypeChoiceSequence) {
        // Stores the reference as given. Null clears the sequence, and the child list is not
        // touched.
        this._thresholdSkillScoreGroupComplexTypeChoiceSequence = thresholdSkillScoreGroupComplexTypeChoiceSequence;
    } //-- void setThresholdSkillScoreGroupComplexTypeChoiceSequence(nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence) 

    /**
     * Method unmarshalThresholdSkillScoreGroupComplexTypeChoice
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice unmarshalThresholdSkillScoreGroupComplexTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads a document whose root maps to this class. Malformed XML gives MarshalException,
        // and rule failures give ValidationException.
        return (nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice.class, reader);
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice unmarshalThresholdSkillScoreGroupComplexTypeChoice(java.io.Reader) 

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

package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class RuleConstraintsComplexType.
 */
@SuppressWarnings("all")
public class RuleConstraintsComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.util.ArrayList<nl.ixvodex.fews.castor.RuleConstraintChoice> _ruleConstraintChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public RuleConstraintsComplexType() {
        super();
        // The list is created at construction and never set to null. An empty collection is
        // reported as a count of 0, not as null.
        this._ruleConstraintChoiceList = new ArrayList<nl.ixvodex.fews.castor.RuleConstraintChoice>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vRuleConstraintChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRuleConstraintChoice(
            final nl.ixvodex.fews.castor.RuleConstraintChoice vRuleConstraintChoice)
    throws java.lang.IndexOutOfBoundsException {
        // The choice is appended at the end. Null and duplicate entries are accepted, and the list
        // grows without limit.
        this._ruleConstraintChoiceList.add(vRuleConstraintChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vRuleConstraintChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRuleConstraintChoice(
            final int index,
            final nl.ixvodex.fews.castor.RuleConstraintChoice vRuleConstraintChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to the current size inclusive. Elements at and after index
        // move up one place.
        this._ruleConstraintChoiceList.add(index, vRuleConstraintChoice);
    }

    /**
     * Method clearRuleConstraintChoice.
     */
    public void clearRuleConstraintChoice(
    ) {
        this._ruleConstraintChoiceList.clear();
    }

    /**
     * Method enumerateRuleConstraintChoice.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.RuleConstraintChoice elements
     */
    public java.util.Enumeration enumerateRuleConstraintChoice(
    ) {
        // The enumeration wraps a live iterator. Changing the list while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException on its next step.
        return new org.exolab.castor.util.IteratorEnumeration(this._ruleConstraintChoiceList.iterator());
    }

    /**
     * Method getRuleConstraintChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.RuleConstraintChoice at the given
     * index
     */
    public nl.ixvodex.fews.castor.RuleConstraintChoice getRuleConstraintChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._ruleConstraintChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // An index outside the list ends in IndexOutOfBoundsException, thrown either by the check
        // above or by the list itself.
        return _ruleConstraintChoiceList.get(index);
    }

    /**
     * Method getRuleConstraintChoice.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RuleConstraintChoice[] getRuleConstraintChoice(
    ) {
        nl.ixvodex.fews.castor.RuleConstraintChoice[] array = new nl.ixvodex.fews.castor.RuleConstraintChoice[0];
        // The returned array is a new copy sized to the list. Writing to it does not change the
        // collection, but the elements are the same objects.
        return this._ruleConstraintChoiceList.toArray(array);
    }

    /**
     * Method getRuleConstraintChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getRuleConstraintChoiceCount(
    ) {
        // This is 0 for an empty collection, never negative.
        return this._ruleConstraintChoiceList.size();
    }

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
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeRuleConstraintChoice.
     * 
     * @param vRuleConstraintChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeRuleConstraintChoice(
            final nl.ixvodex.fews.castor.RuleConstraintChoice vRuleConstraintChoice) {
        // Only the first matching entry is removed, with matching done through equals. It returns
        // false when nothing matched.
        boolean removed = _ruleConstraintChoiceList.remove(vRuleConstraintChoice);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vRuleConstraintChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRuleConstraintChoice(
            final int index,
            final nl.ixvodex.fews.castor.RuleConstraintChoice vRuleConstraintChoice)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._ruleConstraintChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // This replaces the entry in place and does not change the size.
        this._ruleConstraintChoiceList.set(index, vRuleConstraintChoice);
    }

    /**
     * 
     * 
     * @param vRuleConstraintChoiceArray
     */
    public void setRuleConstraintChoice(
            final nl.ixvodex.fews.castor.RuleConstraintChoice[] vRuleConstraintChoiceArray) {
        //-- copy array
        _ruleConstraintChoiceList.clear();

        // The list is cleared before the loop. A null array then throws NullPointerException,
        // which leaves the collection empty.
        for (int i = 0; i < vRuleConstraintChoiceArray.length; i++) {
                // Elements are added by reference, in array order, and null entries are kept.
                this._ruleConstraintChoiceList.add(vRuleConstraintChoiceArray[i]);
        }
    }

    /**
     * Method unmarshalRuleConstraintsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.RuleConstraintsComplexType
     */
    public static nl.ixvodex.fews.castor.RuleConstraintsComplexType unmarshalRuleConstraintsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast always matches because the target class is passed to the unmarshaller.
        return (nl.ixvodex.fews.castor.RuleConstraintsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RuleConstraintsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is created for each call, so there is no shared state between calls.
        validator.validate(this);
    }

}

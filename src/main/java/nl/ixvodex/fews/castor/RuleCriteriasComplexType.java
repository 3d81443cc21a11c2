package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Holds one rule: its reference, index and preferred colour strings, the value and index data
 * types, and an ordered list of criteria items. The list is never null, because the constructor
 * creates it and no setter replaces it.
 */
public class RuleCriteriasComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * 
     * 
     * Optional reference to the forecast field.
     * 
     */
    private java.lang.String _rule;

    /**
     * 
     * 
     * the rule index of the rule
     * 
     */
    private java.lang.String _ruleIndex;

    /**
     * 
     * 
     * the rule preferred color 
     * use the default color if not 
     * available.
     * 
     */
    private java.lang.String _rulePreferredColor;

    /**
     * 
     * 
     * value type
     * 
     */
    private nl.ixvodex.fews.castor.types.DataTypeEnumStringType _valuetype = nl.ixvodex.fews.castor.types.DataTypeEnumStringType.valueOf("float");

    /**
     * 
     * 
     * variable type
     * 
     */
    private nl.ixvodex.fews.castor.types.DataTypeEnumStringType _indextype = nl.ixvodex.fews.castor.types.DataTypeEnumStringType.valueOf("long");

    /**
     * 
     * 
     * A list of criterias that evaluate the 
     * values of the forecast variables and/or upstream 
     * boundary flows. A decision variable assumes the 
     * value of the calculated critical flow when all the 
     * rules has been met.
     * 
     * 
     */
    private java.util.ArrayList _items;


    //----------------/
    //- Constructors -/
    //----------------/

    public RuleCriteriasComplexType() {
        super();
        // A new instance starts with valuetype "float" and indextype "long". These calls repeat
        // the field initialisers, so either one alone would set the same defaults.
        setValuetype(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.valueOf("float"));
        setIndextype(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.valueOf("long"));
        // The list is created here so every collection method can use it without a null check.
        _items = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addRuleCriteriasComplexTypeItem
     * 
     * @param vRuleCriteriasComplexTypeItem
     */
    public void addRuleCriteriasComplexTypeItem(final nl.ixvodex.fews.castor.RuleCriteriasComplexTypeItem vRuleCriteriasComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null items are accepted, since ArrayList allows both.
        _items.add(vRuleCriteriasComplexTypeItem);
    }

    /**
     * Method addRuleCriteriasComplexTypeItem
     * 
     * @param index
     * @param vRuleCriteriasComplexTypeItem
     */
    public void addRuleCriteriasComplexTypeItem(final int index, final nl.ixvodex.fews.castor.RuleCriteriasComplexTypeItem vRuleCriteriasComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current size. An index equal to the size appends, and
        // anything outside that range makes ArrayList throw IndexOutOfBoundsException. Later items
        // shift up by one.
        _items.add(index, vRuleCriteriasComplexTypeItem);
    }

    public void clearRuleCriteriasComplexTypeItem() {
        // Drops all criteria items. The other fields keep their values.
        _items.clear();
    }

    /**
     * Method enumerateRuleCriteriasComplexTypeItem
     */
    public java.util.Enumeration enumerateRuleCriteriasComplexTypeItem() {
        // Wraps a live iterator over the list. Changing the list while enumerating makes the next
        // step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_items.iterator());
    }

    /**
     * Returns the value of field 'indextype'. The field 'indextype'
     * has the following description: variable type
     * 
     * @return the value of field 'Indextype'.
     */
    public nl.ixvodex.fews.castor.types.DataTypeEnumStringType getIndextype() {
        return this._indextype;
    }

    /**
     * Returns the value of field 'rule'. The field 'rule' has the
     * following description: Optional reference to the forecast
     * field.
     * 
     * @return the value of field 'Rule'.
     */
    public java.lang.String getRule() {
        return this._rule;
    }

    /**
     * Method getRuleCriteriasComplexTypeItem
     * 
     * @param index
     * @return nl.ixvodex.fews.castor.RuleCriteriasComplexTypeItem
     */
    public nl.ixvodex.fews.castor.RuleCriteriasComplexTypeItem getRuleCriteriasComplexTypeItem(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _items.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (RuleCriteriasComplexTypeItem) _items.get(index);
    }

    /**
     * Method getRuleCriteriasComplexTypeItem
     * 
     * @return RuleCriteriasComplexTypeItem
     */
    public nl.ixvodex.fews.castor.RuleCriteriasComplexTypeItem[] getRuleCriteriasComplexTypeItem() {
        // Returns a new array on each call, for example a 3-element array in list order when 3
        // items are held. Writing into the array leaves the list unchanged, but the items are
        // shared, so changing one changes the stored item.
        int size = _items.size();
        RuleCriteriasComplexTypeItem[] mArray = new RuleCriteriasComplexTypeItem[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (RuleCriteriasComplexTypeItem) _items.get(index);
        }
        return mArray;
    }

    /**
     * Method getRuleCriteriasComplexTypeItemCount
     */
    public int getRuleCriteriasComplexTypeItemCount() {
        return _items.size();
    }

    /**
     * Returns the value of field 'ruleIndex'. The field 'ruleIndex'
     * has the following description: the rule index of the rule
     * 
     * @return the value of field 'RuleIndex'.
     */
    public java.lang.String getRuleIndex() {
        return this._ruleIndex;
    }

    /**
     * Returns the value of field 'rulePreferredColor'. The field
     * 'rulePreferredColor' has the following description: the rule
     * preferred color 
     * use the default color if not 
     * available.
     * 
     * @return the value of field 'RulePreferredColor'.
     */
    public java.lang.String getRulePreferredColor() {
        return this._rulePreferredColor;
    }

    /**
     * Returns the value of field 'valuetype'. The field 'valuetype'
     * has the following description: value type
     * 
     * @return the value of field 'Valuetype'.
     */
    public nl.ixvodex.fews.castor.types.DataTypeEnumStringType getValuetype() {
        return this._valuetype;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Only ValidationException turns into false. Any other exception thrown during
            // validation propagates to the caller.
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
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML and may throw ValidationException if the object does
        // not validate.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeRuleCriteriasComplexTypeItem
     * 
     * @param vRuleCriteriasComplexTypeItem
     */
    public boolean removeRuleCriteriasComplexTypeItem(final nl.ixvodex.fews.castor.RuleCriteriasComplexTypeItem vRuleCriteriasComplexTypeItem) {
        // Removes only the first item equal to the argument. Returns false and leaves the list
        // unchanged when no item matches.
        boolean removed = _items.remove(vRuleCriteriasComplexTypeItem);
        return removed;
    }

    /**
     * Sets the value of field 'indextype'. The field 'indextype'
     * has the following description: variable type
     * 
     * @param indextype the value of field 'indextype'.
     */
    public void setIndextype(final nl.ixvodex.fews.castor.types.DataTypeEnumStringType indextype) {
        this._indextype = indextype;
    }

    /**
     * Sets the value of field 'rule'. The field 'rule' has the
     * following description: Optional reference to the forecast
     * field.
     * 
     * @param rule the value of field 'rule'.
     */
    public void setRule(final java.lang.String rule) {
        this._rule = rule;
    }

    /**
     * Method setRuleCriteriasComplexTypeItem
     * 
     * @param index
     * @param vRuleCriteriasComplexTypeItem
     */
    public void setRuleCriteriasComplexTypeItem(final int index, final nl.ixvodex.fews.castor.RuleCriteriasComplexTypeItem vRuleCriteriasComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _items.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the item in place, so the list size stays the same.
        _items.set(index, vRuleCriteriasComplexTypeItem);
    }

    /**
     * Method setRuleCriteriasComplexTypeItem
     * 
     * @param vRuleCriteriasComplexTypeItemArray
     */
    public void setRuleCriteriasComplexTypeItem(final nl.ixvodex.fews.castor.RuleCriteriasComplexTypeItem[] vRuleCriteriasComplexTypeItemArray) {
        //-- copy array
        _items.clear();

        // The list is cleared before copying, so a null array leaves it empty and then throws
        // NullPointerException. Only the elements are kept, not the array itself.
        for (int i = 0; i < vRuleCriteriasComplexTypeItemArray.length; i++) {
            _items.add(vRuleCriteriasComplexTypeItemArray[i]);
        }
    }

    /**
     * Sets the value of field 'ruleIndex'. The field 'ruleIndex'
     * has the following description: the rule index of the rule
     * 
     * @param ruleIndex the value of field 'ruleIndex'.
     */
    public void setRuleIndex(final java.lang.String ruleIndex) {
        this._ruleIndex = ruleIndex;
    }

    /**
     * Sets the value of field 'rulePreferredColor'. The field
     * 'rulePreferredColor' has the following description: the rule
     * preferred color 
     * use the default color if not 
     * available.
     * 
     * @param rulePreferredColor the value of field
     * 'rulePreferredColor'.
     */
    public void setRulePreferredColor(final java.lang.String rulePreferredColor) {
        this._rulePreferredColor = rulePreferredColor;
    }

    /**
     * Sets the value of field 'valuetype'. The field 'valuetype'
     * has the following description: value type
     * 
     * @param valuetype the value of field 'valuetype'.
     */
    public void setValuetype(final nl.ixvodex.fews.castor.types.DataTypeEnumStringType valuetype) {
        this._valuetype = valuetype;
    }

    /**
     * Method unmarshalRuleCriteriasComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.RuleCriteriasComplexType unmarshalRuleCriteriasComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the XML on the reader. The cast holds because this class is
        // passed as the target type.
        return (nl.ixvodex.fews.castor.RuleCriteriasComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RuleCriteriasComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on every call. It throws ValidationException when a rule of the
        // type is broken.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

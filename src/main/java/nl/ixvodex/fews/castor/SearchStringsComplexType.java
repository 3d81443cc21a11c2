/*
 * Keeps an ordered list of SearchCriteriaComplexType entries and maps it to and from XML with
 * Castor. Instances come from unmarshalSearchStringsComplexType reading a Reader, or from the
 * default constructor followed by add or set calls. They are written back through either marshal
 * overload, and validate or isValid check them first when wanted. All list methods share the
 * single ArrayList made in the constructor, and list position decides element order.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class SearchStringsComplexType.
 */
public class SearchStringsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * List of SearchCriteria's
     * 
     */
    private java.util.ArrayList _searchCriteriaList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SearchStringsComplexType() {
        super();
        // Because the list is made here, the getters never meet null: an empty instance reports a
        // count of 0 and an empty array.
        _searchCriteriaList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.SearchStringsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSearchCriteria
     * 
     * @param vSearchCriteria
     */
    public void addSearchCriteria(
            final nl.ixvodex.fews.castor.SearchCriteriaComplexType vSearchCriteria)
    throws java.lang.IndexOutOfBoundsException {
        _searchCriteriaList.add(vSearchCriteria);
    } //-- void addSearchCriteria(nl.ixvodex.fews.castor.SearchCriteriaComplexType) 

    /**
     * Method addSearchCriteria
     * 
     * @param index
     * @param vSearchCriteria
     */
    public void addSearchCriteria(
            final int index,
            final nl.ixvodex.fews.castor.SearchCriteriaComplexType vSearchCriteria)
    throws java.lang.IndexOutOfBoundsException {
        // Inserting shifts the entries at and after index one place to the right; ArrayList throws
        // IndexOutOfBoundsException for an index below 0 or greater than the size.
        _searchCriteriaList.add(index, vSearchCriteria);
    } //-- void addSearchCriteria(int, nl.ixvodex.fews.castor.SearchCriteriaComplexType) 

    /**
     * Method clearSearchCriteria
     */
    public void clearSearchCriteria(
    ) {
        _searchCriteriaList.clear();
    } //-- void clearSearchCriteria() 

    /**
     * Method enumerateSearchCriteria
     */
    public java.util.Enumeration enumerateSearchCriteria(
    ) {
        // The enumeration is backed by the list's iterator, not a snapshot, so changing the list
        // during enumeration makes the next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_searchCriteriaList.iterator());
    } //-- java.util.Enumeration enumerateSearchCriteria() 

    /**
     * Method getSearchCriteria
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.SearchCriteriaComplexType getSearchCriteria(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _searchCriteriaList.size())) {
            // The guard lets an index equal to the size through, and ArrayList.get rejects it
            // instead. With 3 criteria, indices 0 to 2 return an entry, and 3 passes here but
            // throws in get.
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.SearchCriteriaComplexType) _searchCriteriaList.get(index);
    } //-- nl.ixvodex.fews.castor.SearchCriteriaComplexType getSearchCriteria(int) 

    /**
     * Method getSearchCriteria
     */
    public nl.ixvodex.fews.castor.SearchCriteriaComplexType[] getSearchCriteria(
    ) {
        nl.ixvodex.fews.castor.SearchCriteriaComplexType[] array = new nl.ixvodex.fews.castor.SearchCriteriaComplexType[0];
        // The returned array is newly sized to the list, so callers may change it without
        // affecting this object, but each element is the same instance the list holds.
        return (nl.ixvodex.fews.castor.SearchCriteriaComplexType[]) _searchCriteriaList.toArray(array);
    } //-- nl.ixvodex.fews.castor.SearchCriteriaComplexType[] getSearchCriteria() 

    /**
     * Method getSearchCriteriaCount
     */
    public int getSearchCriteriaCount(
    ) {
        return _searchCriteriaList.size();
    } //-- int getSearchCriteriaCount() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Turns only a ValidationException into false; runtime exceptions thrown during
            // validation are not caught.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeSearchCriteria
     * 
     * @param vSearchCriteria
     */
    public boolean removeSearchCriteria(
            final nl.ixvodex.fews.castor.SearchCriteriaComplexType vSearchCriteria) {
        // Uses equals to find the first matching entry; a later duplicate stays in the list, and
        // false means nothing matched.
        return _searchCriteriaList.remove(vSearchCriteria);
    } //-- boolean removeSearchCriteria(nl.ixvodex.fews.castor.SearchCriteriaComplexType) 

    /**
     * Method setSearchCriteria
     * 
     * @param index
     * @param vSearchCriteria
     */
    public void setSearchCriteria(
            final int index,
            final nl.ixvodex.fews.castor.SearchCriteriaComplexType vSearchCriteria)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _searchCriteriaList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // An index equal to the size is not stopped by the guard, but ArrayList.set refuses it, so
        // this only overwrites an existing position.
        _searchCriteriaList.set(index, vSearchCriteria);
    } //-- void setSearchCriteria(int, nl.ixvodex.fews.castor.SearchCriteriaComplexType) 

    /**
     * Method setSearchCriteria
     * 
     * @param searchCriteriaArray
     */
    public void setSearchCriteria(
            final nl.ixvodex.fews.castor.SearchCriteriaComplexType[] searchCriteriaArray) {
        //-- copy array
        _searchCriteriaList.clear();
        
        for (int i = 0; i < searchCriteriaArray.length; i++) {
                // Clearing comes before the loop, so passing null empties the list before the
                // length check throws NullPointerException; an empty array just leaves the list
                // empty.
                _searchCriteriaList.add(searchCriteriaArray[i]);
        }
    } //-- void setSearchCriteria(nl.ixvodex.fews.castor.SearchCriteriaComplexType[]) 

    /**
     * Method unmarshalSearchStringsComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.SearchStringsComplexType unmarshalSearchStringsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class itself is given to Castor as the target type to build.
        return (nl.ixvodex.fews.castor.SearchStringsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SearchStringsComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.SearchStringsComplexType unmarshalSearchStringsComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // validate reports failure only by throwing ValidationException, which isValid catches and
        // turns into false.
        validator.validate(this);
    } //-- void validate() 

}

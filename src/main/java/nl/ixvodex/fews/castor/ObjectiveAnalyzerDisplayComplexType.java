/*
 * Holds the contents of an objective analyzer display as a plain bean that Castor reads from and
 * writes to XML. It has single fields for the description, general settings, means table and
 * target elements, and three ordered lists of sites, variables and objective analyzer sets. Each
 * list is created with the object and never reassigned, so no list method meets a null list. The
 * site and variable lists share one pattern: add appends or inserts, indexed get and set check the
 * index first, the array getter copies out a snapshot, and the array setter replaces the whole
 * content. marshal writes the current state, the static unmarshal method builds a new instance
 * from a reader, and isValid reports whether validate, which runs a fresh Castor Validator over
 * this object, passes.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class ObjectiveAnalyzerDisplayComplexType implements java.io.Serializable {
   /**
    * Raw list of ObjectiveAnalyzerSetComplexType entries; the class offers only add, count,
    * enumerate and array reads for it, so entries can be added but not removed, replaced or
    * cleared through this class.
    */
   private       ArrayList       _objectiveAnalyzerSetList =new java.util.ArrayList();



    private java.lang.String _description;

    private nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayGeneralComplexType _general;

    /**
     * Sites in insertion order; positions used by getSite(int), setSite(int, ...) and addSite(int,
     * ...) refer to this order.
     */
    private java.util.ArrayList _siteList = new ArrayList();

    private nl.ixvodex.fews.castor.MeansTableComplexType _meansTable;

    private nl.ixvodex.fews.castor.TargetElements _targetElements;

    /**
     * Variables in insertion order, handled by the same pattern of methods as the site list.
     */
    private java.util.ArrayList _variableList = new ArrayList();


      //-----------------/
     //- Constructors -/
    //-----------------/

    public ObjectiveAnalyzerDisplayComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addSite(nl.ixvodex.fews.castor.SiteComplexType vSite)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends after any existing sites; a plain ArrayList append takes no index, so the
        // declared IndexOutOfBoundsException does not arise from this call.
        _siteList.add(vSite);
    }

    public void addSite(int index, nl.ixvodex.fews.castor.SiteComplexType vSite)
        throws java.lang.IndexOutOfBoundsException
    {
        // Valid positions run from 0 to the current size inclusive: with two sites, index 0 shifts
        // both one place right, index 2 appends, and index 3 makes ArrayList throw
        // IndexOutOfBoundsException.
        _siteList.add(index, vSite);
    }

    public void addVariable(nl.ixvodex.fews.castor.VariableComplexType vVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        _variableList.add(vVariable);
    }

    public void addVariable(int index, nl.ixvodex.fews.castor.VariableComplexType vVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Same position rule as addSite(int, ...): with an empty list only index 0 is accepted.
        _variableList.add(index, vVariable);
    }

    public void clearSite()
    {
        // Empties the list in place; arrays returned earlier by getSite() keep their elements
        // because they are separate copies.
        _siteList.clear();
    }

    public void clearVariable()
    {
        _variableList.clear();
    }

    /**
     * Method enumerateSite.
     * 
     * @return an Enumeration over all nl.ixvodex.fews.castor.SiteComplexType
     * elements
     */
    public java.util.Enumeration enumerateSite()
    {
        // The enumeration walks the live list through its iterator, so adding or removing sites
        // before it finishes makes ArrayList's fail-fast iterator throw
        // ConcurrentModificationException when the next element is fetched.
        return new org.exolab.castor.util.IteratorEnumeration(_siteList.iterator());
    }

    /**
     * Method enumerateVariable.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.VariableComplexType elements
     */
    public java.util.Enumeration enumerateVariable()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_variableList.iterator());
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayGeneralComplexType getGeneral()
    {
        return this._general;
    }

    /**
     * Returns the value of field 'meansTable'.
     * 
     * @return the value of field 'MeansTable'.
     */
    public nl.ixvodex.fews.castor.MeansTableComplexType getMeansTable()
    {
        return this._meansTable;
    }

    /**
     * Returns the site at a zero-based index. The test below rejects negatives and indexes above
     * the size; an index equal to the size passes it, but ArrayList.get then throws
     * IndexOutOfBoundsException, so with three sites only 0, 1 and 2 return a value.
     */
    public nl.ixvodex.fews.castor.SiteComplexType getSite(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _siteList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // Elements enter through methods typed SiteComplexType, so the cast holds for them; a null
        // that was added comes back as null.
        return (nl.ixvodex.fews.castor.SiteComplexType) _siteList.get(index);
    }

    public nl.ixvodex.fews.castor.SiteComplexType[] getSite()
    {
        int size = _siteList.size();
        // A new array sized to the list at this moment receives each reference, so later list
        // changes do not alter it, though the site objects themselves are shared; with no sites
        // the result is an empty array, not null.
        nl.ixvodex.fews.castor.SiteComplexType[] mArray = new nl.ixvodex.fews.castor.SiteComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.SiteComplexType) _siteList.get(index);
        }
        return mArray;
    }

    /**
     * Method getSiteCount.
     * 
     * @return the size of this collection
     */
    public int getSiteCount()
    {
        return _siteList.size();
    }

    /**
     * Returns the value of field 'targetElements'.
     * 
     * @return the value of field 'TargetElements'.
     */
    public nl.ixvodex.fews.castor.TargetElements getTargetElements()
    {
        return this._targetElements;
    }

    /**
     * Same index rule as getSite(int): with two variables, 0 and 1 return elements, -1 fails the
     * test, and 2 passes it but ArrayList.get throws IndexOutOfBoundsException.
     */
    public nl.ixvodex.fews.castor.VariableComplexType getVariable(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _variableList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.VariableComplexType) _variableList.get(index);
    }

    public nl.ixvodex.fews.castor.VariableComplexType[] getVariable()
    {
        int size = _variableList.size();
        nl.ixvodex.fews.castor.VariableComplexType[] mArray = new nl.ixvodex.fews.castor.VariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.VariableComplexType) _variableList.get(index);
        }
        return mArray;
    }

    /**
     * Method getVariableCount.
     * 
     * @return the size of this collection
     */
    public int getVariableCount()
    {
        return _variableList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // validate reports problems only by throwing, so a ValidationException becomes false here;
        // any other runtime exception from validation still propagates.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor's Marshaller writes this object as XML text; validation failures surface as
        // ValidationException rather than a false result.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Same as the writer form, but delivers the XML as SAX events to the handler.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeSite(nl.ixvodex.fews.castor.SiteComplexType vSite)
    {
        // ArrayList.remove(Object) drops only the first element equal to vSite and returns false,
        // leaving the list unchanged, when none matches.
        boolean removed = _siteList.remove(vSite);
        return removed;
    }

    public boolean removeVariable(nl.ixvodex.fews.castor.VariableComplexType vVariable)
    {
        boolean removed = _variableList.remove(vVariable);
        return removed;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(java.lang.String description)
    {
        this._description = description;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayGeneralComplexType general)
    {
        this._general = general;
    }

    /**
     * Sets the value of field 'meansTable'.
     * 
     * @param meansTable the value of field 'meansTable'.
     */
    public void setMeansTable(nl.ixvodex.fews.castor.MeansTableComplexType meansTable)
    {
        this._meansTable = meansTable;
    }

    /**
     * Replaces and never inserts, so the size stays the same; an index equal to the size passes
     * the test below, but ArrayList.set throws IndexOutOfBoundsException, so appending needs
     * addSite.
     */
    public void setSite(int index, nl.ixvodex.fews.castor.SiteComplexType vSite)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _siteList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _siteList.set(index, vSite);
    }

    /**
     * Replaces the whole list with the array's elements in order. The list is cleared before the
     * array is read, so a null array throws NullPointerException after the old sites are already
     * gone.
     */
    public void setSite(nl.ixvodex.fews.castor.SiteComplexType[] vSiteArray)
    {
        //-- copy array
        _siteList.clear();
        for (int i = 0; i < vSiteArray.length; i++) {
                _siteList.add(vSiteArray[i]);
        }
    }

    /**
     * Sets the value of field 'targetElements'.
     * 
     * @param targetElements the value of field 'targetElements'.
     */
    public void setTargetElements(nl.ixvodex.fews.castor.TargetElements targetElements)
    {
        this._targetElements = targetElements;
    }

    public void setVariable(int index, nl.ixvodex.fews.castor.VariableComplexType vVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _variableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _variableList.set(index, vVariable);
    }

    /**
     * Works like setSite(array): a null array empties the variable list and then throws
     * NullPointerException.
     */
    public void setVariable(nl.ixvodex.fews.castor.VariableComplexType[] vVariableArray)
    {
        //-- copy array
        _variableList.clear();
        for (int i = 0; i < vVariableArray.length; i++) {
                _variableList.add(vVariableArray[i]);
        }
    }

    /**
     * Method unmarshalObjectiveAnalyzerDisplayComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayComplexType unmarshalObjectiveAnalyzerDisplayComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor creates a new instance of this class and fills it from the XML in reader; the
        // cast matches the class passed in.
        return (nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator on each call, so validation keeps no state between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

   /**
    * Enumerates objective analyzer sets in insertion order over the live list, so changing the
    * list during enumeration breaks its iterator.
    */
   public java.util.Enumeration enumerateObjectiveAnalyzerSet() {return new org.exolab.castor.util.IteratorEnumeration(_objectiveAnalyzerSetList.iterator());}


   public int   getObjectiveAnalyzerSetCount() {return _objectiveAnalyzerSetList.size();}

   /**
    * toArray with a zero-length typed array lets ArrayList allocate an array of exactly the list's
    * size, detached from the list.
    */
   public nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType[] getObjectiveAnalyzerSet() {return (nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType[]) _objectiveAnalyzerSetList.toArray(new nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType[0]);}

   /**
    * Appends at the end; this is the only method in the class that puts entries into the list.
    */
   public void addObjectiveAnalyzerSet(nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType vObjectiveAnalyzerSet) {_objectiveAnalyzerSetList.add(vObjectiveAnalyzerSet);}

}

package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * what-if scenarios
 * 
 */
public class WhatIfScenariosComplexType implements java.io.Serializable {
      private java.util.ArrayList _whatifScenarioList = new ArrayList();

	
	
	/**
	 * Field _whatIfScenarioList.
	 */
	private ArrayList _whatIfScenarioList;
	
	
	{
		// The instance initializer runs before the constructor body, so the list is never null.
		// The field is a raw ArrayList, which is why reads cast each element.
		_whatIfScenarioList = _whatifScenarioList;
	}
	
	
	public WhatIfScenariosComplexType() {
		super();
	}
	
	
	/**
	 * Method addWhatIfScenario.
	 * 
	 * @param vWhatIfScenario
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addWhatIfScenario(nl.ixvodex.fews.castor.WhatIfScenarioComplexType vWhatIfScenario) throws IndexOutOfBoundsException {
		// Appends to the end. Duplicates and null entries are kept as given.
		this._whatIfScenarioList.add(vWhatIfScenario);
	}
	
	
	/**
	 * Method addWhatIfScenario.
	 * 
	 * @param index
	 * @param vWhatIfScenario
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addWhatIfScenario(int index, nl.ixvodex.fews.castor.WhatIfScenarioComplexType vWhatIfScenario) throws IndexOutOfBoundsException {
		// Inserts at the given position and shifts later entries up. Valid positions run from 0 to
		// the current count inclusive.
		this._whatIfScenarioList.add(index, vWhatIfScenario);
	}
	
	
	/**
	 * Method clearWhatIfScenario.
	 */
	public void clearWhatIfScenario() {
		_whatIfScenarioList.clear();
	}
	
	
	/**
	 * Method enumerateWhatIfScenario.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateWhatIfScenario() {
		// The enumeration wraps a live iterator over the list. Changing the list while enumerating
		// makes the next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_whatIfScenarioList.iterator());
	}
	
	
	/**
	 * Method getWhatIfScenario.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the nl.ixvodex.fews.castor.WhatIfScenarioComplexType
	 *         at the given index
	 */
	public nl.ixvodex.fews.castor.WhatIfScenarioComplexType getWhatIfScenario(int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _whatIfScenarioList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (WhatIfScenarioComplexType) _whatIfScenarioList.get(index);
	}
	
	
	/**
	 * Method getWhatIfScenario.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.WhatIfScenarioComplexType[] getWhatIfScenario() {
		int size = _whatIfScenarioList.size();
		// Returns a new array on every call, and an empty list gives a zero-length array. Changing
		// the array does not change the list, but the scenario objects themselves are shared.
		WhatIfScenarioComplexType[] mArray = new WhatIfScenarioComplexType[size];
		
		for (int index = 0; index < size; index++) {
			mArray[index] = (WhatIfScenarioComplexType) _whatIfScenarioList.get(index);
		}
		
		return mArray;
	}
	
	
	/**
	 * Method getWhatIfScenarioCount.
	 * 
	 * @return the size of this collection
	 */
	public int getWhatIfScenarioCount() {
		return _whatIfScenarioList.size();
	}
	
	
	/**
	 * 
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException becomes false. Any other exception still propagates.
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
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The static marshaller finds this class's descriptor and writes the whole object tree.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}
	
	
	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}
	
	
	/**
	 * Method removeWhatIfScenario.
	 * 
	 * @param vWhatIfScenario
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeWhatIfScenario(nl.ixvodex.fews.castor.WhatIfScenarioComplexType vWhatIfScenario) {
		// Removes only the first entry equal to the argument.
		boolean removed = _whatIfScenarioList.remove(vWhatIfScenario);
		return removed;
	}
	
	
	/**
	 * Method setWhatIfScenario.
	 * 
	 * @param index
	 * @param vWhatIfScenario
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setWhatIfScenario(int index, nl.ixvodex.fews.castor.WhatIfScenarioComplexType vWhatIfScenario) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _whatIfScenarioList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		_whatIfScenarioList.set(index, vWhatIfScenario);
	}
	
	
	/**
	 * Method setWhatIfScenario.
	 * 
	 * @param vWhatIfScenarioArray
	 */
	public void setWhatIfScenario(WhatIfScenarioComplexType[] vWhatIfScenarioArray) {
		// -- copy array
		_whatIfScenarioList.clear();
		
		// The list has already been cleared here. A null array throws NullPointerException and
		// leaves the list empty. Null elements are copied as they are.
		for (int i = 0; i < vWhatIfScenarioArray.length; i++) {
			this._whatIfScenarioList.add(vWhatIfScenarioArray[i]);
		}
	}
	
	
	/**
	 * Method unmarshalWhatIfScenariosComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.WhatIfScenariosComplexType
	 */
	public static nl.ixvodex.fews.castor.WhatIfScenariosComplexType unmarshalWhatIfScenariosComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Builds a new instance from the reader. The cast holds because the target class is passed
		// explicitly.
		return (nl.ixvodex.fews.castor.WhatIfScenariosComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WhatIfScenariosComplexType.class, reader);
	}
	
	
	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new validator is made on each call, so validate keeps no state between calls.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

    /**
     * 
     * 
     * @param vWhatifScenario
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWhatifScenario(
            final WhatIfScenarioComplexType vWhatifScenario)
    throws java.lang.IndexOutOfBoundsException {
        _whatifScenarioList.add(vWhatifScenario);
    }

    /**
     * 
     * 
     * @param vWhatifScenario
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWhatifScenario(
            final int index,
            final WhatIfScenarioComplexType vWhatifScenario)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList takes an index from 0 to the current count inclusive and shifts later
        // scenarios up by one. Any other index throws without changing the list.
        _whatifScenarioList.add(index, vWhatifScenario);
    }

    /**
     * Method enumerateWhatifScenario.
     * 
     * @return an java.util.Enumeration over all
     * nl.ixvodex.fews.castor.WhatIfScenarioComplexType elements
     */
    public java.util.Enumeration enumerateWhatifScenario(
    ) {
        // This is backed by the live list, and modifying the list while enumerating makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_whatifScenarioList.iterator());
    }

}

/*
 * Holds the element lists of a grid plot choice for XML binding through the Castor library. These
 * are data layers of GridPlotDataLayerComplexType, lists of GridPlotComplexTypeChoiceSequence,
 * GridPlotComplexTypeChoiceSequence2 and GridPlotComplexTypeChoiceSequence3 objects, a list of
 * AnimatedLayerChoice, and a single ObsoleteTimeSeriesSetChoice reference. Each of the four lists
 * created in the constructor has append, insert, indexed and whole-array get and set, count,
 * enumeration, remove and clear. The animated-layer list is read through an indexed getter, an
 * array getter and a count, and the obsolete choice has a plain getter and setter. marshal, the
 * static unmarshal method and validate route the whole object through Castor's Marshaller,
 * Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class GridPlotComplexTypeChoice.
 */
public class GridPlotComplexTypeChoice implements java.io.Serializable {
	/**
	 * Initialised at its declaration. Java runs this after super() and before the rest of the
	 * constructor body, so the list is non-null by the time any method runs. The constructor does
	 * not touch it.
	 */
	private ArrayList _animatedLayerChoiceList = new ArrayList();
	/**
	 * Holds a single reference rather than a list. It is null on a new object until
	 * setObsoleteTimeSeriesSetChoice is called.
	 */
	private ObsoleteTimeSeriesSetChoice _obsoleteTimeSeriesSetChoice;


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _gridPlotComplexTypeChoiceSequenceList
     */
    private java.util.ArrayList _gridPlotComplexTypeChoiceSequenceList;
    /**
     * Field _gridPlotComplexTypeChoiceSequence2List
     */
    private java.util.ArrayList _gridPlotComplexTypeChoiceSequence2List;
    /**
     * Field _gridPlotComplexTypeChoiceSequence3List
     */
    private java.util.ArrayList _gridPlotComplexTypeChoiceSequence3List;
    /**
     * Field _dataLayerList
     */
    private java.util.ArrayList _dataLayerList;

    //----------------/
    //- Constructors -/
    //----------------/

    public GridPlotComplexTypeChoice() {
        super();
        // Each list is created once here and never reassigned, so every accessor below can call
        // list methods without a null check. Raw ArrayLists hold Object, so element types rest on
        // the typed add and set methods.
        _gridPlotComplexTypeChoiceSequenceList = new ArrayList();
        _gridPlotComplexTypeChoiceSequence2List = new ArrayList();
        _gridPlotComplexTypeChoiceSequence3List = new ArrayList();
        _dataLayerList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addDataLayer
     *
     * @param vDataLayer
     */
    public void addDataLayer(GridPlotDataLayerComplexType vDataLayer)
            throws IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts both null and repeated instances.
        _dataLayerList.add(vDataLayer);
    }

    /**
     * Method addDataLayer
     *
     * @param index
     * @param vDataLayer
     */
    public void addDataLayer(int index, GridPlotDataLayerComplexType vDataLayer)
            throws IndexOutOfBoundsException {
        // Inserts and shifts later layers right. ArrayList accepts 0 through the current count:
        // with two layers, index 2 appends and index 3 throws IndexOutOfBoundsException from the
        // list itself.
        _dataLayerList.add(index, vDataLayer);
    }

    /**
     * Method addGridPlotComplexTypeChoiceSequence
     *
     * @param vGridPlotComplexTypeChoiceSequence
     */
    public void addGridPlotComplexTypeChoiceSequence(GridPlotComplexTypeChoiceSequence vGridPlotComplexTypeChoiceSequence)
            throws IndexOutOfBoundsException {
        // Appends to the first sequence list only. The other sequence lists and the data layers
        // are left as they are.
        _gridPlotComplexTypeChoiceSequenceList.add(vGridPlotComplexTypeChoiceSequence);
    }

    /**
     * Method addGridPlotComplexTypeChoiceSequence
     *
     * @param index
     * @param vGridPlotComplexTypeChoiceSequence
     */
    public void addGridPlotComplexTypeChoiceSequence(int index, GridPlotComplexTypeChoiceSequence vGridPlotComplexTypeChoiceSequence)
            throws IndexOutOfBoundsException {
        // Follows the same insert rules as addDataLayer. For example, inserting x at 0 into [a, b]
        // gives [x, a, b].
        _gridPlotComplexTypeChoiceSequenceList.add(index, vGridPlotComplexTypeChoiceSequence);
    }

    /**
     * Method addGridPlotComplexTypeChoiceSequence2
     *
     * @param vGridPlotComplexTypeChoiceSequence2
     */
    public void addGridPlotComplexTypeChoiceSequence2(GridPlotComplexTypeChoiceSequence2 vGridPlotComplexTypeChoiceSequence2)
            throws IndexOutOfBoundsException {
        // Appends to the second sequence list in insertion order. That is the order the array
        // getter and the enumeration report later.
        _gridPlotComplexTypeChoiceSequence2List.add(vGridPlotComplexTypeChoiceSequence2);
    }

    /**
     * Method addGridPlotComplexTypeChoiceSequence2
     *
     * @param index
     * @param vGridPlotComplexTypeChoiceSequence2
     */
    public void addGridPlotComplexTypeChoiceSequence2(int index, GridPlotComplexTypeChoiceSequence2 vGridPlotComplexTypeChoiceSequence2)
            throws IndexOutOfBoundsException {
        // Inserts into the second sequence list with shifting. The index must lie between 0 and
        // the current count.
        _gridPlotComplexTypeChoiceSequence2List.add(index, vGridPlotComplexTypeChoiceSequence2);
    }

    /**
     * Method addGridPlotComplexTypeChoiceSequence3
     *
     * @param vGridPlotComplexTypeChoiceSequence3
     */
    public void addGridPlotComplexTypeChoiceSequence3(GridPlotComplexTypeChoiceSequence3 vGridPlotComplexTypeChoiceSequence3)
            throws IndexOutOfBoundsException {
        // Appends to the third sequence list only.
        _gridPlotComplexTypeChoiceSequence3List.add(vGridPlotComplexTypeChoiceSequence3);
    }

    /**
     * Method addGridPlotComplexTypeChoiceSequence3
     *
     * @param index
     * @param vGridPlotComplexTypeChoiceSequence3
     */
    public void addGridPlotComplexTypeChoiceSequence3(int index, GridPlotComplexTypeChoiceSequence3 vGridPlotComplexTypeChoiceSequence3)
            throws IndexOutOfBoundsException {
        // Inserts into the third sequence list with shifting, using the same index range as the
        // other inserts.
        _gridPlotComplexTypeChoiceSequence3List.add(index, vGridPlotComplexTypeChoiceSequence3);
    }

    public void clearDataLayer() {
        // Empties the list in place rather than replacing it, so the field stays non-null. Arrays
        // handed out earlier by getDataLayer keep their elements, because they are separate
        // arrays.
        _dataLayerList.clear();
    }

    public void clearGridPlotComplexTypeChoiceSequence() {
        _gridPlotComplexTypeChoiceSequenceList.clear();
    }

    public void clearGridPlotComplexTypeChoiceSequence2() {
        _gridPlotComplexTypeChoiceSequence2List.clear();
    }

    public void clearGridPlotComplexTypeChoiceSequence3() {
        _gridPlotComplexTypeChoiceSequence3List.clear();
    }

    /**
     * Method enumerateDataLayer
     */
    public Enumeration enumerateDataLayer() {
        // Wraps a live iterator, so the Enumeration reflects the list as each element is read.
        // Adding or removing layers while it is in use makes the ArrayList iterator throw
        // ConcurrentModificationException on its next step.
        return new org.exolab.castor.util.IteratorEnumeration(_dataLayerList.iterator());
    }

    /**
     * Method enumerateGridPlotComplexTypeChoiceSequence
     */
    public Enumeration enumerateGridPlotComplexTypeChoiceSequence() {
        // Wraps a live iterator over the first sequence list, with the same
        // ConcurrentModificationException rule on concurrent changes.
        return new org.exolab.castor.util.IteratorEnumeration(_gridPlotComplexTypeChoiceSequenceList.iterator());
    }

    /**
     * Method enumerateGridPlotComplexTypeChoiceSequence2
     */
    public Enumeration enumerateGridPlotComplexTypeChoiceSequence2() {
        return new org.exolab.castor.util.IteratorEnumeration(_gridPlotComplexTypeChoiceSequence2List.iterator());
    }

    /**
     * Method enumerateGridPlotComplexTypeChoiceSequence3
     */
    public Enumeration enumerateGridPlotComplexTypeChoiceSequence3() {
        return new org.exolab.castor.util.IteratorEnumeration(_gridPlotComplexTypeChoiceSequence3List.iterator());
    }

    /**
     * Method getDataLayer
     *
     * @param index
     */
    public GridPlotDataLayerComplexType getDataLayer(int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _dataLayerList.size()) {
            // Rejects a negative index with an exception that carries no message, before the list
            // is read.
            throw new IndexOutOfBoundsException();
        }

        // The cast holds as long as layers enter only through the typed add and set methods. The
        // returned layer is the stored object, not a copy.
        return (GridPlotDataLayerComplexType) _dataLayerList.get(index);
    }

    /**
     * Method getDataLayer
     */
    public GridPlotDataLayerComplexType[] getDataLayer() {
        // Builds a new array of exactly the current size and fills it in list order. An empty list
        // gives a zero-length array, never null. The array is separate from the list, but its
        // elements are the stored objects, so changing one of them changes what the list holds.
        int size = _dataLayerList.size();
        GridPlotDataLayerComplexType[] mArray = new GridPlotDataLayerComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (GridPlotDataLayerComplexType) _dataLayerList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDataLayerCount
     */
    public int getDataLayerCount() {
        // Counts every entry, including nulls and repeated instances.
        return _dataLayerList.size();
    }

    /**
     * Method getGridPlotComplexTypeChoiceSequence
     *
     * @param index
     */
    public GridPlotComplexTypeChoiceSequence getGridPlotComplexTypeChoiceSequence(int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _gridPlotComplexTypeChoiceSequenceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the stored sequence object itself, not a copy.
        return (GridPlotComplexTypeChoiceSequence) _gridPlotComplexTypeChoiceSequenceList.get(index);
    }

    /**
     * Method getGridPlotComplexTypeChoiceSequence
     */
    public GridPlotComplexTypeChoiceSequence[] getGridPlotComplexTypeChoiceSequence() {
        // Builds the array the same way as getDataLayer, here from the first sequence list.
        int size = _gridPlotComplexTypeChoiceSequenceList.size();
        GridPlotComplexTypeChoiceSequence[] mArray = new GridPlotComplexTypeChoiceSequence[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (GridPlotComplexTypeChoiceSequence) _gridPlotComplexTypeChoiceSequenceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getGridPlotComplexTypeChoiceSequence2
     *
     * @param index
     */
    public GridPlotComplexTypeChoiceSequence2 getGridPlotComplexTypeChoiceSequence2(int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _gridPlotComplexTypeChoiceSequence2List.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Applies the same negative-index check and cast as the other indexed getters, here over
        // the second sequence list.
        return (GridPlotComplexTypeChoiceSequence2) _gridPlotComplexTypeChoiceSequence2List.get(index);
    }

    /**
     * Method getGridPlotComplexTypeChoiceSequence2
     */
    public GridPlotComplexTypeChoiceSequence2[] getGridPlotComplexTypeChoiceSequence2() {
        // Sizes the new array from the list. For example, three stored sequences give an array of
        // length three in insertion order.
        int size = _gridPlotComplexTypeChoiceSequence2List.size();
        GridPlotComplexTypeChoiceSequence2[] mArray = new GridPlotComplexTypeChoiceSequence2[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (GridPlotComplexTypeChoiceSequence2) _gridPlotComplexTypeChoiceSequence2List.get(index);
        }
        return mArray;
    }

    /**
     * Method getGridPlotComplexTypeChoiceSequence2Count
     */
    public int getGridPlotComplexTypeChoiceSequence2Count() {
        return _gridPlotComplexTypeChoiceSequence2List.size();
    }

    /**
     * Method getGridPlotComplexTypeChoiceSequence3
     *
     * @param index
     */
    public GridPlotComplexTypeChoiceSequence3 getGridPlotComplexTypeChoiceSequence3(int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _gridPlotComplexTypeChoiceSequence3List.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Reads by index from the third sequence list and returns the stored instance.
        return (GridPlotComplexTypeChoiceSequence3) _gridPlotComplexTypeChoiceSequence3List.get(index);
    }

    /**
     * Method getGridPlotComplexTypeChoiceSequence3
     */
    public GridPlotComplexTypeChoiceSequence3[] getGridPlotComplexTypeChoiceSequence3() {
        // Fills a new array from the third sequence list in insertion order. An empty list gives
        // length zero.
        int size = _gridPlotComplexTypeChoiceSequence3List.size();
        GridPlotComplexTypeChoiceSequence3[] mArray = new GridPlotComplexTypeChoiceSequence3[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (GridPlotComplexTypeChoiceSequence3) _gridPlotComplexTypeChoiceSequence3List.get(index);
        }
        return mArray;
    }

    /**
     * Method getGridPlotComplexTypeChoiceSequence3Count
     */
    public int getGridPlotComplexTypeChoiceSequence3Count() {
        return _gridPlotComplexTypeChoiceSequence3List.size();
    }

    /**
     * Method getGridPlotComplexTypeChoiceSequenceCount
     */
    public int getGridPlotComplexTypeChoiceSequenceCount() {
        return _gridPlotComplexTypeChoiceSequenceList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Converts a ValidationException from validate into false, hiding which constraint
            // failed. Any other exception still propagates.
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
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor's Marshaller writes this object to the writer as XML, driven by its class
        // descriptor. Failures come back as MarshalException or ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Does the same marshalling, but emits SAX events to the handler instead of text.
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeDataLayer
     *
     * @param vDataLayer
     */
    public boolean removeDataLayer(GridPlotDataLayerComplexType vDataLayer) {
        // ArrayList.remove(Object) removes only the first layer equal to the argument. It returns
        // false, with the list unchanged, when none matches.
        boolean removed = _dataLayerList.remove(vDataLayer);
        return removed;
    }

    /**
     * Method removeGridPlotComplexTypeChoiceSequence
     *
     * @param vGridPlotComplexTypeChoiceSequence
     */
    public boolean removeGridPlotComplexTypeChoiceSequence(GridPlotComplexTypeChoiceSequence vGridPlotComplexTypeChoiceSequence) {
        // Removes only the first equal entry from the first sequence list. A second copy of the
        // same instance stays in place.
        boolean removed = _gridPlotComplexTypeChoiceSequenceList.remove(vGridPlotComplexTypeChoiceSequence);
        return removed;
    }

    /**
     * Method removeGridPlotComplexTypeChoiceSequence2
     *
     * @param vGridPlotComplexTypeChoiceSequence2
     */
    public boolean removeGridPlotComplexTypeChoiceSequence2(GridPlotComplexTypeChoiceSequence2 vGridPlotComplexTypeChoiceSequence2) {
        // Uses the same first-match removal, limited to the second sequence list.
        boolean removed = _gridPlotComplexTypeChoiceSequence2List.remove(vGridPlotComplexTypeChoiceSequence2);
        return removed;
    }

    /**
     * Method removeGridPlotComplexTypeChoiceSequence3
     *
     * @param vGridPlotComplexTypeChoiceSequence3
     */
    public boolean removeGridPlotComplexTypeChoiceSequence3(GridPlotComplexTypeChoiceSequence3 vGridPlotComplexTypeChoiceSequence3) {
        // Uses the same first-match removal, limited to the third sequence list.
        boolean removed = _gridPlotComplexTypeChoiceSequence3List.remove(vGridPlotComplexTypeChoiceSequence3);
        return removed;
    }

    /**
     * Method setDataLayer
     *
     * @param index
     * @param vDataLayer
     */
    public void setDataLayer(int index, GridPlotDataLayerComplexType vDataLayer)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _dataLayerList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The old layer returned by ArrayList.set is discarded, and the count stays the same.
        _dataLayerList.set(index, vDataLayer);
    }

    /**
     * Method setDataLayer
     *
     * @param dataLayerArray
     */
    public void setDataLayer(GridPlotDataLayerComplexType[] dataLayerArray) {
        //-- copy array
        _dataLayerList.clear();

        // The list is cleared before the array is read. A null array therefore throws
        // NullPointerException after the old layers are already gone, and an empty array leaves
        // the list empty. Elements are added one by one, so later changes to the array do not
        // reach the list.
        for (int i = 0; i < dataLayerArray.length; i++) {
            _dataLayerList.add(dataLayerArray[i]);
        }
    }

    /**
     * Method setGridPlotComplexTypeChoiceSequence
     *
     * @param index
     * @param vGridPlotComplexTypeChoiceSequence
     */
    public void setGridPlotComplexTypeChoiceSequence(int index, GridPlotComplexTypeChoiceSequence vGridPlotComplexTypeChoiceSequence)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _gridPlotComplexTypeChoiceSequenceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place without shifting, unlike the insert form of
        // addGridPlotComplexTypeChoiceSequence.
        _gridPlotComplexTypeChoiceSequenceList.set(index, vGridPlotComplexTypeChoiceSequence);
    }

    /**
     * Method setGridPlotComplexTypeChoiceSequence
     *
     * @param gridPlotComplexTypeChoiceSequenceArray
     */
    public void setGridPlotComplexTypeChoiceSequence(GridPlotComplexTypeChoiceSequence[] gridPlotComplexTypeChoiceSequenceArray) {
        //-- copy array
        _gridPlotComplexTypeChoiceSequenceList.clear();

        // Refills the list from the array in order. A null array throws only after the list has
        // already been cleared.
        for (int i = 0; i < gridPlotComplexTypeChoiceSequenceArray.length; i++) {
            _gridPlotComplexTypeChoiceSequenceList.add(gridPlotComplexTypeChoiceSequenceArray[i]);
        }
    }

    /**
     * Method setGridPlotComplexTypeChoiceSequence2
     *
     * @param index
     * @param vGridPlotComplexTypeChoiceSequence2
     */
    public void setGridPlotComplexTypeChoiceSequence2(int index, GridPlotComplexTypeChoiceSequence2 vGridPlotComplexTypeChoiceSequence2)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _gridPlotComplexTypeChoiceSequence2List.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces one entry of the second sequence list. The count stays the same and the old
        // entry is dropped.
        _gridPlotComplexTypeChoiceSequence2List.set(index, vGridPlotComplexTypeChoiceSequence2);
    }

    /**
     * Method setGridPlotComplexTypeChoiceSequence2
     *
     * @param gridPlotComplexTypeChoiceSequence2Array
     */
    public void setGridPlotComplexTypeChoiceSequence2(GridPlotComplexTypeChoiceSequence2[] gridPlotComplexTypeChoiceSequence2Array) {
        //-- copy array
        _gridPlotComplexTypeChoiceSequence2List.clear();

        // Clears the second sequence list and then refills it from the array in order, with the
        // same null-array outcome as the other array setters.
        for (int i = 0; i < gridPlotComplexTypeChoiceSequence2Array.length; i++) {
            _gridPlotComplexTypeChoiceSequence2List.add(gridPlotComplexTypeChoiceSequence2Array[i]);
        }
    }

    /**
     * Method setGridPlotComplexTypeChoiceSequence3
     *
     * @param index
     * @param vGridPlotComplexTypeChoiceSequence3
     */
    public void setGridPlotComplexTypeChoiceSequence3(int index, GridPlotComplexTypeChoiceSequence3 vGridPlotComplexTypeChoiceSequence3)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _gridPlotComplexTypeChoiceSequence3List.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces one entry of the third sequence list without shifting the others.
        _gridPlotComplexTypeChoiceSequence3List.set(index, vGridPlotComplexTypeChoiceSequence3);
    }

    /**
     * Method setGridPlotComplexTypeChoiceSequence3
     *
     * @param gridPlotComplexTypeChoiceSequence3Array
     */
    public void setGridPlotComplexTypeChoiceSequence3(GridPlotComplexTypeChoiceSequence3[] gridPlotComplexTypeChoiceSequence3Array) {
        //-- copy array
        _gridPlotComplexTypeChoiceSequence3List.clear();

        // Clears the third sequence list and then copies the array's elements in one by one, in
        // order.
        for (int i = 0; i < gridPlotComplexTypeChoiceSequence3Array.length; i++) {
            _gridPlotComplexTypeChoiceSequence3List.add(gridPlotComplexTypeChoiceSequence3Array[i]);
        }
    }

    /**
     * Method unmarshalGridPlotComplexTypeChoice
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.GridPlotComplexTypeChoice unmarshalGridPlotComplexTypeChoice(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor's Unmarshaller reads XML from the reader and builds a new instance. Passing this
        // class as the target is what makes the cast hold.
        return (nl.ixvodex.fews.castor.GridPlotComplexTypeChoice) Unmarshaller.unmarshal(GridPlotComplexTypeChoice.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // Creates a new Validator on each call. It checks this object against the constraints in
        // its Castor descriptor and throws ValidationException when one is broken.
        Validator validator = new Validator();
        validator.validate(this);
    }

	/**
	 * Method getAnimatedLayerChoice.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the AnimatedLayerChoice at the given index
	 */
	public AnimatedLayerChoice getAnimatedLayerChoice(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._animatedLayerChoiceList.size()) {
			// Rejects a negative index here. The check compares against the animated-layer list's
			// current count.
			throw new IndexOutOfBoundsException();
		}

		// The cast assumes the animated-layer list holds only AnimatedLayerChoice objects. The
		// stored instance is returned, not a copy.
		return (AnimatedLayerChoice) _animatedLayerChoiceList.get(index);
	}

	/**
	 * Method getAnimatedLayerChoice.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public AnimatedLayerChoice[] getAnimatedLayerChoice() {
		// toArray receives a zero-length typed array, so it allocates a new array of the right
		// runtime type and size, which is why the cast succeeds. With three entries the result has
		// length three; for an empty list, the zero-length array passed in is returned.
		final AnimatedLayerChoice[] array = new AnimatedLayerChoice[0];
		return (AnimatedLayerChoice[]) this._animatedLayerChoiceList.toArray(array);
	}

	/**
	 * Method getAnimatedLayerChoiceCount.
	 * 
	 * @return the size of this collection
	 */
	public int getAnimatedLayerChoiceCount() {
		// Counts only the animated-layer list, separately from the four lists above.
		return this._animatedLayerChoiceList.size();
	}

	/**
	 * Returns the value of field 'obsoleteTimeSeriesSetChoice'.
	 * 
	 * @return the value of field 'obsoleteTimeSeriesSetChoice'.
	 */
	public ObsoleteTimeSeriesSetChoice getObsoleteTimeSeriesSetChoice() {
		// Returns the stored reference, which is null if the setter has never been called.
		return this._obsoleteTimeSeriesSetChoice;
	}

	/**
	 * Sets the value of field 'obsoleteTimeSeriesSetChoice'.
	 * 
	 * @param obsoleteTimeSeriesSetChoice the value of field 'obsoleteTimeSeriesSetChoice'.
	 */
	public void setObsoleteTimeSeriesSetChoice(final ObsoleteTimeSeriesSetChoice obsoleteTimeSeriesSetChoice) {
		// Stores the reference as given, null included. No copy is made and no other field
		// changes.
		this._obsoleteTimeSeriesSetChoice = obsoleteTimeSeriesSetChoice;
	}

}

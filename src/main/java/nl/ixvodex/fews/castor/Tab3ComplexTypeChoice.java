package nl.ixvodex.fews.castor;

/**
 * Class Tab3ComplexTypeChoice.
 */
public class Tab3ComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.Integer> _invisibleColumnList;

    private nl.ixvodex.fews.castor.Tab3ComplexTypeChoiceSequence _tab3ComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public Tab3ComplexTypeChoice() {
        super();
        this._invisibleColumnList = new java.util.ArrayList<java.lang.Integer>();
    } //-- nl.ixvodex.fews.castor.Tab3ComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addInvisibleColumn.
     * 
     * @param vInvisibleColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInvisibleColumn(
            final int vInvisibleColumn)
    throws java.lang.IndexOutOfBoundsException {
        this._invisibleColumnList.add(vInvisibleColumn);
    }

    /**
     * Method getInvisibleColumn.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public int[] getInvisibleColumn(
    ) {
        int size = this._invisibleColumnList.size();
        int[] array = new int[size];
        java.util.Iterator<java.lang.Integer> iter = _invisibleColumnList.iterator();
        for (int index = 0; index < size; index++) {
            array[index] = iter.next();
        }

        return array;
    }

    /**
     * Method getInvisibleColumnCount.
     * 
     * @return the size of this collection
     */
    public int getInvisibleColumnCount(
    ) {
        return this._invisibleColumnList.size();
    }

    /**
     * Returns the value of field 'tab3ComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'Tab3ComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.Tab3ComplexTypeChoiceSequence getTab3ComplexTypeChoiceSequence(
    ) {
        return this._tab3ComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'tab3ComplexTypeChoiceSequence'.
     * 
     * @param tab3ComplexTypeChoiceSequence the value of field 'tab3ComplexTypeChoiceSequence'.
     */
    public void setTab3ComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.Tab3ComplexTypeChoiceSequence tab3ComplexTypeChoiceSequence) {
        this._tab3ComplexTypeChoiceSequence = tab3ComplexTypeChoiceSequence;
    }

}

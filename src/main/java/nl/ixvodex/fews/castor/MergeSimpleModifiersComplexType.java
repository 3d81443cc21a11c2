/*
 * Holds a growable list of ReverseOrderModifiersComplexType entries. addReverseOrderModifiers
 * appends, and the three readers return one entry by index, all entries as a new typed array, or
 * the count. The list is private and untyped, and only addReverseOrderModifiers puts items into
 * it, which is why the casts on reading hold.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MergeSimpleModifiersComplexType.
 */
public class MergeSimpleModifiersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _reverseOrderModifiersList = new java.util.ArrayList();


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeSimpleModifiersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeSimpleModifiersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public void addReverseOrderModifiers(
            final nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType vReverseOrderModifiers) {
        // Appends at the end; null and repeated entries are accepted and kept in insertion order.
        this._reverseOrderModifiersList.add(vReverseOrderModifiers);
    }

    public nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType getReverseOrderModifiers(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._reverseOrderModifiersList.size()) {
            // With two entries and index 5 the message reads "Index value '5' not in range
            // [0..1]"; on an empty list the range reads [0..-1].
            throw new IndexOutOfBoundsException("getReverseOrderModifiers: Index value '" + index + "' not in range [0.." + (this._reverseOrderModifiersList.size() - 1) + "]");
        }
        return (nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType) _reverseOrderModifiersList.get(index);
    }

    /**
     * Empty (never null) when none are configured.
     */
    public nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType[] getReverseOrderModifiers(
    ) {
        // A zero-length typed array makes toArray return a ReverseOrderModifiersComplexType array
        // sized to the list; when the list is empty, this zero-length array itself is returned.
        nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType[] array = new nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType[0];
        return (nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType[]) this._reverseOrderModifiersList.toArray(array);
    }

    public int getReverseOrderModifiersCount(
    ) {
        return this._reverseOrderModifiersList.size();
    }

}

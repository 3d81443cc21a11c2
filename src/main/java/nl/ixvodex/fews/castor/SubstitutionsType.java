/*
 * Keeps tags in insertion order in a list created with the object, so the list is never null.
 */
package nl.ixvodex.fews.castor;

/**
 * The tags that are substituted in the subject line of an e-mail alert.
 */
public class SubstitutionsType implements java.io.Serializable {

    private final java.util.ArrayList<nl.ixvodex.fews.castor.Tagtype> _tagList = new java.util.ArrayList<>();

    public void addTag(final nl.ixvodex.fews.castor.Tagtype vTag) {
        this._tagList.add(vTag);
    }

    public nl.ixvodex.fews.castor.Tagtype[] getTag() {
        // Returns a new array sized to the list; changing the array leaves the list untouched.
        return this._tagList.toArray(new nl.ixvodex.fews.castor.Tagtype[0]);
    }

    public nl.ixvodex.fews.castor.Tagtype getTag(final int index) {
        // Throws IndexOutOfBoundsException unless 0 <= index < getTagCount().
        return this._tagList.get(index);
    }

    public int getTagCount() {
        return this._tagList.size();
    }

    public void clearTag() {
        this._tagList.clear();
    }
}

/*
 * Holds an ordered, growable list of threshold id strings. addThresholdId appends to the list, and
 * the indexed getter reads one entry after its own bounds check. The no-argument getter returns
 * the entries as a new String array, and the count getter gives the list size.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdditionalThresholdsComplexType.
 * 
 * Bound through AdditionalThresholdsComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class AdditionalThresholdsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _thresholdIdList.
     */
    private java.util.ArrayList _thresholdIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AdditionalThresholdsComplexType() {
        super();
        // The list is created here, so it is never null and starts empty. On a new object the
        // array getter returns a zero-length array.
        this._thresholdIdList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addThresholdId(final java.lang.String vThresholdId) throws java.lang.IndexOutOfBoundsException {
        this._thresholdIdList.add(vThresholdId);
    }

    public java.lang.String[] getThresholdId() {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._thresholdIdList.toArray(array);
    }

    public java.lang.String getThresholdId(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._thresholdIdList.size()) {
            // With an empty list the message reads range [0..-1], because size minus one is -1.
            throw new IndexOutOfBoundsException("getThresholdId: Index value '" + index + "' not in range [0.." + (this._thresholdIdList.size() - 1) + "]");
        }
        return (java.lang.String) _thresholdIdList.get(index);
    }

    public int getThresholdIdCount() {
        return this._thresholdIdList.size();
    }

}

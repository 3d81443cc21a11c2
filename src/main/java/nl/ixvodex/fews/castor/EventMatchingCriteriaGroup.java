/*
 * Holds four relative time offsets: the minimum and maximum time-zero difference and the early and
 * late difference. Each one lives in its own mutable field. Every getter returns the stored
 * reference as it is, and every setter replaces it without checks, so any offset may be null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EventMatchingCriteriaGroup.
 * 
 * Bound through EventMatchingCriteriaGroupDescriptor; fields and XML names follow the descriptor.
 */
public class EventMatchingCriteriaGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _minTimeZeroDifference.
     */
    private RelativeTimeComplexType _minTimeZeroDifference;

    /**
     * Field _maxTimeZeroDifference.
     */
    private RelativeTimeComplexType _maxTimeZeroDifference;

    /**
     * Field _earlyDifference.
     */
    private RelativeTimeComplexType _earlyDifference;

    /**
     * Field _lateDifference.
     */
    private RelativeTimeComplexType _lateDifference;


      //----------------/
     //- Constructors -/
    //----------------/

    public EventMatchingCriteriaGroup() {
        // Nothing is initialized, so all four offsets start as null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public RelativeTimeComplexType getEarlyDifference() {
        // Returns null until setEarlyDifference has been called.
        return this._earlyDifference;
    }

    public RelativeTimeComplexType getLateDifference() {
        return this._lateDifference;
    }

    public RelativeTimeComplexType getMaxTimeZeroDifference() {
        return this._maxTimeZeroDifference;
    }

    /**
     * No method in this class compares the minimum with the maximum, so the two may be set in
     * either order or be inconsistent.
     */
    public RelativeTimeComplexType getMinTimeZeroDifference() {
        return this._minTimeZeroDifference;
    }

    /**
     * The setter stores the caller's reference without copying it, so later changes to that object
     * show through this group.
     */
    public void setEarlyDifference(final RelativeTimeComplexType earlyDifference) {
        this._earlyDifference = earlyDifference;
    }

    public void setLateDifference(final RelativeTimeComplexType lateDifference) {
        this._lateDifference = lateDifference;
    }

    public void setMaxTimeZeroDifference(final RelativeTimeComplexType maxTimeZeroDifference) {
        this._maxTimeZeroDifference = maxTimeZeroDifference;
    }

    public void setMinTimeZeroDifference(final RelativeTimeComplexType minTimeZeroDifference) {
        this._minTimeZeroDifference = minTimeZeroDifference;
    }

}

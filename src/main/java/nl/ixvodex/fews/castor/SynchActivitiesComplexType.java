/*
 * Holds activity entries in a raw ArrayList. Entries are added one at a time through addActivity
 * and read back as a fresh array, an Enumeration or a count; there is no remove or set method.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SynchActivitiesComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class SynchActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _activityList.
     */
    private java.util.ArrayList _activityList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SynchActivitiesComplexType() {
        super();
        // Created here so the list is never null and the count starts at zero.
        this._activityList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addActivity(nl.ixvodex.fews.castor.SynchActivityComplexType vActivity) {
        this._activityList.add(vActivity);
    }

    public java.util.Enumeration enumerateActivity() {
        return java.util.Collections.enumeration(this._activityList);
    }

    public nl.ixvodex.fews.castor.SynchActivityComplexType[] getActivity() {
        // toArray copies into a new array, so changing the returned array leaves the list
        // untouched; an empty list gives a zero-length array.
        return (nl.ixvodex.fews.castor.SynchActivityComplexType[]) this._activityList.toArray(new nl.ixvodex.fews.castor.SynchActivityComplexType[0]);
    }

    public int getActivityCount() {
        return this._activityList.size();
    }

}

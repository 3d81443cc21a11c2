/*
 * Pairs a LivefssavailabilitiesId key with a queuelength count that may be null.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class Livefssavailabilities implements Serializable {


    private LivefssavailabilitiesId id;
    private Integer queuelength;

    public Livefssavailabilities() {
    }

	
    /**
     * Leaves queuelength null, which is distinct from a length of 0.
     */
    public Livefssavailabilities(LivefssavailabilitiesId id) {
        this.id = id;
    }
    public Livefssavailabilities(LivefssavailabilitiesId id, Integer queuelength) {
       this.id = id;
       this.queuelength = queuelength;
    }
   
    public LivefssavailabilitiesId getId() {
        return this.id;
    }

    public void setId(LivefssavailabilitiesId id) {
        this.id = id;
    }
    public Integer getQueuelength() {
        return this.queuelength;
    }

    public void setQueuelength(Integer queuelength) {
        this.queuelength = queuelength;
    }




}

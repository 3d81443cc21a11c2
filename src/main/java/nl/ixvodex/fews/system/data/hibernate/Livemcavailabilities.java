/*
 * Holds an mcid string with an isfailover number. With no key class and no equals override, two
 * instances compare equal only if they are the same object.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class Livemcavailabilities implements Serializable {


    private String mcid;
    private Integer isfailover;

    public Livemcavailabilities() {
    }

	
    /**
     * Leaves isfailover null, which is distinct from 0.
     */
    public Livemcavailabilities(String mcid) {
        this.mcid = mcid;
    }
    public Livemcavailabilities(String mcid, Integer isfailover) {
       this.mcid = mcid;
       this.isfailover = isfailover;
    }
   
    public String getMcid() {
        return this.mcid;
    }

    public void setMcid(String mcid) {
        this.mcid = mcid;
    }
    public Integer getIsfailover() {
        return this.isfailover;
    }

    public void setIsfailover(Integer isfailover) {
        this.isfailover = isfailover;
    }




}

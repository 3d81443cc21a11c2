/*
 * Holds one measured value: a metricid string, a BigDecimal metricvalue and the metrictime it
 * refers to. It has no equals override, so instances compare by identity.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Livesystemmetrics implements Serializable {


    private String metricid;
    private BigDecimal metricvalue;
    private Date metrictime;

    public Livesystemmetrics() {
    }

    /**
     * The only constructor that fills fields; it stores all three arguments as given, keeping the
     * Date by reference.
     */
    public Livesystemmetrics(String metricid, BigDecimal metricvalue, Date metrictime) {
       this.metricid = metricid;
       this.metricvalue = metricvalue;
       this.metrictime = metrictime;
    }
   
    public String getMetricid() {
        return this.metricid;
    }

    public void setMetricid(String metricid) {
        this.metricid = metricid;
    }
    public BigDecimal getMetricvalue() {
        return this.metricvalue;
    }

    public void setMetricvalue(BigDecimal metricvalue) {
        this.metricvalue = metricvalue;
    }
    public Date getMetrictime() {
        return this.metrictime;
    }

    public void setMetrictime(Date metrictime) {
        this.metrictime = metrictime;
    }




}

/*
 * Pairs a SystemstatusmetricsId key with one BigDecimal metric value, read and written through
 * plain accessors.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.math.BigDecimal;

public class Systemstatusmetrics implements java.io.Serializable {

    private SystemstatusmetricsId id;
    /**
     * BigDecimal keeps the scale of a value, so 1.0 and 1.00 are different by BigDecimal.equals.
     */
    private BigDecimal metricvalue;

    public Systemstatusmetrics() {
    }

    public Systemstatusmetrics(SystemstatusmetricsId id, BigDecimal metricvalue) {
        this.id = id;
        this.metricvalue = metricvalue;
    }

    public SystemstatusmetricsId getId() {
        return this.id;
    }

    public void setId(SystemstatusmetricsId id) {
        this.id = id;
    }

    public BigDecimal getMetricvalue() {
        return this.metricvalue;
    }

    public void setMetricvalue(BigDecimal metricvalue) {
        this.metricvalue = metricvalue;
    }

}

package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Composite key of a Sysreporttemplates row.
 */
public class SysreporttemplatesId implements Serializable {
}

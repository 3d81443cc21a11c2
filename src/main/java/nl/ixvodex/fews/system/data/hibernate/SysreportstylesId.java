package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Composite key of a Sysreportstyles row.
 */
public class SysreportstylesId implements Serializable {
}

package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Composite key of a Piclientconfigurations row.
 */
public class PiclientconfigurationsId implements Serializable {
}

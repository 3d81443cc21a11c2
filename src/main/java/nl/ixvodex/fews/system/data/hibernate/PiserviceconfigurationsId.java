package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Composite key of a Piserviceconfigurations row.
 */
public class PiserviceconfigurationsId implements Serializable {
}

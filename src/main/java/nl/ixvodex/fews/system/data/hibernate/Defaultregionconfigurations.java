package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Default-version holder that the Regionconfigurations rows refer to.
 */
public class Defaultregionconfigurations implements Serializable {
}

package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Default-version holder that the Piclientconfigurations rows refer to.
 */
public class Defaultpiclientconfigurations implements Serializable {
}

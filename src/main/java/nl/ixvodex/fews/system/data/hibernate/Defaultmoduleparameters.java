package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Default-version holder that the Moduleparameters rows refer to.
 */
public class Defaultmoduleparameters implements Serializable {
}

package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Default-version holder that the Moduleinstanceconfigs rows refer to.
 */
public class Defaultmoduleinstanceconfigs implements Serializable {
}

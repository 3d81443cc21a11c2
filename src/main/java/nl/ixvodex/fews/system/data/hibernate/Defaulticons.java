package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Default-version holder that the Icons rows refer to.
 */
public class Defaulticons implements Serializable {
}

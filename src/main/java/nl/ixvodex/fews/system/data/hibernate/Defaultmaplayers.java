package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Default-version holder that the Maplayers rows refer to.
 */
public class Defaultmaplayers implements Serializable {
}

package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Default-version holder that the Reportimages rows refer to.
 */
public class Defaultreportimages implements Serializable {
}

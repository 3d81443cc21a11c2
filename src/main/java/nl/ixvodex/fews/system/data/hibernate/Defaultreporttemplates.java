package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Default-version holder that the Reporttemplates rows refer to.
 */
public class Defaultreporttemplates implements Serializable {
}

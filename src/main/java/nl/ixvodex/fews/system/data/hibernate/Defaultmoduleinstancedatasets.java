package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Default-version holder that the Moduleinstancedatasets rows refer to.
 */
public class Defaultmoduleinstancedatasets implements Serializable {
}

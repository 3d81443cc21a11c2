package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Default-version holder that the Idmaps rows refer to.
 */
public class Defaultidmaps implements Serializable {
}

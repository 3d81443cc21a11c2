package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

/**
 * Default-version holder that the Piserviceconfigurations rows refer to.
 */
public class Defaultpiserviceconfigurations implements Serializable {
}

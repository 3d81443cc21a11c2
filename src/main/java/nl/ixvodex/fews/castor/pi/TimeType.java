/*
 * Declares an empty serializable type with no fields or methods.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;

public class TimeType implements Serializable {

}

/*
 * An empty serializable class that declares no fields or methods.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class MarkerSizeIntegerType implements Serializable {

}

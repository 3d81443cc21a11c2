/*
 * Empty serializable type with no fields or behaviour of its own.
 */
package nl.ixvodex.fews.castor.kisters;

import java.io.Serializable;

public class RString50Var implements Serializable {
}

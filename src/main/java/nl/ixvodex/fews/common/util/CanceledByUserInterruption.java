package nl.ixvodex.fews.common.util;

import nl.ixvodex.util.Interruption;

/**
 * Thrown when the user cancels a dialog (a login, a download of a base build); callers stop what
 * they are doing without reporting an error.
 */
public final class CanceledByUserInterruption extends Interruption {
}

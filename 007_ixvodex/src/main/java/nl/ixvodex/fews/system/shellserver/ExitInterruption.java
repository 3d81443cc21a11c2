package nl.ixvodex.fews.system.shellserver;

import nl.ixvodex.util.Interruption;

/**
 * Marker type with no state of its own beyond Interruption.
 */
public class ExitInterruption extends Interruption {
}

/*
 * Interruption subtype that adds no members, so it differs from its parent only by type.
 */
package nl.ixvodex.fews.common.util;

import nl.ixvodex.util.Interruption;

public class ExitInterruption extends Interruption {
}

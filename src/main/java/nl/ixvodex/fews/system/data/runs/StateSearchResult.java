/*
 * Pairs the relative paths of a found state with its state time.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.List;

public record StateSearchResult(List<String> relativePaths, long stateTime) {
}

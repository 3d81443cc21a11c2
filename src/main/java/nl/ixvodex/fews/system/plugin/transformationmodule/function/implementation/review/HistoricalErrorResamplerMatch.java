/*
 * Chains matched time steps through a historical record by ranking candidate steps on the
 * observer-to-forecaster ratio. The EMPTY match, with time index -1, starts a chain, and its first
 * step picks a fixed entry from the current candidates. Each later step re-ranks the previous
 * candidates moved by shift and finds the rank of the previous time index plus shift. It then
 * returns the current candidate at that same rank. Every match carries its ranked candidates
 * forward for the next step.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review;

import java.util.Arrays;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class HistoricalErrorResamplerMatch {
    private static final boolean RANDOM_NEIGHBOUR = false;

    /**
     * Index -1 makes getNextMatch take the first-step branch.
     */
    public static final HistoricalErrorResamplerMatch EMPTY =
        new HistoricalErrorResamplerMatch(-1, Clasz.ints.emptyArray());

    private int timeIndex;
    private int[] nearestNeighbourIndices;

    /**
     * Stores the given array reference, which getNearestNeighbourIndices hands back as is.
     */
    HistoricalErrorResamplerMatch(final int timeIndex, final int[] nearestNeighbourIndices) {
        this.timeIndex = timeIndex;
        this.nearestNeighbourIndices = nearestNeighbourIndices;
    }

    public int getTimeIndex() {
        return timeIndex;
    }

    public HistoricalErrorResamplerMatch getNextMatch(
        final TimeSeriesArray forecaster, final TimeSeriesArray observer,
        final int[] observerNeighbours, int shift, final int numberOfNeighbours) {

        final int nextTimeIndex;
        // Ranks the current candidates at their own time steps; observerNeighbours must hold at
        // least numberOfNeighbours entries.
        final int[] observerNeighboursIndices = HistoricalErrorResamplerMatch
            .getSortedTimeIndicesSortedOnRelativeError(
                forecaster,
                observer,
                observerNeighbours,
                0,
                numberOfNeighbours);
        if (this.timeIndex != -1) {
            int[] nextObserverNeighbours;
            // A NaN ratio at a shifted step throws IllegalStateException. The ranking is retried
            // unshifted, and the reset shift is also used in the rank lookup below; a second
            // failure propagates.
            try {
                nextObserverNeighbours = HistoricalErrorResamplerMatch
                    .getSortedTimeIndicesSortedOnRelativeError(forecaster, observer, this.nearestNeighbourIndices, shift, numberOfNeighbours);
            } catch (final IllegalStateException e) {
                // retry without shift
                shift = 0;
                nextObserverNeighbours = HistoricalErrorResamplerMatch
                    .getSortedTimeIndicesSortedOnRelativeError(forecaster, observer, this.nearestNeighbourIndices, shift, numberOfNeighbours);
            }
            // Stays -1 when the previous index plus shift is not among the re-ranked steps.
            int nextTime = -1;
            for (int j = 0; j < nextObserverNeighbours.length; j++) {
                // Rank carries over: if the previous index 40 with shift 1 ranks third among the
                // shifted candidates, the third-ranked current candidate is chosen.
                if (nextObserverNeighbours[j] == this.timeIndex + shift) {
                    nextTime = observerNeighboursIndices[j];
                    break;
                }
            }
            nextTimeIndex = nextTime;
        } else {
            // Takes the entry at numberOfNeighbours - 1 from the unsorted candidate list.
            nextTimeIndex =
                observerNeighbours[HistoricalErrorResamplerMatch.getFirstNeighbourIndex(numberOfNeighbours)];
        }
        return new HistoricalErrorResamplerMatch(nextTimeIndex, observerNeighboursIndices);
    }

    /**
     * Computes observer over forecaster at each of the first numberOfNeighbours steps plus shift,
     * then sorts by that ratio in descending order. For example, ratios 0.9, 1.2 and 1.0 come out
     * in the order 1.2, 1.0, 0.9. The shifted time indices are returned in that order.
     */
    private static int[] getSortedTimeIndicesSortedOnRelativeError(
        final TimeSeriesArray forecaster, final TimeSeriesArray observer, final int[] timeSteps,
        final int shift, final int numberOfNeighbours) {
        final HistoricalErrorResamplerNearestNeighbour[] currentObserverNeighbours =
            new HistoricalErrorResamplerNearestNeighbour[numberOfNeighbours];
        for (int i = 0; i < currentObserverNeighbours.length; i++) {
            final int timeIndex = timeSteps[i] + shift;
            final float relativeError = observer.getValue(timeIndex) /
                forecaster.getValue(timeIndex);
            currentObserverNeighbours[i] = new HistoricalErrorResamplerNearestNeighbour(timeIndex, relativeError);
        }
        Arrays.sort(currentObserverNeighbours);
        final int[] observerTimeIndices = new int[currentObserverNeighbours.length];
        for (int i = 0; i < observerTimeIndices.length; i++) {
            observerTimeIndices[i] = currentObserverNeighbours[i].getTimeIndex();
        }
        return observerTimeIndices;
    }

    private static int getFirstNeighbourIndex(final int numberOfNeighbours) {
        return numberOfNeighbours - 1;
    }

    public int[] getNearestNeighbourIndices() {
        return this.nearestNeighbourIndices;
    }

    /**
     * Each stored candidate plus shift must be flagged true, and validity must be long enough to
     * cover those positions.
     */
    public boolean isValidFor(final boolean[] validity, final int shift) {
        for (int i = 0; i < this.nearestNeighbourIndices.length; i++) {
            if (!validity[this.nearestNeighbourIndices[i] + shift]) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Provides ready-made TimeSeriesArrayFiller strategies that are each called with a range (start,
 * length) of a TimeSeriesArray. A filler returns true when it has handled the range and false when
 * it leaves it untouched. Gap fillers either interpolate linearly or copy a single neighbouring
 * non-gap value over the range. The marking fillers rewrite each index in the range: the flag
 * through the reliability helpers, the comment, or the value source. The factory methods return
 * fillers that capture a comment or a maximum gap length.
 */
package nl.ixvodex.util.timeseries;

public class TimeSeriesFillers {
    private TimeSeriesFillers() {
        // static class only
    }

    /**
     * Declines a gap at either end of the array, because there must be a value on both sides to
     * interpolate between. For example, with size 10, start 0 is rejected, and start 7 with length
     * 3 is rejected because 7 + 3 == 10.
     */
    public static final TimeSeriesArrayFiller LINEAR_FILLER = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            if (start == 0) {
                return false; // first value gap
            }
            if (start + length == timeSeriesArray.size) {
                return false; // last value gap
            }
            timeSeriesArray.interpolateLinear(start, length);
            return true;
        }
    };

    /**
     * Tries lastIndexOfNonGapValue(start) first. Only when that gives -1 does it try
     * indexOfNonGapValue on the gap's last index, start + length - 1. Then that single source
     * value is copied over the whole range.
     */
    public static final TimeSeriesArrayFiller BLOCK_FILLER = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            int index = timeSeriesArray.lastIndexOfNonGapValue(start);
            if (index == -1) {
                index = timeSeriesArray.indexOfNonGapValue(start + length - 1);
            }
            // Both lookups found nothing, so there is no value to copy and the range stays as it
            // was.
            if (index == -1) {
                return false;
            }
            timeSeriesArray.copySingleValueToRange(timeSeriesArray, index, start, length);
            return true;
        }
    };

    /**
     * Each flag is passed through toReliableFlag and written with setManualFlag. The doubtful and
     * unreliable variants differ only in the conversion helper they use.
     */
    public static final TimeSeriesArrayFiller MANUAL_MARK_RELIABLE = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            int n = start + length;
            for (int i = start; i < n; i++) {
                byte flag = timeSeriesArray.getFlag(i);
                byte newFlag = TimeSeriesArray.toReliableFlag(flag);
                timeSeriesArray.setManualFlag(i, newFlag);
            }
            return true;
        }
    };

    public static final TimeSeriesArrayFiller MANUAL_MARK_DOUBTFUL = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            int n = start + length;
            for (int i = start; i < n; i++) {
                byte flag = timeSeriesArray.getFlag(i);
                byte newFlag = TimeSeriesArray.toDoubtfulFlag(flag);
                timeSeriesArray.setManualFlag(i, newFlag);
            }
            return true;
        }
    };

    public static final TimeSeriesArrayFiller MANUAL_MARK_UNRELIABLE = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            int n = start + length;
            for (int i = start; i < n; i++) {
                byte flag = timeSeriesArray.getFlag(i);
                byte newFlag = TimeSeriesArray.toUnreliableFlag(flag);
                timeSeriesArray.setManualFlag(i, newFlag);
            }
            return true;
        }
    };

    /**
     * Same conversion as MANUAL_MARK_RELIABLE, but it writes with setFlag instead of
     * setManualFlag.
     */
    public static final TimeSeriesArrayFiller MARK_RELIABLE = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            int n = start + length;
            for (int i = start; i < n; i++) {
                byte flag = timeSeriesArray.getFlag(i);
                byte newFlag = TimeSeriesArray.toReliableFlag(flag);
                timeSeriesArray.setFlag(i, newFlag);
            }
            return true;
        }
    };

    /**
     * Calls clearComment on every index in the range and always reports success, including when
     * length is 0.
     */
    public static final TimeSeriesArrayFiller CLEAR_COMMENTS = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            int n = start + length;
            for (int i = start; i < n; i++) {
                timeSeriesArray.clearComment(i);

            }
            return true;
        }
    };

    /**
     * Sets the value source of each index in the range to 1.
     */
    public static final TimeSeriesArrayFiller MARK_VALUE_MANUAL_EDITED = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            int n = start + length;
            for (int i = start; i < n; i++) {
                timeSeriesArray.setValueSource(i, (byte) 1);
            }
            return true;
        }
    };

    /**
     * The returned filler adds the same captured comment to every index in the range through
     * addComment.
     */
    public static final TimeSeriesArrayFiller createCommentFiller(final String comment) {
        return new TimeSeriesArrayFiller() {
            public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
                int n = start + length;
                for (int i = start; i < n; i++) {
                    timeSeriesArray.addComment(i, comment);
                }
                return true;
            }
        };
    }

    public static final TimeSeriesArrayFiller createLinearMaxGapFiller(final int maxGapSize) {
        return new TimeSeriesArrayFiller() {
            public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
                if (start == 0) {
                    return false; // first value gap
                }
                // This check is strict. With maxGapSize 4, a gap of length 4 is still interpolated
                // and a gap of length 5 is declined. The end-of-array checks still apply on both
                // sides of it.
                if (length > maxGapSize) {
                    return false; // too much gap
                }
                if (start + length == timeSeriesArray.size) {
                    return false; // last value gap
                }
                timeSeriesArray.interpolateLinear(start, length);
                return true;
            }
        };
    }

    /**
     * Same source lookup as BLOCK_FILLER, but any range longer than maxGapSize is refused before
     * any lookup is made.
     */
    public static final TimeSeriesArrayFiller createBlockMaxGapFiller(final int maxGapSize) {
        return new TimeSeriesArrayFiller() {
            public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
                if (length > maxGapSize) {
                    return false; // too much gap
                }
                int index = timeSeriesArray.lastIndexOfNonGapValue(start);
                if (index == -1) {
                    index = timeSeriesArray.indexOfNonGapValue(start + length - 1);
                }
                if (index == -1) {
                    return false;
                }
                timeSeriesArray.copySingleValueToRange(timeSeriesArray, index, start, length);
                return true;
            }
        };
    }

}

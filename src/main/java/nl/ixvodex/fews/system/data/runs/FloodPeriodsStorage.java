/*
 * Declares the persistence operations FloodPeriods relies on. These are an incremental scan that
 * reports periods through a ScanCallBack, a visit over stored periods used for deletion detection,
 * and batch add, update and visibility writes.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.function.Consumer;

public interface FloodPeriodsStorage {
    interface ScanCallBack {
        @Nullable FloodPeriod get(SystemActivityDescriptor systemActivityDescriptor, int periodId, String areaId, long time);
        void found(SystemActivityDescriptor systemActivityDescriptor, int periodId, long startTime, long endTime);
        void update(FloodPeriod floodPeriod);
    }

    void continueScan(SystemActivityDescriptors systemActivityDescriptors, ScanCallBack scanner, FloodPeriod.Builder builder, long updateTime, boolean checkStatus) throws Exception;

    /**
     * FloodPeriods passes a visitor that marks each stored period available, and returns this
     * method's result as its own deletion-detection flag.
     */
    boolean forEach(SystemActivityDescriptors systemActivityDescriptors, FloodPeriods floodPeriods, Consumer<FloodPeriod, Exception> visitor,
                 boolean checkStatus, final boolean checkMilestones) throws Exception;

    void addAll(FloodPeriod[] periods) throws Exception;

    void updateAll(FloodPeriod[] periods) throws Exception;

    void updateVisibility(FloodPeriod[] period);
}

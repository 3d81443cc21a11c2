/*
 * Keeps system activity descriptors in memory only: each add method builds a descriptor, hands it
 * to the caller's consumer and then returns it, but stores nothing. Later scans, type updates,
 * expiry updates and deletes therefore have nothing to act on and do nothing. New sessions and
 * runs take their ids from one counter shared by the add methods, except addArchived, which reuses
 * the id the caller supplies. forEach walks the collection the caller already holds rather than
 * any state kept here.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Consumer;

final class SystemActivitiesMem implements SystemActivityDescriptorsStorage {
    /**
     * Starts at 0 and is shared by OC, service, SA, SSD and run descriptors, so within one
     * instance their ids are distinct across all those kinds, also under concurrent calls. For
     * example, addOCSession followed by addSSD gives ids 0 and 1.
     */
    private final AtomicInteger newAutoIncrementId = new AtomicInteger();

    @Override
    public void continueScan(ScanCallBack scanCallBack, long scanStartTimeMillis, boolean debugUseUtc) {}

    @Override
    public SystemActivityDescriptor addOCSession(long runCreationTime, Consumer<SystemActivityDescriptor, Exception> consumer) throws Exception {
        // runCreationTime is not used. The descriptor gets -1 where addArchived passes a partition
        // count, plus the current count from FssPartitionedRun. The consumer runs before the
        // return, so if it throws, the caller gets no descriptor even though the id is already
        // consumed.
        SystemActivityDescriptor sa = new SystemActivityDescriptor("OC",newAutoIncrementId.getAndIncrement(), -1, FssPartitionedRun.getPartitionCount(), SystemActivityType.OC, false);
        consumer.accept(sa);
        return sa;
    }

    @Override
    public SystemActivityDescriptor addServiceSession(long runCreationTime, Consumer<SystemActivityDescriptor, Exception> consumer) throws Exception {
        SystemActivityDescriptor sa = new SystemActivityDescriptor("SERVICE",newAutoIncrementId.getAndIncrement(), -1, FssPartitionedRun.getPartitionCount(), SystemActivityType.SERVICE, false);
        consumer.accept(sa);
        return sa;
    }

    @Override
    public SystemActivityDescriptor addSASession(Consumer<SystemActivityDescriptor, Exception> consumer) throws Exception {
        SystemActivityDescriptor sa = new SystemActivityDescriptor("SA", newAutoIncrementId.getAndIncrement(), -1,FssPartitionedRun.getPartitionCount(),  SystemActivityType.SO,false);
        consumer.accept(sa);
        return sa;
    }

    @Override
    public SystemActivityDescriptor addSSD(Consumer<SystemActivityDescriptor, Exception> consumer) throws Exception {
        // The final flag is always true here, which matches the IFD-or-SSD test used in addRun and
        // addArchived.
        SystemActivityDescriptor sa = new SystemActivityDescriptor("SSD",  newAutoIncrementId.getAndIncrement(), -1,FssPartitionedRun.getPartitionCount(), SystemActivityType.SSD,true );
        consumer.accept(sa);
        return sa;
    }

    @Override
    public SystemActivityDescriptor addArchived(SystemActivityType type, String runId, int archiveId, int partitionCount, Consumer<SystemActivityDescriptor, Exception> consumer) throws Exception {
        // The counter is not touched, so an archived id can equal an id handed out by the other
        // add methods.
        SystemActivityDescriptor sa = new SystemActivityDescriptor(runId, archiveId, partitionCount, FssPartitionedRun.getPartitionCount(), type, type == SystemActivityType.IFD || type == SystemActivityType.SSD);
        consumer.accept(sa);
        return sa;
    }

    @Override
    public void updateType(SystemActivityDescriptor sad) {

    }

    @Override
    public SystemActivityDescriptor addRun(SystemActivityType type, SystemActivityDescriptor currentRun, Consumer<SystemActivityDescriptor, Exception> consumer) throws Exception {
        // currentRun is ignored. Every run gets the same "AUTO_" label and differs from the others
        // only by its counter id.
        SystemActivityDescriptor sa = new SystemActivityDescriptor("AUTO_", newAutoIncrementId.getAndIncrement(), -1, FssPartitionedRun.getPartitionCount(), type, type == SystemActivityType.IFD || type == SystemActivityType.SSD);
        consumer.accept(sa);
        return sa;
    }

    @Override
    public void deleteTemporaryRun(SystemActivityDescriptor run) {

    }

    @Override
    public void tryUpdateExpiryTime(SystemActivityDescriptor descriptor, long expiryTimeMillis) {

    }

    @Override
    public boolean forEach(SystemActivityDescriptors systemActivityDescriptors, Consumer<SystemActivityDescriptor, Exception> consumer, boolean descending, boolean unmarshallListRows) throws Exception {
        // descending and unmarshallListRows are ignored, so the order is whatever
        // CollectionUtils.forEach yields, and the result is always true.
        CollectionUtils.forEach(systemActivityDescriptors, consumer);
        return true;
    }

    @Override
    public void compactIndexFiles(SystemActivityDescriptors descriptor) {

    }

    @Override
    public void close() {

    }

    @Nullable
    @Override
    public String getUserId(SystemActivityDescriptor run) {
        // No user is recorded for any run.
        return null;
    }
}

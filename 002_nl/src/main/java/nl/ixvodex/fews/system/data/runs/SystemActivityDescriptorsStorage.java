/*
 * Declares the storage backend behind SystemActivityDescriptors. Each add method receives an adder
 * consumer; SystemActivityDescriptors passes set::extend so the created descriptor lands in its
 * in-memory set, or Consumer.none() when it must not. continueScan reports records through
 * ScanCallBack, and forEach visits stored descriptors for deletion detection.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.function.Consumer;

public interface SystemActivityDescriptorsStorage {

    void continueScan(SystemActivityDescriptorsStorage.ScanCallBack systemActivityLoaderCallBack, long startTime, boolean fullScan) throws Exception;

    SystemActivityDescriptor addOCSession(long sessionId, Consumer<SystemActivityDescriptor, Exception> adder) throws Exception;

    SystemActivityDescriptor addServiceSession(long sessionId, Consumer<SystemActivityDescriptor, Exception> adder) throws Exception;

    SystemActivityDescriptor addSASession(Consumer<SystemActivityDescriptor, Exception> adder) throws Exception;

    SystemActivityDescriptor addSSD(Consumer<SystemActivityDescriptor, Exception> adder) throws Exception;

    SystemActivityDescriptor addRun(SystemActivityType type, SystemActivityDescriptor parentSystemActivityDescriptor, Consumer<SystemActivityDescriptor, Exception> adder) throws Exception;

    /**
     * Callers pass the main int id as startTime and the sub int id as id; archive integration
     * passes -1 for both.
     */
    SystemActivityDescriptor addArchived(SystemActivityType type, String idPrefix, int startTime, int id, Consumer<SystemActivityDescriptor, Exception> adder) throws Exception;

    void deleteTemporaryRun(SystemActivityDescriptor systemActivityDescriptor);

    void tryUpdateExpiryTime(SystemActivityDescriptor descriptor, long expiryTime) throws Exception;

    /**
     * The boolean result is returned unchanged by SystemActivityDescriptors.detectDeleted.
     */
    boolean forEach(SystemActivityDescriptors systemActivityDescriptors, Consumer<SystemActivityDescriptor, Exception> consumer, boolean includeHidden, boolean includeArchived) throws Exception;

    void compactIndexFiles(SystemActivityDescriptors systemActivityDescriptors) throws Exception;

    void close();

    String getUserId(SystemActivityDescriptor descriptor) throws Exception;

    interface ScanCallBack {
        void ensureCapacity(int capacity);

        SystemActivityDescriptor found(String idPrefix, int mainIntId, int subIntId, int status, SystemActivityType type);

        void clearAll();

        /**
         * Returns null by default; the callback in SystemActivityDescriptors returns that
         * instance.
         */
        default SystemActivityDescriptors getCaller() {
            return null;
        }
    }
}

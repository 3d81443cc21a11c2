/*
 * Declares the operations of a store for SystemActivityDescriptor entries: creating entries of
 * several kinds (sessions, SSDs, runs started by an invoker, archived entries), scanning and
 * iterating over them, updating expiry times, deleting temporary runs, compacting index files,
 * looking up the user id and closing. All creation methods take a Consumer whose accept may throw
 * Exception. Most other methods may also throw Exception, except deleteTemporaryRun and close.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.function.Consumer;

public interface SystemActivityDescriptorsStorage {
    void continueScan(ScanCallBack scanCallBack, long pos, boolean forward) throws Exception;

    /**
     * Of the session methods, only the OC and service ones take a session number; addSASession and
     * addSSD receive nothing but the callback.
     */
    SystemActivityDescriptor addOCSession(long sessionNumber, Consumer<SystemActivityDescriptor, Exception> beforeNewEntryAdded) throws Exception;

    SystemActivityDescriptor addServiceSession(long sessionNumber, Consumer<SystemActivityDescriptor, Exception> beforeNewEntryAdded) throws Exception;

    SystemActivityDescriptor addSASession(Consumer<SystemActivityDescriptor, Exception> beforeNewEntryAdded) throws Exception;

    SystemActivityDescriptor addSSD(Consumer<SystemActivityDescriptor, Exception> beforeNewEntryAdded) throws Exception;

    SystemActivityDescriptor addRun(SystemActivityType systemActivityType,
                                       SystemActivityDescriptor invokerSystemActivityDescriptor,
                                       Consumer<SystemActivityDescriptor, Exception> beforeNewEntryAdded)
            throws Exception;

    /**
     * An archived entry is identified by a zip id plus a year and month, not by an invoking
     * descriptor as addRun is.
     */
    SystemActivityDescriptor addArchived(SystemActivityType systemActivityType, String zipId, int year, int month,
                                         Consumer<SystemActivityDescriptor, Exception> beforeNewEntryAdded) throws Exception;

    void deleteTemporaryRun(SystemActivityDescriptor systemActivityDescriptor);

    void tryUpdateExpiryTime(SystemActivityDescriptor systemActivityDescriptor, long expiryTime) throws Exception;

    /**
     * The direction flag matches continueScan's, and includeTemporary decides whether temporary
     * entries reach the callback.
     */
    boolean forEach(
            SystemActivityDescriptors systemActivityDescriptors,
            Consumer<SystemActivityDescriptor, Exception> onSystemActivityDescriptor,
            boolean forward,
            boolean includeTemporary) throws Exception;

    void compactIndexFiles(SystemActivityDescriptors systemActivityDescriptors) throws Exception;

    void close();

    String getUserId(SystemActivityDescriptor systemActivityDescriptor) throws Exception;

}

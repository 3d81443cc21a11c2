/*
 * Defines the persistence contract behind SystemActivityDescriptors: a resumable scan that reports
 * stored records through a ScanCallBack, and operations that create, retype, expire, enumerate and
 * remove records. Each create method takes an onAdded consumer through which the caller can
 * register the new descriptor, and the caller may pass a no-op consumer instead.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.function.Consumer;

public interface SystemActivityDescriptorsStorage
{
    /**
     * found returns the descriptor the caller wants used, which may be an existing one rather than
     * a new instance; clearAll asks the caller to drop everything it holds.
     */
    interface ScanCallBack
    {
        void ensureCapacity(int capacity);

        SystemActivityDescriptor found(String idPrefix,
                                       int mainId, int subId,
                                       short flags,
                                       SystemActivityType type);

        void clearAll();

        /**
         * Defaults to null; an implementation can override it to return the owning collection.
         */
        @Nullable
        default SystemActivityDescriptors getCaller()
        {
            return null;
        }
    }

    void continueScan(ScanCallBack callback, long endTime, boolean initial) throws Exception;

    SystemActivityDescriptor addOCSession(long time, Consumer<SystemActivityDescriptor, Exception> onAdded)
            throws Exception;

    SystemActivityDescriptor addServiceSession(long time, Consumer<SystemActivityDescriptor, Exception> onAdded)
            throws Exception;

    SystemActivityDescriptor addSASession(Consumer<SystemActivityDescriptor, Exception> onAdded) throws Exception;

    SystemActivityDescriptor addSSD(Consumer<SystemActivityDescriptor, Exception> onAdded)
            throws Exception;

    SystemActivityDescriptor addRun(SystemActivityType type, SystemActivityDescriptor parent,
                                    Consumer<SystemActivityDescriptor, Exception> onAdded)
            throws Exception;

    SystemActivityDescriptor addArchived(final SystemActivityType type,
                                         final String idPrefix, final int mainId, final int subId,
                                         final Consumer<SystemActivityDescriptor, Exception> onAdded)
            throws Exception;

    void updateType(SystemActivityDescriptor descriptor) throws Exception;

    void deleteTemporaryRun(SystemActivityDescriptor descriptor);
    void tryUpdateExpiryTime(SystemActivityDescriptor descriptor, final long expiryTime) throws Exception;

    /**
     * SystemActivityDescriptors.detectDeleted passes its excludeDummies argument as skipSpecial
     * and returns this boolean result to its own caller unchanged.
     */
    boolean forEach(SystemActivityDescriptors set, Consumer<SystemActivityDescriptor, Exception> action,
                 final boolean skipSpecial, final boolean skipTemporary)
            throws Exception;

    void compactIndexFiles(final SystemActivityDescriptors activities)
            throws Exception;

    void close();

    @Nullable
    String getUserId(SystemActivityDescriptor activity)
            throws Exception;

}

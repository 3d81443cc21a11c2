/*
 * Runs HTTP downloads per host with a cap on concurrent connections, over one shared asynchronous
 * Apache HttpClient. Callers get a queue from addQueue; each add to it triggers tryExecuteNext,
 * which takes requests in turn across all queues of the host, asks the host's callbacks whether a
 * request is still wanted and starts it. onDownloadFinished frees the slot, re-queues requests hit
 * by closed connections, timeouts or 504, and reports response and bytes to every callback. Any
 * other failure suspends new downloads for the host for ten minutes, unless resume is called.
 */
package nl.ixvodex.libx.openmap;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.nio.IOControl;
import org.apache.http.nio.client.methods.AsyncByteConsumer;
import org.apache.http.nio.client.methods.HttpAsyncMethods;
import org.apache.http.nio.protocol.HttpAsyncResponseConsumer;
import org.apache.http.protocol.HttpContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A queue per host that picks download tasks in turn from the queues attached to that host.
 * It is assumed that a DownloadQueue exist for each host that provides the same data.
 */
public final class DownloadQueue {
    private final static Logger log = LogManager.getLogger();

    public static final ThreadGroup THREAD_GROUP = new ThreadGroup("MapTileDownloadQueue");
    /**
     * Set only when Client is initialized, which lets shutdown skip creating a client just to
     * close it.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean(false);
    /**
     * Once set, addQueue throws and tryExecuteNext starts nothing.
     */
    private static final AtomicBoolean SHUTDOWN = new AtomicBoolean(false);

    /**
     * Told about the downloads of the queues it was added with.
     */
    public interface Callback {
        /**
         * @return false when the download is no longer needed; it is then dropped unless another
         * callback of the host still wants it
         */
        boolean beforeDownloadStarted(HttpUriRequest request);

        /**
         * The response is null and the bytes are those received so far when the download failed.
         */
        void afterDownloadFinished(HttpUriRequest request, HttpResponse response, byte[] bytes);
    }

    /**
     * The shared asynchronous client, created and started on first use, in the download thread
     * group; shutdown() closes it.
     */
    private static final class Client {
        static final org.apache.http.impl.nio.client.CloseableHttpAsyncClient HTTP_CLIENT = create();

        private static org.apache.http.impl.nio.client.CloseableHttpAsyncClient create() {
            org.apache.http.impl.nio.client.CloseableHttpAsyncClient client = org.apache.http.impl.nio.client.HttpAsyncClients.custom()
                    .setThreadFactory(runnable -> {
                        Thread thread = new Thread(THREAD_GROUP, runnable, "MapTileDownload");
                        thread.setDaemon(true);
                        return thread;
                    })
                    .useSystemProperties()
                    .build();
            client.start();
            RUNNING.set(true);
            return client;
        }
    }

    /**
     * One DownloadQueue per host name, shared by all callers of addQueue; entries are never
     * removed.
     */
    private static final ConcurrentMap<String, DownloadQueue> HOST_DOWNLOAD_QUEUES = new ConcurrentHashMap<>();
    /**
     * Counts the bytes of every finished download of all hosts, failed and cancelled ones
     * included.
     */
    private static final SpeedMonitor SPEED_MONITOR = new SpeedMonitor(10000L);


    /**
     * The name of the host.
     */
    private final String hostName;

    /**
     * Maximum concurrent downloads for the host, fixed by the first addQueue call that creates it.
     */
    private final int connectionCount;
    private final Queue<Queue<HttpUriRequest>> queues = new ConcurrentLinkedDeque<>(); // all queues that belongs to this host
    /**
     * Running downloads plus slots being claimed in tryExecuteNext; a slot is held from the
     * increment until onDownloadFinished or the finally block gives it back.
     */
    private final AtomicInteger downloadCount = new AtomicInteger(0);
    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Time of the last recorded failure; YEAR2000 means none, so the 600000 ms suspension window
     * is already past.
     */
    private final AtomicLong lastDownloadExceptionTime = new AtomicLong(DateUtils.YEAR2000);

    private DownloadQueue(String hostName, int connectionCount) {
        this.hostName = hostName;
        this.connectionCount = connectionCount;
    }

    /**
     * Claims a slot first and gives it back in finally unless a download started, so concurrent
     * callers never exceed connectionCount: with connectionCount 2 and two downloads running, a
     * third call sees count 3, returns and decrements back to 2.
     */
    private void tryExecuteNext() {

        if(SHUTDOWN.get()) return; // the application is closing
        if(System.currentTimeMillis() - lastDownloadExceptionTime.get() < 600000L) return; // there was suspect network error recently

        boolean download = false;
        int count = downloadCount.incrementAndGet();
        try {
             if(count > connectionCount) return; // maximum download count reached

            while(true) {
                Box<Queue<HttpUriRequest>, HttpUriRequest> request = poll();
                if(request == null) return; // no more downloads available


                // Ask callbacks if this download is still required in the apps eyes.
                boolean downloadRequired = false;
                // The |= evaluates every callback, so each one is asked; the download goes on if
                // at least one returns true, and with no callbacks it is dropped.
                for(Callback callback : callbacks)
                    downloadRequired |= callback.beforeDownloadStarted(request.getObject1());
                if(!downloadRequired) { // this file is no longer required
                    if(log.isDebugEnabled()) log.debug("Download of " + request + " is canceled");
                    // A dropped request is not re-queued; the loop tries the next one within the
                    // same claimed slot.
                    continue;
                }


                // Start download of the file
                if(log.isDebugEnabled()) log.debug("Start download of " + request);

                // The response is kept in a reference, so failed and cancelled outcomes can still
                // pass on a response that already arrived.
                final AtomicReference<HttpResponse> responseRef = new AtomicReference<>();
                final ChunkedByteArrayOutputStream outputStream = new ChunkedByteArrayOutputStream();
                final HttpAsyncResponseConsumer consumer = createResponseConsumer(outputStream, responseRef);
                final FutureCallback callback = createFutureCallback(request.getObject0(), request.getObject1(), outputStream, responseRef);
                Client.HTTP_CLIENT.execute(HttpAsyncMethods.create(request.getObject1()), consumer, callback);
                // The slot now belongs to the running download and is given back in
                // onDownloadFinished.
                download = true;
                return;
            }
        }
        finally {
            if(!download) {
                downloadCount.decrementAndGet();
            }
        }
    }

    /**
     * Stores the response head in responseRef when it arrives, appends body bytes one at a time to
     * outputStream, and yields that stored response as the result.
     */
    private static HttpAsyncResponseConsumer createResponseConsumer(final ChunkedByteArrayOutputStream outputStream, final AtomicReference<HttpResponse> responseRef) {
        return new AsyncByteConsumer<HttpResponse>() {

            @Override
            protected void onByteReceived(final ByteBuffer buf, final IOControl ioctrl) throws IOException {
                while(buf.hasRemaining()) {
                    outputStream.write(buf.get());
                }
            }

            @Override
            protected void onResponseReceived(final HttpResponse response) {
                responseRef.set(response);
            }

            @Override
            protected HttpResponse buildResult(final HttpContext context) {
                return responseRef.get();
            }

        };
    }

    /**
     * Every outcome goes to onDownloadFinished with the originating queue, so a retry returns to
     * the queue it came from; completed and cancelled pass no exception.
     */
    private FutureCallback createFutureCallback(final Queue<HttpUriRequest> queue, final HttpUriRequest request, final ChunkedByteArrayOutputStream outputStream, final AtomicReference<HttpResponse> responseRef) {
        return new FutureCallback<HttpResponse>() {
            @Override
            public void completed(final HttpResponse response) {
                onDownloadFinished(queue, outputStream, request, response, null);
            }

            @Override
            public void failed(final Exception ex) {
                onDownloadFinished(queue, outputStream, request, responseRef.get(), ex);
            }

            @Override
            public void cancelled() {
                onDownloadFinished(queue, outputStream, request, responseRef.get(), null);
            }
        };
    }

    private void onDownloadFinished(Queue<HttpUriRequest> queue, ChunkedByteArrayOutputStream outputStream, HttpUriRequest request, HttpResponse response, Exception ex) {
        // The slot is freed first so the tryExecuteNext calls below can use it.
        downloadCount.decrementAndGet();

        // These cases are treated as an overloaded server, not as a failed request.
        boolean tooManyConnections = (ex instanceof ConnectionClosedException) || (ex instanceof SocketTimeoutException) || (response != null && response.getStatusLine().getStatusCode() == 504);
        if(tooManyConnections) {
            // queue is the wrapper from addQueue, whose add also calls tryExecuteNext; callbacks
            // are not told and no suspension starts.
            queue.add(request); // add back this url request
            tryExecuteNext(); // try to queue next request
            return;
        }

        // Any other status, such as 404, counts as a failure.
        boolean successful = response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        if(successful) {
            tryExecuteNext(); // try to queue next request
        }
        else if(System.currentTimeMillis() - lastDownloadExceptionTime.get() > 600000L) {
            lastDownloadExceptionTime.set(System.currentTimeMillis());
            if(!SystemUtils.isNetworkAvailable())
                log.warn("No network available");
            else if(response != null)
                log.warn("Failed to download " + request + " " + response.getStatusLine().getReasonPhrase());
            else
                if(ex != null)
                    log.warn("Failed to download " + request + " " + ex.getMessage());
                else
                    log.warn("Failed to download " + request);
        }

        // Callbacks get the bytes received so far, also on failure.
        byte[] bytes = outputStream.toByteArray();

        SPEED_MONITOR.logBytes(bytes.length);

        for(Callback callback : callbacks) {
            try { callback.afterDownloadFinished(request, response, bytes); }
            catch(Exception ex1) { log.error(ex1.getMessage(), ex1); }
        }
    }

    /**
     * Moves each queue it inspects from the head to the tail and returns the first request found
     * with its queue, so successive calls serve queues in turn. With [A, B, C], A empty and B
     * holding r, the order becomes [C, A, B] and r is returned; the next call starts at C. If all
     * are empty the loop stops on meeting first again, leaving first at the tail.
     */
    private synchronized Box<Queue<HttpUriRequest>, HttpUriRequest> poll() {
        Queue<HttpUriRequest> first = queues.poll();
        if(first == null) return null;
        queues.add(first);
        for(Queue<HttpUriRequest> queue = first;;) {
            HttpUriRequest request = queue.poll();
            if(request != null) return new Box<>(queue, request);
            queue = queues.poll();
            queues.add(queue);
            if(queue == first) return null;
        }
    }

    /**
     * The returned queue's add starts a download attempt on every call, so callers only add
     * requests; connectionCount counts only when this call creates the host's DownloadQueue.
     */
    public static Queue<HttpUriRequest> addQueue(String hostName, Callback callback, int connectionCount) {
        if(hostName == null) throw new IllegalArgumentException("hostName == null");
        if(SHUTDOWN.get()) throw new IllegalStateException("Don't add queue after DownloadQueue.shutdown()");

        final DownloadQueue downloadQueue = addQueueForHostIfAbsent(hostName, connectionCount);

        // Create for the caller a queue that is attached to the host.
        // The caller should only enqueue files to download for this host
        Queue<HttpUriRequest> queue = new ConcurrentLinkedQueue<HttpUriRequest>() {
            @Override
            public boolean add(HttpUriRequest o) {
                boolean added = super.add(o);
                downloadQueue.tryExecuteNext();
                return added;
            }
        };

        // Holding the lock that poll holds keeps this add from interleaving with poll's rotation
        // and its stop check against first.
        synchronized(downloadQueue) {
            downloadQueue.queues.add(queue);
        }

        // Add callback
        downloadQueue.callbacks.add(callback);

        return queue;
    }

    /**
     * True while inside the suspension window; otherwise it also tries to start a download before
     * returning false.
     */
    public static boolean isSuspended(final String hostname) {
        final DownloadQueue downloadQueue = HOST_DOWNLOAD_QUEUES.get(hostname);
        if(downloadQueue == null)
            return false;
        if(System.currentTimeMillis() - downloadQueue.lastDownloadExceptionTime.get() < 600000L)
            return true;
        downloadQueue.tryExecuteNext();
        return false;
    }

    public static void resume(final String hostname) {
        final DownloadQueue downloadQueue = HOST_DOWNLOAD_QUEUES.get(hostname);
        if(downloadQueue == null)
            return;
        // Resetting to YEAR2000 ends the suspension window at once.
        downloadQueue.lastDownloadExceptionTime.set(DateUtils.YEAR2000);
        downloadQueue.tryExecuteNext();
    }

    public static void removeQueue(String hostName, Queue<HttpUriRequest> queue, Callback callback) {
        if(hostName == null) throw new IllegalArgumentException("hostName == null");

        // Clearing first keeps this queue's pending requests from being picked while it is still
        // in rotation; downloads already started still finish and notify the remaining callbacks.
        queue.clear();

        DownloadQueue downloadQueue = HOST_DOWNLOAD_QUEUES.get(hostName);
        downloadQueue.queues.remove(queue);

        synchronized(downloadQueue) {
            downloadQueue.callbacks.remove(callback);
        }
    }


    /**
     * putIfAbsent settles a race between two threads creating the same host: the losing instance
     * is discarded and the stored one, with its connectionCount, is returned.
     */
    private static DownloadQueue addQueueForHostIfAbsent(String hostName, int connectionCount) {
        DownloadQueue downloadQueue = HOST_DOWNLOAD_QUEUES.get(hostName);
        if(downloadQueue != null) return downloadQueue;

        downloadQueue = new DownloadQueue(hostName, connectionCount);

        DownloadQueue containedQueue = HOST_DOWNLOAD_QUEUES.putIfAbsent(hostName, downloadQueue);
        if(containedQueue != null) return containedQueue;

        return downloadQueue;
    }

    public static void shutdown() {
        // getAndSet makes shutdown run once; if RUNNING was never set, the client was never
        // created, and reading HTTP_CLIENT here would create it.
        if(SHUTDOWN.getAndSet(true)) return;
        if(!RUNNING.compareAndSet(true, false)) return;
        // Closing is handed to ThreadUtils.runWithinTime with a 5000 ms limit; any exception is
        // logged, not thrown.
        try { ThreadUtils.runWithinTime("shut down download queue", 5000L, () -> { Client.HTTP_CLIENT.close(); return null; }); }
        catch(Exception e) { log.error(e.getMessage(), e); }
    }


    @Override
    public String toString() { return hostName; }

    public static double getAverageBytesPerSecondSince(long time) { return SPEED_MONITOR.getAverageBytesPerSecondSince(time); }


}

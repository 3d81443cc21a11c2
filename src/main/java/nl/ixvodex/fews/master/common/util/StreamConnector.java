/*
 * Copies an input stream to an output stream on a thread of its own, optionally writing a
 * timestamped mark line and passing every chunk to a SearchStringFilter. start launches the copy
 * once, and isComplete and isFailed report its outcome. The filter must be set before start to see
 * every chunk. Here the output is flushed at end of input, but neither stream is closed.
 */
package nl.ixvodex.fews.master.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class StreamConnector
{
    private final InputStream myInputStream;
    private final OutputStream myOutputStream;
    private Thread myTransferThread;
    private boolean amComplete;
    private boolean amFailed;
    private boolean writeMark;

    private final String title;

    public StreamConnector(String title, InputStream theInputStream, OutputStream theOutputStream)
    {
        this(title, theInputStream, theOutputStream, false);
    }

    public StreamConnector(String title, InputStream theInputStream, OutputStream theOutputStream, boolean writeMark)
    {
        this.title = title;
        myInputStream = theInputStream;
        myOutputStream = theOutputStream;
        myTransferThread = null;
        amComplete = false;
        amFailed = false;
        this.writeMark = writeMark;
    }

    public void start()
    {
        // A connector runs once; a second start throws even after the copy has finished.
        if (isStarted())
            throw new IllegalStateException("Attempt to restart an already started StreamConnector");
        myTransferThread = new Thread(new Transfer(), "StreamConnector" + title);
        myTransferThread.start();
    }

    public void setSearchFilter(SearchStringFilter filter)
    {
        this.filter = filter;
    }

    public boolean isStarted()
    {
        return myTransferThread != null;
    }

    public boolean isComplete()
    {
        // amComplete is written inside a block synchronized on the same object, so this read sees
        // the transfer thread's result.
        synchronized (this)
        {
            return amComplete;
        }
    }

    public boolean isFailed()
    {
        // amFailed is set before the synchronized block that sets amComplete, so once isComplete
        // is true the failure flag is visible too. Before completion this is always false.
        return isComplete() && amFailed;
    }

    private class Transfer implements Runnable
    {
        public Transfer()
        {
        }

        public void run()
        {
            try
            {
                byte[] aBuf = new byte[4096];
                while (true)
                {
                    // The mark is written before every read, so each chunk is preceded by one
                    // mark, and one extra mark follows the last chunk before end of input is seen.
                    if (writeMark)
                    {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
                        PrintWriter printWriter = new PrintWriter(myOutputStream);
                        printWriter.println("----- MARK (at " + sdf.format(new Date()) + ") -----");
                        printWriter.flush();
                    }
                    // read blocks until data or end of input arrives; a negative count ends the
                    // loop after a flush.
                    int aNumBytesRead = myInputStream.read(aBuf);
                    if (aNumBytesRead < 0)
                    {
                        myOutputStream.flush();
                        break;
                    }
                    // The filter gets a copy trimmed to the bytes read, so stale bytes left from
                    // an earlier, longer chunk are not searched.
                    if (filter != null)
                        filter.filter(Arrays.copyOf(aBuf, aNumBytesRead));
                    myOutputStream.write(aBuf, 0, aNumBytesRead);
                }
            }
            catch (IOException e)
            {
                amFailed = true;
            }
            synchronized (StreamConnector.this)
            {
                amComplete = true;
                // Wakes any thread waiting on this connector's monitor for completion.
                StreamConnector.this.notifyAll();
            }
        }
    }

    private SearchStringFilter filter = null;
}

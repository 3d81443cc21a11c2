package nl.ixvodex.util.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

/**
 * A temporary random access file. This is a random access file that is removed on
 * close. Data can be stored at a given key which also enables retrieval of that data,
 * similar to how a map works. Keys may not be reused.
 */
public final class TemporaryRandomAccessFile<K> implements MemorySizeProvider,Iterable<K>, AutoCloseable
{
    public static final Clasz<TemporaryRandomAccessFile> clasz = Clasz.get(TemporaryRandomAccessFile.class);

    private File file = null;
    private volatile RandomAccessFile randomAccessFile = null;
    private final Map<K, Long> offsets = new HashMap<>(100); // offset of record header !! not data
    private long fileSize = 0;
    private final byte[] writeBuffer = new byte[1024]; // local buffer to prevent many small array garbage
    private final String prefix;

    public TemporaryRandomAccessFile(String prefix)
    {
        this.prefix = prefix;
    }

    /**
     * Clears this file. The underlying file is truncated but kept.
     */
    public synchronized void clear() throws IOException
    {
        if (randomAccessFile == null)
            return;

        synchronized (offsets) { offsets.clear(); }
        synchronized (randomAccessFile) { randomAccessFile.setLength(0); }
        fileSize = 0;
    }

    public byte[] readBytes(K key) throws IOException
    {
        try (InputStream inputStream = read(key))
        {
            if (inputStream == null)
                return null;
            return IOUtils.readBytes(inputStream);
        }
    }

    public InputStream read(K key) throws IOException
    {
        Long offset;
        synchronized (offsets)        { offset = offsets.get(key); }
        if (offset == null)
            return null;
        // Skips the 8-byte length header to reach the data.
        return new UnsyncBufferedInputStream(new RandomAccessFileInputStream(randomAccessFile, offset + 8, (int) getLength(offset)));
    }

    public synchronized void write(K key, byte[] data) throws IOException
    {
        write(key, new ByteArrayInputStream(data));
    }

    public synchronized void write(K key, InputStream inputStream ) throws IOException
    {
        synchronized (offsets)
        {
            // The key is checked before any data is written and registered once its record is complete.
            if (offsets.containsKey(key))
                throw new IllegalArgumentException(key + " already exists");
        }

        // Created on first write and again after close, in the default temp dir.
        if (randomAccessFile == null)
        {
            file = File.createTempFile(prefix, ".tmp");
            file.deleteOnExit();
            randomAccessFile = new RandomAccessFile(file, "rw");
        }

        // First write data, then write length at beginning
        long l = IOUtils.copy(inputStream, new RandomAccessFileOutputStream(randomAccessFile, fileSize + 8), writeBuffer);

        // Store size of data before data itself
        synchronized (randomAccessFile)
        {
            randomAccessFile.seek(fileSize);
            randomAccessFile.writeLong(l);
            synchronized (offsets) { offsets.put(key, fileSize); }
            // Advanced only after data and header are both written, so the next record starts
            // after this one.
            fileSize += 8 + l;
        }
    }

    private long getLength(long offset) throws IOException
    {
        synchronized (randomAccessFile)
        {
            randomAccessFile.seek(offset);
            return randomAccessFile.readLong();
        }
    }

    @Override
    public long getMemorySize()
    {
        final long size = offsets.size();
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.SHALLOW_SIZE_OF_HASH_MAP
                + size * MemorySizeUtils.SHALLOW_SIZE_OF_HASH_MAP_ENTRY // nodes
                + size * MemorySizeUtils.REFERENCE_SIZE                 // keys
                + size * 12                                             // values (shallow)
                + size * 8                                              // long in every entry
                ;
    }

    /**
     * Returns the size of this store.
     */
    public synchronized long getFileSize()
    {
        return fileSize;
    }

    /**
     * Removes an entry from file.
     */
    public boolean remove(K id)
    {
        // Only the key is dropped; its bytes stay in the file and fileSize is unchanged until
        // clear or close.
        synchronized (offsets) { return offsets.remove(id) != null; }
    }

    public int remove(Predicate<K> removalRequirement)
    {
        int count = 0;
        synchronized (offsets)
        {
            for (Iterator<K> iterator = offsets.keySet().iterator(); iterator.hasNext(); )
            {
                if (removalRequirement.test(iterator.next()))
                {
                    iterator.remove();
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns whether there is data stored for a given key.
     */
    public boolean contains(K key)
    {
        synchronized (offsets) { return offsets.containsKey(key); }
    }

    /**
     * After close the instance can be written again; a new temp file is created.
     */
    @Override public synchronized void close() throws IOException
    {
        if (randomAccessFile == null)
            return;
        synchronized (offsets) { offsets.clear();  }
        randomAccessFile.close();
        randomAccessFile = null;

        // removes temp file
        FileUtils.deleteIfExists(file);
        file = null;
    }

    @Override public String toString()
    {
        if (file == null)
            return "closed";
        return file.toString();
    }

    @Override public Iterator<K> iterator()
    {
        synchronized (offsets) { return new ArrayList<>(offsets.keySet()).iterator(); }
    }
}

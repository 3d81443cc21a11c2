/*
 * Binary helpers for cache files, built on DataInput and DataOutput. A cache file starts with a
 * header of a tag string, a version string and the database creation time. The reader checks these
 * three in the same order and throws when any of them differs, so a cache from another format or
 * another database is rejected. String tables are written as an int count followed by that many
 * modified-UTF strings. The three readers rebuild such a table either as an interned array, as a
 * UniqueList, or as task run ids passed through TaskRunDescriptors.intern.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.UnknownFormatConversionException;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.UniqueList;

import org.apache.log4j.Logger;

public class CacheFileUtils
{
   private static final Logger log = Logger.getLogger(CacheFileUtils.class);

   /**
    * Only static methods; no instances.
    */
   private CacheFileUtils()
   {
   }

   public static void writeCacheFileHeader(File file, DataOutputStream dataOutputStream,
                                           String tag, String version, long databaseCreationTime) throws Exception
   {
      if (log.isDebugEnabled())
         log.debug("Write cache file header " + file);
      dataOutputStream.writeUTF(tag); // tag
      dataOutputStream.writeUTF(version); // version
      // This is the value readCacheFileHeader compares to tell whether the cache belongs to the
      // current database.
      dataOutputStream.writeLong(databaseCreationTime);
   }

   public static void readCacheFileHeader(File file, DataInputStream dataInputStream,
                                          String tag, String version, long databaseCreationTime) throws Exception
   {
      if (log.isDebugEnabled())
         log.debug("Read cache file header " + file);
      String actualTag = dataInputStream.readUTF();
      // Fields are read in write order, so the tag must be checked first; a wrong tag means the
      // following bytes cannot be trusted as a version string.
      if (!actualTag.equals(tag))
         throw new DataStoreException("Cache file should start with " + tag + " and not with " + actualTag + '\n' + file);

      String actualVersion = dataInputStream.readUTF();
      if (!actualVersion.equals(version))
         throw new UnknownFormatConversionException("Cache file version should be " + version + " and not " + actualVersion + '\n' + file);

      long actualDatabaseCreationTime = dataInputStream.readLong();
      // Exact match required; any difference in creation time rejects the file.
      if (actualDatabaseCreationTime != databaseCreationTime)
         throw new DataStoreException("Cache file belongs to other data base\n" + file);
   }

   public static void writeUniqueStrings(DataOutput dataOutput, UniqueList<String> uniqueStrings) throws Exception
   {
      // The count is written first, so the readers can size their array before reading any
      // strings.
      dataOutput.writeInt(uniqueStrings.size());
      for (int i = 0, n = uniqueStrings.size(); i < n; i++)
         dataOutput.writeUTF(uniqueStrings.get(i));
   }

   /**
    * The strings in the layout of writeUniqueStrings, interned. The DataInputStream adds no
    * buffering, so nothing after the strings is consumed.
    */
   public static String[] readUniqueStringsArray(nl.ixvodex.util.io.FastBufferedInputStream in) throws IOException
   {
      final DataInputStream dataInput = new DataInputStream(in);
      final String[] strings = new String[dataInput.readInt()];
      for (int i = 0; i < strings.length; i++)
         strings[i] = dataInput.readUTF().intern();
      return strings;
   }

   public static UniqueList<String> readUniqueStrings(DataInput dataInput) throws Exception
   {
      int stringCount = dataInput.readInt();
      String[] strings = new String[stringCount];
      for (int i = 0; i < strings.length; i++)
         strings[i] = dataInput.readUTF().intern();
      // The array is built first with the count read from the stream, then wrapped in a
      // UniqueList.
      return new UniqueList<>(strings);
   }

   public static UniqueList<String> readTaskRunIds(DataInput dataInput, TaskRunDescriptors taskRunDescriptors) throws IOException
   {
      int stringCount = dataInput.readInt();
      String[] strings = new String[stringCount];
      for (int i = 0; i < strings.length; i++)
         strings[i] = taskRunDescriptors.intern(dataInput.readUTF());
      return new UniqueList<>(strings);
   }
}

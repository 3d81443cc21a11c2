/*
 * Wraps one MS Access database file as a connection: it opens the file through the ADO helpers
 * and, on the first connect, runs an optional initialisation SQL script. It can also compact the
 * file through the Jet engine COM object. Compacting closes any open connection and writes a
 * compacted copy to the file name plus ".temp". It then replaces the original with that copy and
 * reconnects if a connection was open before. Compacting runs directly, on a background thread
 * with progress reports, or from close() once compactOnClose() has been called. Volatile flags let
 * other threads wait until compacting ends.
 */
package nl.ixvodex.util.sql;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Variant;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ProgressListener;

public class MsAccessConnection extends DefaultConnectionPlus {
   public static final String FILE_PROPERTY = "file";
   public static final String SQLSCRIPT_PROPERTY = "initialisationSqlScript";

   private final File mdb;
   private final String initialisationSqlScript;
   /**
    * Ensures the script runs once per database file; createDatabase resets it so a freshly created
    * file gets the script again.
    */
   private boolean initialisationSqlScriptExecuted = false;
   /**
    * Always formats values in GMT, independent of the timeZone passed to the constructor.
    */
   private final SqlFormat sqlFormat = new MsAccessSqlFormat(DateUtils.GMT);
   private final TimeZone timeZone;
   /**
    * Created lazily on the first compact and reused for later ones.
    */
   private ActiveXComponent jetEngine = null;
   private File tempFile = null;
   private boolean compactOnClose = false;
   /**
    * Volatile because waitForCompactingFinished reads these from other threads without taking the
    * lock.
    */
   private volatile boolean compacting = false;
   private volatile Thread compactingThread = null;

   /**
    * The file property is required and the script property may be absent; the time zone is always
    * GMT here.
    */
   static MsAccessConnection getInstance(final Properties properties)
      throws PropertyNotFoundException {

      final String fileName = properties.getProperty(FILE_PROPERTY);
      if (fileName == null) throw new PropertyNotFoundException(FILE_PROPERTY);
      final File mdb = new File(fileName);

      final String initialisationSqlScript = properties.getProperty(SQLSCRIPT_PROPERTY);
      return new MsAccessConnection(mdb, DateUtils.GMT, initialisationSqlScript);
   }

   public MsAccessConnection(final File mdbFile) {
      this(mdbFile, DateUtils.GMT, null);
   }

   /**
    * The time zone is handed to the result set and prepared statement factories and to the
    * preprocessor.
    */
   public MsAccessConnection(final File mdb, final TimeZone timeZone, String initialisationSqlScript) {
      super(
         MsAccessResultSetPlus.getFactory(timeZone),
         MsAccessPreparedStatement.getFactory(timeZone),
         DefaultStatement.getFactory(),
         MsAccessSqlPreprocessor.create(timeZone));

      this.mdb = mdb;
      this.timeZone = timeZone;
      this.initialisationSqlScript = initialisationSqlScript;
   }

   public void createDatabase() throws PropertyNotFoundException, ServerNotFoundException, SQLException {
      // The return value of delete is ignored because a missing file is fine; the exists check
      // catches a file that really could not be removed.
      mdb.delete();
      if (mdb.exists()) throw new SQLException("Can not delete :" + mdb);

      AdoUtils.createMsAccessDataBase(mdb, 5);
      initialisationSqlScriptExecuted = false;
   }

   public synchronized void connect() throws PropertyNotFoundException, DatabaseNotFoundException, ServerNotFoundException, SQLException {
      // A second connect without an intervening close is rejected.
      if (isConnected()) { throw new SQLException("Already connected:" + this); }

      setConnection(AdoUtils.openMsAccessDataBase(mdb));
      // The script runs through this same connection, so setConnection must come first.
      if (!initialisationSqlScriptExecuted && (initialisationSqlScript != null)) {
         try {
            final SqlScript sqlScript = new SqlScript(initialisationSqlScript);
            sqlScript.execute(this);
         } catch (IOException e) {
            // Closes the half-initialised connection so a later connect can retry; the flag stays
            // false, so the script runs again then.
            close();
            final SQLException ex = new SQLException(e.getMessage());
            ex.initCause(e);
            throw ex;
         }
         initialisationSqlScriptExecuted = true;
      }
   }

   public String getUri() {
      return mdb.getPath();
   }

   public SqlFormat getSqlValueFormat() {
      return sqlFormat;
   }

   public void deleteDatabase() throws SQLException {
      if (!mdb.delete()) throw new SQLException("Could not delete MS Access database: " + mdb.getPath());
   }

   public boolean exists() {
      return mdb.exists();
   }


   public String toString() {
      return mdb.getPath();
   }

   public void compact(final ProgressListener progressListener) throws SQLException {
      final long size = mdb.length();
      // An empty file skips compacting, which also keeps the percentage below from dividing by
      // zero.
      if (size == 0) return;

      // A one-element array lets the anonymous Runnable hand its exception back to this thread.
      final SQLException[] sqlException = new SQLException[1];
      final Runnable runnable = new Runnable() {
         public void run() {
            try {
               compact();
            } catch (SQLException e) {
               sqlException[0] = e;
            }
         }
      };

      final Thread thread = new Thread(runnable, "Compacting MsAccess Database");
      thread.start();

      // progress is estimated from the growth of the temporary compacted file
      final File tempFile = new File(mdb + ".temp");
      while (thread.isAlive()) {
         try {
            thread.join(100);
         } catch (InterruptedException e) {
         }
         // Polls every 100 ms; for example, a 250-byte temp file against a 1000-byte database
         // reports 250*100/1000 = 25.
         progressListener.onProgress(this, (int) (tempFile.length() * 100 / size), "Compacting access database");
      }
      progressListener.onProgressComplete(this);
      if (sqlException[0] != null) throw sqlException[0];
   }

   public synchronized void compact() throws SQLException  {
      compactingThread = Thread.currentThread();
      // Cleared before close() is called, so close() does not start a second, nested compact.
      compactOnClose = false;
      compacting = true;
      final boolean connected = isConnected();
      // The file must be closed before the Jet engine can read it and before it can be deleted and
      // replaced.
      if (connected) close();

      try {
         if (jetEngine == null) { jetEngine = new ActiveXComponent("JRO.JetEngine"); }

         tempFile = new File(mdb + ".temp");
         // Any leftover temp file is removed first; if that fails, compacting stops before the
         // engine is invoked.
         tempFile.delete();
         if (tempFile.exists()) { throw new SQLException("Can not delete " + tempFile); }

         final String srcUri = "Provider=Microsoft.Jet.OLEDB.4.0;Data Source=" + mdb + ";Jet OLEDB:Database Password=";
         final String dstUri = "Provider=Microsoft.Jet.OLEDB.4.0;Data Source=" + tempFile + ";Jet OLEDB:Database Password=";

         final Variant[] args = {
            new Variant(srcUri),
            new Variant(dstUri)
         };
         jetEngine.invoke("CompactDatabase", args);

         if (!tempFile.exists()) { throw new SQLException("Compacting database failed:" + mdb + " to " + tempFile); }

         // The original is deleted so the compacted copy can take its name.
         boolean successFul = mdb.delete();
         if (!successFul) { throw new SQLException("Can not delete:" + mdb); }

         successFul = tempFile.renameTo(mdb);
         if (!successFul) { throw new SQLException("Can not rename:" + tempFile + " to " + mdb); }
      } catch (Exception e) {
         final SQLException sqlException = new SQLException(e.getMessage());
         sqlException.initCause(e);
         throw sqlException;
      } finally {
         try {
            // Reconnects even when compacting failed, so a caller that was connected is connected
            // again; the flags are cleared only afterwards.
            if (connected) connect();
         } finally {
            compactingThread = null;
            compacting = false;
         }
      }
   }

   public boolean isCompactOnClose() throws SQLException {
      return compactOnClose;
   }

   public void compactOnClose() throws SQLException {
      compactOnClose = true;
   }

   public void waitForCompactingFinished() throws SQLException {
      if (!compacting) return;
      final Thread thread = compactingThread;
      if (thread == null) return;
      // Joining the compacting thread from inside it would never return, so this case fails at
      // once.
      if (thread == Thread.currentThread()) throw new IllegalStateException("compactingThread == Thread.currentThread()");
      try {
         do {
            thread.join(100);
         } while (compacting);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   public synchronized void close() throws SQLException {
      super.close();
      // close() and compact() hold the same lock, so compact's own call to close() re-enters it on
      // the same thread.
      if (compactOnClose) compact();
      compactOnClose = false;
   }

   public long getSize() {
      return mdb.length();
   }

   public long getMaxSize() {
      // The cast comes before the addition, giving 2147483648 (2^31 bytes); in int arithmetic the
      // sum would wrap to -2147483648.
      return (long)Integer.MAX_VALUE + 1;
   }

   public String getDatabaseTypeName() {
      return "MSAccess";
   }
}

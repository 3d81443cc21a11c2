/*
 * Scans every row of the Reports table and logs the rows it cannot read. main first initialises
 * FewsInstance from the region argument and an optional bin directory, and relaunches the
 * application if a patch demands a restart. It then walks the result set and passes each row to
 * isRowOk, which requires the "blob" column to hold a non-empty zip that inflates without error
 * and every column to be readable. Failing rows are dumped by printOutCorruptRow. All reporting
 * goes through out, which needs the static writer that main opens and closes.
 */
package nl.ixvodex.corruptblobs;

import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;

public class CorruptBlobAnalyser {

	private CorruptBlobAnalyser() {}

	/**
	 * Opened at the start of main and closed in its finally. So out, and with it
	 * printOutCorruptRow and isRowOk, may only be called while main is running.
	 */
	private static Writer writer = null;
	/**
	 * Size of the scratch buffer isZipOk uses to drain each entry; it affects only the chunk size,
	 * not the verdict.
	 */
	static final int DATA_BLOCK_SIZE = 2048;

	public static void main(final String[] args) {
		try {
			writer = new FileWriter("CorruptBlobAnalyser.log");
			try {
				final String regionPathOrName = args[0];
				// args[0] is required; the bin path is taken only when exactly two arguments are
				// given, otherwise null is passed.
				final String binPath = args.length == 2 ? args[1] : null;
				try {
					FewsInstance.init(regionPathOrName, binPath, true);
					if (Patch.isRestartRequired()) {
						final String[] newArgs = new String[]{
								FewsInstance.getRegionDir().getPath(),
								App.getBinDir().getPath()
						};
						// The relaunch receives the resolved region and bin directories instead of
						// the raw arguments; returning here still closes the writer through the
						// outer finally.
						Patch.restartApplication(CorruptBlobAnalyser.class, newArgs);
						return;
					}
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(null,
							e.getMessage(),
							"Error starting ConfigurationManagement",
							JOptionPane.ERROR_MESSAGE);
					// Any startup failure shows its message in a dialog and ends the process with
					// status -1.
					System.exit(-1);
				}

				final ExtendedConnection connection = FewsInstance.createDatabaseConnection();
				final ExtendedStatement statement = connection.createStatement();
				final String sql = "SELECT * FROM Reports";
				final ExtendedResultSet resultSet = statement.executeQuery(sql);
				try {
					ResultSetMetaData metaData = resultSet.getMetaData();
					final int columnCount = metaData.getColumnCount();
					// i counts every row read and corruptRows counts the failures; with 10 rows of
					// which 2 fail, the summary reads "Finished 10 rows scanned, 2 rows corrupt".
					int i = 0;
					int corruptRows = 0;
					while (resultSet.next()) {
						i++;
						if (!isRowOk(resultSet, columnCount)) {
							corruptRows++;
							printOutCorruptRow(resultSet, metaData);
						}
					}
					out("Finished " + i + " rows scanned, " + corruptRows + " rows corrupt");
				}
	            finally {
					resultSet.close();
				}
			}
			finally {
				writer.close();
			}
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the current row as name=value pairs joined by ";" and ended by a newline. A value
	 * that cannot be read is shown as its exception message, so one bad column does not hide the
	 * rest. An SQLException from the column name lookup is rethrown unchecked.
	 */
	private static void printOutCorruptRow(
			final ResultSet resultSet,
			final ResultSetMetaData metaData)
			throws SQLException {

	    int n = metaData.getColumnCount();
	    for (int i = 1; i <= n; i++) {
	    	try {
		        if (i > 1) out(";");
		        try {
		        	final Object object = resultSet.getObject(i);
			        out(metaData.getColumnName(i) + "=" + object);
		        }
		        catch (SQLException e) {
		        	out(metaData.getColumnName(i) + "=" + e.getMessage());
		        }
	    	}
	    	catch (SQLException e) {
				throw new RuntimeException(e);
			}
	    }
		out("\n");
	}

	/**
	 * Checks stop at the first failure. The null and empty messages go only to standard output,
	 * not to the log. Any exception, including one from reading the blob, is logged through out
	 * and makes the row count as corrupt.
	 */
	private static boolean isRowOk(
			final ExtendedResultSet resultSet,
			final int columnCount) {
		
		try {
			final byte[] bytes = resultSet.getBlobAsBytes("blob");
            
			if (bytes == null) {
			    System.out.println("blob is null");
			    return false;
			}
            
			if (bytes.length == 0) {
			    System.out.println("bytes.length == 0");
			    return false;
			}
            
			// isZipOk reports its own diagnostics.
			if (!isZipOk(bytes))
			    return false;
            
	        // reading every column reveals rows the driver cannot decode
	        for (int i = 1; i <= columnCount; i++) {
	            resultSet.getObject(i);
	        }
	        
			return true;
		}
		catch (Exception e) {
		    out(e.getMessage() + "\n");
			return false;
		}
	}

	/**
	 * Every message is echoed to standard output and appended to the log; a write failure is
	 * rethrown unchecked.
	 */
	private static void out(final String s) {
		System.out.print(s);
		try {
			writer.write(s);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads each entry to its end so the inflater processes all data and a damaged entry surfaces
	 * as an IOException; directory entries are skipped. A stream that yields no entries passes.
	 */
	public static boolean isZipOk(final byte[] bytes) {
		// Declared outside the try so the catch can name the entry being read; it stays null when
		// the failure comes before the first entry.
		ZipEntry entry = null;
	    try {
	        final byte[] data = new byte[DATA_BLOCK_SIZE];
                
	        ZipInputStream sourceZipStream = new ZipInputStream(
	                new ByteArrayInputStream(bytes));
            
	        try {

	            while ((entry = sourceZipStream.getNextEntry()) != null) {
                    
	                if (entry.isDirectory()) {
	                    // ignore
	                }
	                else {
	                    // The bytes are discarded; reading only drives decompression to the end of
	                    // the entry.
	                    while (sourceZipStream.read(data, 0, DATA_BLOCK_SIZE) != -1)
	                        ;
	                }
                    
	            } // for each zipfile entry

	        }
	        finally {
	            sourceZipStream.close();
	        }	    
	    }
	    catch (IOException e) {
	    	if (entry != null)
		        System.out.println(entry.getName() + " is damaged");
	        e.printStackTrace();
	        return false;
	    }
	    return true;
	}
}

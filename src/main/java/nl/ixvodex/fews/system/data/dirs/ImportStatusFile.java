/*
 * Stores import status records as small CSV files in one root directory, one file per data feed.
 * addAll writes each record to a file named after its data feed id plus ".csv": a header line,
 * then one value line whose columns follow the ImportStatusField declaration order. getAll reads
 * every file in the directory back through parseStatusFile and skips any file that fails to parse.
 * Both directions use one static date format, so times are written and read at second precision in
 * the JVM default time zone.
 */
package nl.ixvodex.fews.system.data.dirs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.system.data.tables.ImportStatusData;
import nl.ixvodex.fews.system.data.runs.ImportStatusStorage;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportStatusFile implements ImportStatusStorage {

    /**
     * Used for both parsing and formatting; milliseconds are dropped, so a time of 12:00:00.750
     * reads back as 12:00:00.000.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final Logger log = LogManager.getLogger();

    private final File rootDir;

    public ImportStatusFile(File rootDir) {
        // The root directory must be non-null and must already exist at construction.
        Arguments.require.notNullAnd(File::exists, rootDir);
        this.rootDir = rootDir;
    }

    public ImportStatusData get(String mcid, String dataFeedId) throws Exception {
        return null;
    }

    @Override
    public ImportStatusData[] getAll() {
        ArrayList<ImportStatusData> importStatuses = new ArrayList<>();
        // listFiles returns null if the directory cannot be listed, which gives an empty result;
        // every entry is parsed whatever its extension.
        File[] importStatusFiles = rootDir.listFiles();
        if(importStatusFiles != null) {
            for(File importStatusFile : importStatusFiles) {
                try {
                    ImportStatusData importStatusData = parseStatusFile(importStatusFile);
                    if(importStatusData != null) {
                        importStatuses.add(importStatusData);
                    }
                } catch (Exception e) {
                    // A bad file is logged and skipped, so one corrupt status does not hide the
                    // others.
                    log.warn("Error parsing import status file " + importStatusFile.getAbsolutePath(), e);
                }
            }
        }
        return importStatuses.toArray(new ImportStatusData[importStatuses.size()]);
    }

    private static ImportStatusData parseStatusFile(File file) throws IOException {
        String[] lines = FileUtils.readAllLines(file);
        // Exactly two lines are required: the header, which is not checked, and one record.
        if(lines.length != 2) {
            throw new IOException(String.format("Incorrect number of lines read from file %s! Found %d, expected 2.", file.getAbsolutePath(), lines.length));
        }
        // split drops trailing empty strings, so a record whose last field is empty yields six
        // fields and is rejected; a value that contains a comma changes the count as well.
        String[] fields = lines[1].split(",");
        if(fields.length != 7) {
            throw new IOException(String.format("Incorrect record length in file %s! Found %d, expected 7.", file.getAbsolutePath(), fields.length));
        }

        String mcId = null;
        String dataFeedID = null;
        String directory = null;
        long lastImportTime = Long.MIN_VALUE;
        String lastFileImported = null;
        int filesReadCount = -1;
        int filesFailedCount = -1;

        for(int i = 0 ; i < fields.length ; ++i) {
            // Maps the column index to a field by ordinal, which holds because exactly seven
            // fields were checked above and the enum declares seven constants.
            ImportStatusField importStatusField = ImportStatusField.get(i);
            if(importStatusField == ImportStatusField.MCID) {
                mcId = fields[i];
            } else if(importStatusField == ImportStatusField.DATAFEEDID) {
                dataFeedID = fields[i];
            } else if(importStatusField == ImportStatusField.DIRECTORY) {
                directory = fields[i];
            } else if(importStatusField == ImportStatusField.LASTIMPORTTIME) {
                try {
                    lastImportTime = dateFormat.parse(fields[i]).getTime();
                } catch (ParseException e) {
                    throw new IOException(String.format("Invalid 'lastaImportTime' in file %s! Found %s, expected yyyy-MM-dd HH:mm:ss.", file.getAbsolutePath(), fields[i]));
                }
            } else if(importStatusField == ImportStatusField.LASTFILEIMPORTED) {
                lastFileImported = fields[i];
            } else if(importStatusField == ImportStatusField.FILESREADCOUNT) {
                try {
                    filesReadCount = Integer.parseInt(fields[i]);
                } catch (NumberFormatException e) {
                    throw new IOException(String.format("Invalid 'filesReadCount' in file %s! Found %s, expected Integer.", file.getAbsolutePath(), fields[i]));
                }
            } else if(importStatusField == ImportStatusField.FILESFAILEDCOUNT) {
                try {
                    filesFailedCount = Integer.parseInt(fields[i]);
                } catch (NumberFormatException e) {
                    throw new IOException(String.format("Invalid 'filesFailedCount' in file %s! Found %s, expected Integer.", file.getAbsolutePath(), fields[i]));
                }
            }
        }

        // The fifth argument is fixed at Long.MAX_VALUE and the last at null, since the file does
        // not carry these values.
        return new ImportStatusData(mcId, dataFeedID, directory, lastImportTime, Long.MAX_VALUE, lastFileImported, filesReadCount, filesFailedCount, null);
    }

    @Override
    public void addAll(ImportStatusData[] importStatuses) {
        for(ImportStatusData importStatusData : importStatuses) {
            if(importStatusData != null) {
                // Because the file name comes from the data feed id, a later record with the same
                // id overwrites the earlier file.
                File importStatusFile = new File(rootDir, importStatusData.getDataFeedId() + ".csv");
                try {
                    serializeStatusFile(importStatusFile, importStatusData);
                } catch (Exception e) {
                    // Failures are logged per record, so the remaining records are still written.
                    log.warn("Error serializing import status file " + importStatusFile.getAbsolutePath(), e);
                }
            }
        }
    }

    private static void serializeStatusFile(File file, ImportStatusData importStatusData) throws IOException {
        StringBuilder headers = new StringBuilder(16);
        StringBuilder values = new StringBuilder(16);
        for(ImportStatusField importStatusField : ImportStatusField.ARRAY) {
            headers.append(importStatusField.getName());
            values.append(getImportStatusValue(importStatusField, importStatusData));
            // FILESFAILEDCOUNT is the last constant, so it is the only column without a trailing
            // comma.
            if(importStatusField != ImportStatusField.FILESFAILEDCOUNT) {
                headers.append(',');
                values.append(',');
            }
        }

        // No newline follows the value line, so the file holds exactly the two lines that
        // parseStatusFile requires.
        try(LineWriter lw = new LineWriter(new FileWriter(file), file.getName())) {
            lw.write(headers.toString());
            lw.write('\n');
            lw.write(values.toString());
        }
    }

    private static String getImportStatusValue(ImportStatusField importStatusField, ImportStatusData importStatusData) {
        if(importStatusField == ImportStatusField.MCID) {
            return importStatusData.getMcId();
        } else if(importStatusField == ImportStatusField.DATAFEEDID) {
            return importStatusData.getDataFeedId();
        } else if(importStatusField == ImportStatusField.DIRECTORY) {
            return importStatusData.getDirectory();
        } else if(importStatusField == ImportStatusField.LASTIMPORTTIME) {
            // Formatted with the shared pattern, so parseStatusFile can read it back.
            return dateFormat.format(new Date(importStatusData.getLastImportTime()));
        } else if(importStatusField == ImportStatusField.LASTFILEIMPORTED) {
            return importStatusData.getLastFileImported();
        } else if(importStatusField == ImportStatusField.FILESREADCOUNT) {
            return TextUtils.toString(importStatusData.getFilesImportedCount());
        } else if(importStatusField == ImportStatusField.FILESFAILEDCOUNT) {
            return TextUtils.toString(importStatusData.getFilesFailedCount());
        } else {
            // Reached only if a constant is added to ImportStatusField without a matching branch
            // here.
            throw new UnsupportedOperationException("Unknown ImportStatusField " + importStatusField.getClass().getName());
        }
    }

    /**
     * Declaration order is the column order and the ordinal is the column index.
     */
    protected enum ImportStatusField {
        MCID("MCID"), DATAFEEDID("DATAFEEDID"), DIRECTORY("DIRECTORY"), LASTIMPORTTIME("LASTIMPORTTIME"), LASTFILEIMPORTED("LASTFILEIMPORTED"), FILESREADCOUNT("FILESREADCOUNT"), FILESFAILEDCOUNT("FILESFAILEDCOUNT");

        /**
         * The values() array is cached once and gives both the serialization order and the index
         * lookup; get fails for any index outside 0 to 6.
         */
        public static final ImportStatusField[] ARRAY = values();

        private final String name;

        ImportStatusField(final String name) {
            this.name = name;
        }

        public String getName() { return name; }
        public static ImportStatusField get(final int id) { return ARRAY[id]; }
    }
}

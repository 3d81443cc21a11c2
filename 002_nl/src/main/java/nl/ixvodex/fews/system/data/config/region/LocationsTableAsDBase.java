/*
 * Supplies location data from a database table as a dBase file reader, using a local backup file
 * as both fallback and cache. getReader runs a SELECT of the given columns, copies the result into
 * an in-memory dBase image, stores that image as the backup, and then reads from memory. Without a
 * data source, or when connecting fails for a reason other than a recoverable SQL error, it reads
 * the backup instead. The getColumnNames methods decide which columns to select by collecting
 * every %tag% placeholder found in the table configuration, so the query asks only for columns the
 * configuration refers to.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.IOException;
import java.sql.SQLRecoverableException;
import java.text.ParseException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.AttributesTableComplexType;
import nl.ixvodex.fews.castor.AttributesTableSequence;
import nl.ixvodex.fews.castor.LocationRelationComplexType;
import nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType;
import nl.ixvodex.fews.castor.LocationSetTableSequence1;
import nl.ixvodex.fews.castor.LocationSetTableSequence1Choice;
import nl.ixvodex.fews.castor.LocationSetTableSequence1ChoiceSequence;
import nl.ixvodex.fews.castor.LocationSetTableSequence1ChoiceSequence2;
import nl.ixvodex.fews.castor.LocationSetTableSequence2;
import nl.ixvodex.fews.castor.LocationSetTableXYSequence;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.ResultSetUtils;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.log4j.Logger;

final class LocationsTableAsDBase
{
    private static final Logger log = Logger.getLogger(LocationsTableAsDBase.class);
	
	private LocationsTableAsDBase(){}
	
	/**
	 * Returns null only when there is no data source and no backup file; both the backup and the
	 * database copy are read as UTF-8 with GMT times.
	 */
	public static DBaseFileReader getReader(ExtendedDataSource dataSource, String tableName, String[]columnNames, TimeZone timeZone, File backup) throws Exception
	{
		if(dataSource == null){
		    if (backup.exists())
		    {
		        log.info("Config.Info: Backup file " + backup + " used");
                return new DBaseFileReader(backup, IOUtils.UTF8_CHARSET, TimeZoneUtils.GMT);
		    }
		    
		    log.info("Config.Info: Database AND backup file " + backup + " not available");
			return null;
		}
		
        String query="SELECT " + TextUtils.join(columnNames, ',', (char)0) + " FROM " + tableName;
		ChunkedByteArrayOutputStream os;
		
        // Each pass starts with a fresh buffer, so a partly copied result from a failed attempt is
        // discarded.
        boolean tryAgain;
        do
        {
            tryAgain = false;
            os = new ChunkedByteArrayOutputStream();
            
            try
            {
                ExtendedConnection connection;
                try
                {
                    // A recoverable error from getConnection is rethrown to the outer catch, which
                    // repeats the whole attempt; any other connect failure falls back to the
                    // backup when it exists and is rethrown otherwise.
                    connection = dataSource.getConnection();
                }
                catch (SQLRecoverableException ex)
                {
                    throw ex;
                }
                catch (Exception ex)
                {
                    if (backup.exists())
                    {
                        log.warn("Can not connect to database " + dataSource + ";Backup file " + backup + " used instead");
                        return new DBaseFileReader(backup, IOUtils.UTF8_CHARSET, TimeZoneUtils.GMT);
                    }
                    throw ex;
                }
                
    		    try
    		    {
                    // Statement and result set are closed by try-with-resources; the connection is
                    // closed in the finally block below on every outcome.
                    try (ExtendedStatement s = connection.createStatement(); ExtendedResultSet rs = s.executeQuery(query)) {
    				    ResultSetUtils.copyResultSetToDbf(rs, query, os, backup.getPath(), IOUtils.UTF8_CHARSET, TimeZoneUtils.GMT);
    			    }
                }
                catch (SQLRecoverableException ex)
                {
                    throw ex;
                }
    		    catch (Exception ex)
    		    {
    			    // On a non-recoverable query failure, a missing table or view is reported by
    			    // name; otherwise the original error is rethrown.
    			    if (!SqlUtils.tableOrViewExists(connection, tableName))
    				    throw new Exception("Can not find table "+tableName);
    			    throw ex;
    		    }
    		    finally
    		    {
    			    connection.close();
    		    }
            }
            catch (SQLRecoverableException ex)
            {
                // Setting the flag makes the loop open a new connection and run the query again.
                log.debug("Retry on SQLRecoverableException " + ex.getMessage());
                tryAgain = true;
            }
        }
        while (tryAgain);

		// Only a complete copy reaches this point; refreshing the backup is best effort, and a
		// write failure is logged while the in-memory data is still returned.
		try {
			os.writeTo(backup);
		} catch (IOException e) {
            log.error("Failed to create table backup " + backup, e);
		}
		
		return new DBaseFileReader(os.toInputStream(), backup.getPath(), IOUtils.UTF8_CHARSET, TimeZoneUtils.GMT); 
	}

	
    /**
     * Collects the columns referenced by a location-set table configuration, in first-seen order
     * and without duplicates: id "%ID%" and name "%NAME% (%ID%)" yield ID then NAME. The time,
     * visibility and x/y groups are optional.
     */
    public static String[] getColumnNames(LocationSetDatabaseTableComplexType source) throws ParseException
    {
        LinkedHashSet<String> collector = new LinkedHashSet<String>();
        LocationSetTableSequence1 t = source.getLocationSetTableSequence1();
        addColumnNames(t.getId(), "locationId", collector);
        addColumnNames(t.getParentLocationId(), "parentLocationId", collector);
        addColumnNames(t.getName(), "name", collector);
        addColumnNames(t.getShortName(), "shortName", collector);
        addColumnNames(t.getDescription(), "description", collector);
        addColumnNames(t.getIconName(), "iconName", collector);
        addColumnNames(t.getToolTip(), "toolTip", collector);
        addColumnNames(t.getLabel(), "label", collector);
        
        LocationSetTableSequence1Choice choice = t.getLocationSetTableSequence1Choice();
        if (choice != null)
        {
            LocationSetTableSequence1ChoiceSequence seq1 = choice.getLocationSetTableSequence1ChoiceSequence();
            if (seq1 != null)
            {
                addColumnNames(seq1.getStartDateTime(), "startDateTime", collector);
                addColumnNames(seq1.getEndDateTime(), "endDateTime", collector);
            }
            LocationSetTableSequence1ChoiceSequence2 seq2 = choice.getLocationSetTableSequence1ChoiceSequence2();
            if (seq2 != null)
            {
                addColumnNames(seq2.getVisibilityStartTime(), "visibilityStartTime", collector);
                addColumnNames(seq2.getVisibilityEndTime(), "visibilityEndTime", collector);
            }
        }
        
        LocationSetTableXYSequence xy = source.getLocationSetTableXYSequence();
        if (xy != null)
        {
            addColumnNames(xy.getX(), "x", collector);
            addColumnNames(xy.getY(), "y", collector);
        }
        
        // z, area, relation and attribute columns exist only in this second sequence, so without
        // it the list ends here.
        LocationSetTableSequence2 t2 = source.getLocationSetTableSequence2();
        if (t2 == null)
            return Clasz.strings.newArrayFrom(collector);
        
        addColumnNames(t2.getZ(), "z", collector);
        addColumnNames(t2.getArea(), "area", collector);

        for (int i = 0, n = t2.getRelationCount(); i < n; i++)
            addColumnNames(t2.getRelation(i), collector);
        
        AttributeUtils.addColumnNames(t2.getAttributesSequence(), collector);
        return Clasz.strings.newArrayFrom(collector);
    }

    /**
     * Does the same collection for an attributes table: the id column, then, when the sequence is
     * present, the start and end times, relations and attributes.
     */
    public static String[] getColumnNames(AttributesTableComplexType table) throws ParseException
    {
        LinkedHashSet<String> collector = new LinkedHashSet<String>();
        addColumnNames(table.getId(), "locationId", collector);
        
        AttributesTableSequence seq = table.getAttributesTableSequence();
        if (seq == null)
            return Clasz.strings.newArrayFrom(collector);
        
        addColumnNames(seq.getStartDateTime(), "startDateTime", collector);
        addColumnNames(seq.getEndDateTime(), "endDateTime", collector);
        ObjectArrayUtils.forEach(seq.getRelation(), r -> addColumnNames(r, collector));
        AttributeUtils.addColumnNames(seq.getAttributesSequence(), collector);
        return Clasz.strings.newArrayFrom(collector);
    }

    /**
     * The tag name built from the relation id never equals toolTip or label, so every placeholder
     * in a relation counts as a real column.
     */
    private static void addColumnNames(LocationRelationComplexType r, Collection<String> collector)
    throws ParseException
    {
        addColumnNames(r.getRelatedLocationId(), "relation " + r.getId(), collector);
    }
    
    /**
     * Each text between a pair of % signs counts as a column name; the callback returns an empty
     * string, so only its effect on collector matters and the rewritten text is dropped.
     */
    private static void addColumnNames(String value, String tagName, final Collection<String> collector) throws ParseException
    {
        // virtual columns in tool tips and labels are not real table columns
        final List<String> virtualColumnKeywords = (tagName.equals("toolTip") || tagName.equals("label") ? 
        		LocationsResourceParser.VIRTUAL_COLUMN_KEYWORDS : null);
        
        TextUtils.replaceTags(value, '%', '%', tag -> {
        	// Matching against the keyword list is exact and case-sensitive, through
        	// List.contains.
        	if(virtualColumnKeywords!=null && virtualColumnKeywords.contains(tag)){
        		return "";
        	}else{
	            collector.add(tag);
	            return "";
        	}   
        });
    }
}

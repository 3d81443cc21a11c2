/*
 * Writes level-to-flow tables for a list of locations to one export table file, using the rating
 * curve valid at the task run's time0. Locations come from explicit ids or from a location set,
 * and each is renamed to its first external id from the export id map when one exists. A
 * table-based curve is copied row by row, and an equation-based curve is sampled from minLevel to
 * maxLevel in steps of the configured size.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.EquationConversionComplexType;
import nl.ixvodex.fews.castor.ExportTableActivityComplexType;
import nl.ixvodex.fews.castor.ExportTableActivityComplexTypeChoice;
import nl.ixvodex.fews.pi.PiTablesWriter;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedConverter;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedEquationConverter;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedTableConverter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

public class DeprecatedExportTablesActivity  extends ExportActivity {
    private final String exportFileName;
    private final String tableType;
    private final String[] locationIds;
    /**
     * The three sampling settings stay at 0 when no equation parameters are configured. The
     * sampling loop then writes no rows, because 0 is not less than 0.
     */
    private float minLevel = 0.0f;
    private float maxLevel = 0.0f;
    private float step = 0.0f;

    public DeprecatedExportTablesActivity( final ExportTableActivityComplexType table, final GeneralAdapter adapter ) throws Exception {
        super( table.getDescription(), adapter );
        this.exportFileName = table.getExportFile();
        this.locationIds = getLocationIds( table );
        this.tableType = table.getTableType().toString();
        final EquationConversionComplexType equationConversion = table.getParameters();

        if (equationConversion != null) {
            maxLevel = equationConversion.getMaximumLevel();
            minLevel = equationConversion.getMinimumLevel();
            step = equationConversion.getStepSize();
        }


    }

    /**
     * Resolves the locations once, at construction, so later changes to the location set do not
     * affect this activity.
     */
    private String[] getLocationIds( final ExportTableActivityComplexType table ) throws Exception {
        final ExportTableActivityComplexTypeChoice choice = table.getExportTableActivityComplexTypeChoice();
        final String[] locationIds = choice.getLocationId();
        // A non-empty location id list wins over the location set. The set is only consulted when
        // no ids are given.
        if ( locationIds != null && locationIds.length > 0 ) return locationIds;
        final String locationSetId = choice.getLocationSetId();
        assert locationSetId != null;
        final LocationSet locationSet = getGeneralAdapter().getRegionConfig().getLocationSets().get( locationSetId );
        if ( locationSet == null ) {
            // An unknown location set fails the construction of the activity.
            throw new GeneralAdapterException( "Can not find locationSet for id: " + locationSetId );
        } else {
            // Copies the ids in the set's order, which is also the order in which tables are
            // written.
            final String[] locationIds1 = new String[ locationSet.size() ];
            for ( int j = 0; j < locationSet.size(); j++ ) {
                locationIds1[ j ] = locationSet.get( j ).getId();
            }
            return locationIds1;
        }
    }

    public void run() throws Exception {
        final File file = getExportFile();
        // The parent directory must exist before the writer opens the file.
        getGeneralAdapter().ensureDirExists( file.getParentFile() );
        final String levelColumn = "level";
        final String flowColumn = "flow";

        final String[] columnNames = new String[]{levelColumn, flowColumn};

        final GeneralAdapter generalAdapter = getGeneralAdapter();
        // All rating curves are chosen for this single reference time.
        final long time = generalAdapter.getTaskRunDescriptor().getTime0();

        final IdMap exportIdMap = generalAdapter.getExportIdMap();


        // Try-with-resources closes the writer even when one location fails partway through.
        try ( final PiTablesWriter tablesWriter = new PiTablesWriter( file ) ) {
            for ( String locationId : this.locationIds ) {


                final DeprecatedRatingCurveTransformation deprecatedRatingCurveTransformation = generalAdapter.getRegionConfig().getDeprecatedRatingCurves().getUsingLocationId( locationId );
                

                InternalId in = new InternalId();
                ExternalIds inStr = new ExternalIds();

                // Only the location is set, so the export id map is asked for location ids without
                // a parameter.
                in.setParameter( null );
                in.setLocation( generalAdapter.getRegionConfig().getLocations().get( locationId ) );

                exportIdMap.toExternal( in, inStr );


                String locationIdEx = locationId;
                // Without an external mapping the internal id is used as the table name. With
                // several mappings only the first is used.
                if ( !inStr.isEmpty() ) {
                    locationIdEx = inStr.get( 0 ).getLocationId();
                }

                // Locations with no rating curve period covering time0 are skipped silently.
                final Period period = deprecatedRatingCurveTransformation.getValidPeriodForTime( time );
                if ( period == null ) {

                    continue;
                }
                final DeprecatedConverter converter = deprecatedRatingCurveTransformation.getConverter( period );

                if ( converter instanceof DeprecatedTableConverter ) {
                    DeprecatedTableConverter tableConverter = (DeprecatedTableConverter) converter;
                    tablesWriter.startTable( locationIdEx );
                    for ( int i = 0, rows = tableConverter.getRows(); i < rows; i++ ) {
                        // Column 0 of the table converter is written as level and column 1 as
                        // flow.
                        tablesWriter.writeRecord( columnNames, tableConverter.getValue( i, 0 ), tableConverter.getValue( i, 1 ) );
                    }
                    tablesWriter.endTable();
                }

                if ( converter instanceof DeprecatedEquationConverter ) {
                    tablesWriter.startTable( locationIdEx );
                    // The half-step tolerance absorbs float rounding so that maxLevel itself is
                    // included. Example: min 0, max 1 and step 0.25 give 0, 0.25, 0.5, 0.75 and
                    // 1.0, because the bound is 1.125.
                    for ( float i = minLevel; i < maxLevel + 0.5 * step; i += step ) {
                        tablesWriter.writeRecord( columnNames, i, (float) converter.convert( i ) );
                    }
                    tablesWriter.endTable();
                }


            }

        }
    }


    public File getExportFile() {
        // The name is resolved through the adapter each time, so run and toString use the same
        // resolution rule.
        return getGeneralAdapter().resolveExportFile( exportFileName );
    }

    public FileType getExportFileType() {
        return FileType.TABLE;
    }

    public boolean isRunEnsembleMemberLoopRequired() {

        // The member loop is needed only when the configured file name carries the ensemble member
        // index tag.
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag( exportFileName );
    }

    public String toString() {
        final List toString = new ArrayList( 4 );
        toString.add( "ExportTableActivity:" );
        toString.add( tableType );
        toString.add( getExportFile() );
        toString.add( super.toString() );
        return TextUtils.join( toString, ' ' );
    }

}

/*
 * Reads numbered input, output and region settings from a properties file. On a separate thread,
 * it hands each ZIP file found in every input directory to LegacyArchive, which digests it and
 * writes an updated archive for that region. main checks the argument count, main2 loads and logs
 * the properties and starts the worker thread, and run turns the settings into directory entries
 * through processProperties before looping over the archives. A failure on one archive is logged
 * and processing moves on to the next file, while a failure while reading the settings ends the
 * run.
 */
package nl.ixvodex.fews.util.archive;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MainMethodArgs;

import org.apache.log4j.Logger;

/**
 * Scan a filematching rule for archives and exctract requested region id's from it.
 */
public class LegacyArchiveUpdater implements Runnable {

	private static final Logger log = Logger.getLogger( LegacyArchiveUpdater.class );
	private static final String[] ARG_NAMES = new String[] { "PropertiesFile" };

	private Properties properties;

	/**
	 * Holds one numbered group of settings. The input directory must already exist. The output
	 * directory is created when it is missing and may be left out, in which case archives are
	 * processed with a null output file.
	 */
	private class LegacyArchiveDir{
		private File inputDir;
		private File outputDir;
		private String regionId;
		public LegacyArchiveDir( String inString, String outString, String regionString ) throws IOException{
			inputDir = new File( inString );
			if( !inputDir.isDirectory() ){
				throw new NoSuchFileException( "inputdir " + inString + " is a non-existing directory!" );
			}
			if( outString != null ){
				outputDir = new File( outString );
				if( !outputDir.exists() ){
					// mkdirs reports failure through its return value rather than by throwing, so
					// existence is checked again below.
					outputDir.mkdirs();
				}
				if( !outputDir.exists() ){
					throw new NoSuchFileException( "Could not create outputdir: " + outputDir.getAbsolutePath() );
				}
			}
			else{
				log.warn( "No output directory defined for input directory " + inputDir.getAbsolutePath() );
			}
			// The region id is stored in upper case, so abc becomes ABC.
			regionId = regionString.toUpperCase();
		}
		public File getInputDir(){
			return inputDir;
		}
		public File getOutputDir(){
			return outputDir;
		}
		public String getRegionId(){
			return regionId;
		}
	}

	public static void main( String args[] ) {
		if( args.length != 1 ){
			System.out.println( "Usage: LegacyArchiveUpdater <properties_file>" );
			System.exit( -1 );
		}
		try{
			MainMethodArgs margs = new MainMethodArgs( args, ARG_NAMES );

			// Exceptions from reading the properties land in the catch below. Errors inside the
			// worker thread do not, because main2 returns as soon as the thread is started.
			main2( margs );

		}
		catch( Exception e ){
			log.error( e.getMessage(), e );
			e.printStackTrace();
		}
	}
	
    public static void main2( MainMethodArgs args ) throws Exception {

    	File propsfile = args.getExistingFile( "PropertiesFile", null );
    	Properties props = new Properties();
        try ( InputStream inputStream = FileUtils.newInputStream( propsfile ) ) {
            props.load( inputStream );
        }
    	
    	if( log.isDebugEnabled() ){
    		log.debug( "Read properties from file: " + propsfile.getAbsolutePath() );
    	}
    	StringWriter swriter = new StringWriter();
    	PrintWriter pwriter = new PrintWriter( swriter );
    	// The listing is built before the debug check, so it is produced even when debug logging
    	// is off.
    	props.list( pwriter );
    	if( log.isDebugEnabled() ){
    		log.debug( "Contents of properties: \n " + swriter );
    	}
    	
    	LegacyArchiveUpdater updater = new LegacyArchiveUpdater( props );
		Thread t = new Thread( updater, "_legacy archive updater" );
		
		// Returns right after starting the thread, and run then does all the work on that thread.
		t.start();
    }

    /**
     * Class will read the information it needs when run() is called.
     * @param props
     */
	public LegacyArchiveUpdater( Properties props ){
		if( props == null ){
			throw new IllegalArgumentException( "Properties == null" );
		}
		properties = props;
	}

	@Override
	public void run() {

		// Filename filter, will get all ZIP files
		FilenameFilter filter = new FilenameFilter(){
			@Override
			public boolean accept( File dir, String name ){
				// Matches, ignoring case, any name that ends in zip. No dot is required, so both
				// a.ZIP and azip are accepted.
				if( name.matches( "(?i).*zip" ) ){
					return true;
				}
				return false;
			}
		};
		
		try{
			// Get output/input directories and be done with it.
			ArrayList<LegacyArchiveDir> arrdirs = processProperties();
			
			for( LegacyArchiveDir dir : arrdirs ){
				if( log.isInfoEnabled() ){
					log.info( "Start processing input directory " + dir.getInputDir().getCanonicalPath() );
				}
				File[] filearr = dir.getInputDir().listFiles( filter );
				// listFiles gives no guaranteed order, so archives within a directory are
				// processed in whatever order the file system returns.
				for( File ff : filearr ){
					try{
						if( log.isDebugEnabled() ){
							log.debug( "Processing archive " + ff.getCanonicalPath() );
						}
						String filename = ff.getName();
						File outputfile = null;
						if( dir.getOutputDir() != null ){
							outputfile = new File( dir.getOutputDir(), filename );
						}
						LegacyArchive arch = new LegacyArchive( ff, dir.getRegionId(), outputfile );
						if( log.isDebugEnabled() ){
							log.debug( "Processing " + ff.getName() + " for region " + dir.getRegionId() + " to result in " + ( outputfile != null ? outputfile.getCanonicalPath() : null ) );
						}
						
						// Do the work
						arch.digest();
						arch.writeUpdatedArchive();
					}
					catch( Exception efile ){
						log.error( "Processing of archive " + ff.getAbsolutePath() + " failed: " + ExceptionUtils.getMessage( efile ), efile );
					}
				}
				if( log.isInfoEnabled() ) {
					log.info( "End processing input directory " + dir.getInputDir().getCanonicalPath() );
				}
			}
		}
		catch( Exception e ){
			log.error( e.getMessage(), e );
			e.printStackTrace();
		}		
	}


	/**
	 * Groups properties by the integer after the last dot of each key. Given the keys inputdir.1,
	 * outputdir.1 and regionid.1, the number 1 is taken from the inputdir key, then all three
	 * values are collected and one LegacyArchiveDir is built. Directories come out in the
	 * iteration order of Properties, not in numeric order.
	 */
	private ArrayList<LegacyArchiveDir> processProperties() throws IOException{
		ArrayList<LegacyArchiveDir> result = new ArrayList<LegacyArchiveDir>();
		
		ArrayList<String> inlist = new ArrayList<String>();
		ArrayList<Integer> instrlist = new ArrayList<Integer>();

		Set<Map.Entry<Object, Object>> set = properties.entrySet();
		// Find keys starting with inputdir
		for( Map.Entry<Object, Object> entry : set ){
			String keystr = (String)entry.getKey();
			if( keystr.matches( "inputdir.*" ) ){
				inlist.add( keystr );
			}
		}

		// Collect the sequence numbers of the inputdirs
		for( String inDirStr : inlist ){
			String[] chops = inDirStr.split( "\\." );
			String number = chops[ chops.length - 1 ];
			instrlist.add( Integer.parseInt( number ) ) ;
		}
		// Collect the properties belonging to each sequence number
		for( Integer num : instrlist ){
			String inputdirStr = null;
			// A group without an outputdir key keeps null here, and LegacyArchiveDir accepts that
			// with a warning.
			String outputdirStr = null;
			String regionidStr = null;
			for( Map.Entry<Object, Object> entry : set ){
				String keysstr = (String)entry.getKey();
				String[] chops = keysstr.split( "\\." );
				// Every key in the file, not only the inputdir keys, must end in an integer after
				// its last dot. Otherwise parseInt throws and the whole run stops.
				Integer number = Integer.parseInt( chops[ chops.length - 1 ] );
				if( number.equals( num ) ){
					// found the matching property for this index value
					if( keysstr.matches( "inputdir.*" ) ){
						inputdirStr = (String)entry.getValue();
					}
					if( keysstr.matches( "outputdir.*" ) ){
						outputdirStr = (String)entry.getValue();
					}
					if( keysstr.matches( "regionid.*" ) ){
						regionidStr = (String)entry.getValue();
					}
				}
			}

			// Building the entry checks the input directory and creates the output directory, so
			// one missing input directory aborts the whole list before any archive is processed.
			LegacyArchiveDir dir = new LegacyArchiveDir( inputdirStr, outputdirStr, regionidStr );
			result.add( dir );
		}
		return result;
	}
}

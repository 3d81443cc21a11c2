package nl.ixvodex.fews.system.plugin.configupdatescript;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import nl.ixvodex.fews.castor.RatingCurveComplexType;
import nl.ixvodex.fews.castor.RatingCurveLocationComplexType;
import nl.ixvodex.fews.castor.RatingCurveTableComplexType;
import nl.ixvodex.fews.castor.RatingCurveTableRecordComplexType;
import nl.ixvodex.fews.castor.RatingCurvesComplexType;
import nl.ixvodex.fews.castor.ValidPeriodComplexType;
import nl.ixvodex.fews.castor.kisters.KISTERSRatingcurve;
import nl.ixvodex.fews.castor.kisters.KISTERSRatingcurveItem;
import nl.ixvodex.fews.castor.kisters.Parameter;
import nl.ixvodex.fews.castor.kisters.Period;
import nl.ixvodex.fews.castor.kisters.Periods;
import nl.ixvodex.fews.castor.kisters.Rc;
import nl.ixvodex.fews.castor.kisters.Station;
import nl.ixvodex.fews.castor.kisters.TablePoint;
import nl.ixvodex.fews.castor.kisters.ValiditiesItem;
import nl.ixvodex.fews.castor.kisters.Version;
import nl.ixvodex.fews.castor.kisters.types.PeriodType;
import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;
import nl.ixvodex.fews.util.WildcardFileFilter;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.util.LocalConfiguration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.handlers.DateFieldHandler;
import org.xml.sax.InputSource;

/**
 * Converts a KistersRatingCurves XML file to a FEWS rating curves XML file.
 * Only converts the active versions.
 * Supported input:
 * - one rc can contain multiple blocks defined by tag Valid, so you can have:
 *    <ValidityCount>2</ValidityCount>
 *     <Valid start="2001-01-01T00:00:00" end="2001-01-01T00:00:00"></Valid>
 *     <Valid start="2002-01-01T00:00:00" end="2002-01-01T00:00:00"></Valid>
 * - a parameter can contain Period tags, e.g.
 *          <RatingName>AMERSFOORT_Q.rc</RatingName>
 *          <InfoName>Version3_16-7-2012</InfoName>
 *          <Type>RATING</Type>
 *          <Start>07.12.2012 00:00:00 GMT +00:00</Start>
 *   The InfoName attribute is not used.
 *   Only periods with Type=RATING are used; they are matched to the rc by RatingName and the Start gives the start date.
 *   If Periods are defined for the parameter, these are used, otherwise the Valid tags of the rc are used.
 * - only parameters named Q or H are converted
 * - of every rc the table of the first active Version is used
 * - table points without a Y value are skipped
 * The start date is needed to be able to determine the valid-period.
 */
public class KistersRatingCurvesConverter {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Main method, converts a KISTERS file into a FEWS rating curves file.
	 * Both the input file(s) and the output file(s) can be specified by full path names or filenames with wildcards.
	 * Either the input is one file and the output one file or the input is multiple files and the output is a directory,
	 * to which multiple output files are written. In the latter case all input files are specified by a directory or
	 * a wildcards filename (i.e. '*' or '?'characters).
	 *
	 * @param 	args 	The first argument specifies the input file(s), the second argument specifies the output file(s).
	 * @throws 	IOException 	Throws a IOException if an error occurs while reading or writing files.
	 * @throws	IllegalArgumentException	Throws an IllegalArgumentException if some of the arguments are illegal.
	 */
	public static void main(final String[] args) throws IOException, IllegalArgumentException {
		// the arguments are input and output, so both should be supplied:
		if (args == null || args.length != 2 || args[0] == null || args[1] == null) {
			// Thrown before any file is read or written.
			throw new IllegalArgumentException("Wrong number of arguments supplied. Arguments should be: " +
					"<input> <output>. The input can be a file or a directory. If input is a directory, then " +
					"output should also be a directory and all files in the input directory will be converted " +
					"and stored in the output directory. If input is a file, then output can be a file or a " +
					"directory and the input file will be converted and stored in the output file or directory. " +
					"If input is a filename containing wildcards (* or ?), then the output should be a directory " +
					"and all matching files will be converted and stored in the output directory.");
		}
		File input = new File (args[0]);
		File output = new File (args[1]);
		File inputFile, outputFile;
        if (input.isDirectory()) {
			// determine all files in the directory that should be converted:
			File[] inputFiles = input.listFiles(new FileFilter() {
				@Override
				public boolean accept(final File file) {
					// Only files directly in the directory are converted; subdirectories are
					// skipped, not searched.
					return !file.isDirectory();
				}
			});
			// An empty input directory returns here, before the output directory is checked.
			if (inputFiles == null || inputFiles.length == 0){
				if (log.isDebugEnabled()) {
					log.debug("Input directory '" + input.getPath() + "' does not contain any files. Nothing to convert.");
				}
				return;
			}
			if (!output.isDirectory()){
				throw new IllegalArgumentException("Output '" + output.getPath() + "' is not a directory or does not exist. Input is "+
						"a directory, so output should be an existing directory.");
			}
			// convert all files in the directory into the output directory:
			for (File anInputFile : inputFiles) {
				// Each output file keeps the input file's name, so a same-named file in the output
				// directory is overwritten.
				outputFile = new File(output, anInputFile.getName());
				new KistersRatingCurvesConverter(anInputFile, outputFile);
			}
		}
        else if (input.exists()) {
			// one input file, output is a directory or file
            inputFile = input;
			// If output is not an existing directory, it is used as the file path itself, whether
			// or not it exists.
			if (output.isDirectory()){
                outputFile = new File(output, inputFile.getName());
			}
			else{
                outputFile = output;
			}
            new KistersRatingCurvesConverter(inputFile, outputFile);
		}
		else{
			// input is a filename description:
			File inputDirectory = input.getParent() != null ?  new File(input.getParent()) : null;
			File[] inputFiles = null;
			if (inputDirectory != null && inputDirectory.exists() && inputDirectory.isDirectory()){
				// The pattern is built from the whole input path and matched against each
				// candidate's full path, so the directory part must match as given; hidden files
				// and directories never match.
				WildcardFileFilter matcher = new WildcardFileFilter(input.getPath()){
					@Override
					public boolean accept(final File file) {
						if (file.isHidden()) {
							return false;
						}
						if (file.isDirectory()){
							return false;
						}
						return pattern.matches(file.getPath());
					}
				};
				inputFiles = FileUtils.searchDirectoryStructure(inputDirectory, matcher);
			}
			// Also reached when the input names a non-existing file without wildcards.
			if (inputFiles == null || inputFiles.length == 0) {
				if (log.isDebugEnabled()){
					log.debug("No matching input files found for input: " + input.getPath());
				}
				return;
			}
			// multiple input files, output should be a directory
			if (!output.isDirectory()){
				throw new IllegalArgumentException("Output '" + output.getPath() + "' is not a directory or does not exist. " +
						"Multiple input files, so output should be an existing directory.");
			}
			// convert all matching files into the output directory:
			for (File inputFile1 : inputFiles) {
				outputFile = new File(output, inputFile1.getName());
				new KistersRatingCurvesConverter(inputFile1, outputFile);
			}
		}
	}

	/**
	 * Converts a KISTERS file into a FEWS rating curves file.
	 *
	 * @param 	inputFile 	The input KISTERS file that should be converted.
	 * @param 	outputFile 	The output FEWS rating curves file in which the conversion should be stored.
	 * @throws 	IOException Throws a IOException if an error occurs while reading or writing a file.
	 * @throws 	IllegalArgumentException	Throws an IllegalArgumentException if some of the arguments are illegal.
	 */
	private KistersRatingCurvesConverter(final File inputFile, final File outputFile) throws IOException, IllegalArgumentException {

		if (log.isInfoEnabled()) {
			log.info("Converting KistersRatingCurves file " + inputFile.getPath() + " to FEWS rating curves file " + outputFile.getPath());
		}

		// this tells Castor how to interpret the XML date/times during marshalling:
		DateFieldHandler.setDefaultTimeZone(TimeZoneUtils.GMT);

		// set that castor xml output should be formatted:
		final Properties castorProperties = LocalConfiguration.getInstance().getProperties();
		String indentProperty = "org.exolab.castor.indent";
		// Set on the shared Castor configuration before any marshalling, so the written XML is
		// indented.
		castorProperties.setProperty(indentProperty, "true");

		// An exception from reading or writing propagates out of the constructor, so in the
		// multi-file loops of main one bad file stops the conversion of the files after it.
		RatingCurvesComplexType ratingCurves = convertComplexType(readKistersRatingCurveFile(inputFile));
		if (ratingCurves != null) {
			writeRatingCurvesFile(ratingCurves, outputFile);
		} else {
			log.warn("Cannot write output file: no valid active rating curves present in input file " + inputFile.getPath());
		}
	}

	/**
	 * Get a fewsComplexType based on a kistersComplexType.
	 *
	 * @param 	kistersRatingCurves The Kisters object.
	 * @return	The FEWS object based on the Kisters object (null if it contains no rating curves).
	 * @throws	IllegalArgumentException	Throws an IllegalArgumentException if some of the arguments are illegal.
	 */
	@SuppressWarnings("ObjectEquality")
	private static RatingCurvesComplexType convertComplexType(final KISTERSRatingcurve kistersRatingCurves) throws IllegalArgumentException {
		if (kistersRatingCurves == null) {
			throw new IllegalArgumentException("Argument kistersRatingCurvesComplexType is null.");
		}

		// iterate over the KistersRatingcurve to get a list of RatingCurveComplexTypes that need to be added to the
		// RatingCurves:
		RatingCurvesComplexType fewsRatingCurves = new RatingCurvesComplexType();

		KISTERSRatingcurveItem[] kistersRatingCurveItems = kistersRatingCurves.getKISTERSRatingcurveItem();
		for (KISTERSRatingcurveItem kistersRatingCurveItem : kistersRatingCurveItems) {
			Station[] stations = kistersRatingCurveItem.getStation();
			for (Station station : stations) {
				// The station number is used unchanged as the FEWS location id.
				String locationId = station.getNumber();
				Parameter[] parameters = station.getParameter();
				for (Parameter parameter : parameters) {
					String ratingCurveTypeString = parameter.getName();
					RatingCurveTypeEnumStringType ratingCurveType = getRatingCurveType(ratingCurveTypeString);
					// we ignore parameters with a different name than Q or H:
					if (ratingCurveType == null) {
						if (log.isInfoEnabled()) {
							log.info("Skipped parameter with name " + ratingCurveTypeString + " for station number " + locationId + ", because " + ratingCurveTypeString + " is not a valid rating curve type (should be Q or H).");
						}
						continue;
					}
					// When a parameter has any Periods, they override the Valid tags of all its
					// rcs; an rc whose name has no RATING period then gets an empty array and is
					// skipped below, even if it has Valid tags.
					HashMap<String, ArrayList<ValidPeriodComplexType>> periodsWithRatings = (parameter.getPeriods() != null && parameter.getPeriods().length > 0 ? getPeriods(parameter.getPeriods()) : null);
					Rc[] rcs = parameter.getRc();
					for (Rc rc : rcs) {
						// the name of the rc is used as ratingCurveId
						String ratingCurveId = rc.getName();
						// The same name serves as the rating curve id and as the key into
						// periodsWithRatings.
						String rcName = rc.getName();
						ValidPeriodComplexType[] validPeriods;
						if (periodsWithRatings != null) {
							// The lookup uses the exact, case-sensitive rc name against the
							// RatingName of the periods.
							ArrayList<ValidPeriodComplexType> validPeriodList = periodsWithRatings.get(rcName);
							validPeriods = (validPeriodList != null) ? validPeriodList.toArray(new ValidPeriodComplexType[validPeriodList.size()]) : new ValidPeriodComplexType[0];
						} else {
							validPeriods = getValidPeriods(rc);
						}
						// Both cases end here: no Valid tags when Periods are absent, or no
						// matching RATING period when they are present.
						if (validPeriods == null || validPeriods.length == 0) {
							if (log.isInfoEnabled()) {
								log.info("Skipped rc with name " + rcName + " for parameter " + ratingCurveTypeString + " and station number " + locationId + ", because 'Validities' tag contains no 'Valid' tags and there is also no Period tag configured for this rc");
							}
							continue;
						}
						Version activeVersion = getFirstActiveVersion(rc);
						if (activeVersion == null) {
							if (log.isInfoEnabled()) {
								log.info("Skipped rc with name " + rcName + " for parameter " + ratingCurveTypeString + " and station number " + locationId + ", because it contains no active Version.");
							}
							continue;
						}
						// skip versions without a table or without TablePoints:
						if (activeVersion.getTable() == null || activeVersion.getTable().getTablePointCount() <= 0) {
							continue;
						}
						RatingCurveTableComplexType ratingCurveTable = getLevelAndFlowValuesTable(ratingCurveType, activeVersion.getTable().getTablePoint(), rcName, ratingCurveTypeString, locationId);
						// The rc is dropped when none of its points had a Y value.
						if (ratingCurveTable != null)
							fewsRatingCurves.addRatingCurve(createRatingCurveComplexType(ratingCurveId, locationId, ratingCurveType, validPeriods, ratingCurveTable));
					}
				}
			}
		}
		// Null makes the constructor log a warning and write nothing, so an existing output file
		// is left as it is.
		if (fewsRatingCurves.getRatingCurveCount() < 1) {
			return null;
		}
		return fewsRatingCurves;
	}

	/**
	 * Get the ratingCurveTypeEnumStringType that belongs to the ratingCurveTypeString.
	 *
	 * @param 	ratingCurveTypeString 	The potential rating curve typeId (Q or H)
	 * @return	The RatingCurveTypeEnumStringType for Q or H (null for any other value).
	 */
	private static RatingCurveTypeEnumStringType getRatingCurveType(final String ratingCurveTypeString) {
		// The comparison ignores case, so q and h are accepted too; a null name gives null and the
		// parameter is skipped.
		if (ratingCurveTypeString != null && ratingCurveTypeString.equalsIgnoreCase("Q")) {
			return RatingCurveTypeEnumStringType.LEVELTOFLOW;
		} else if (ratingCurveTypeString != null && ratingCurveTypeString.equalsIgnoreCase("H")) {
			return RatingCurveTypeEnumStringType.FLOWTOLEVEL;
		}
		return null;
	}

	/**
	 * Get the validity periods of a Rc object, based on the Starttime of the Rc Validity blocks.
	 *
	 * @param 	rc 	The Kisters Rc object.
	 * @return	The validity periods for the rating curve.
	 */
	private static ValidPeriodComplexType[] getValidPeriods(final Rc rc) {
		ArrayList<ValidPeriodComplexType> validPeriods = new ArrayList<ValidPeriodComplexType>();
		if (rc.getValidities() != null) {
			for (ValiditiesItem validitiesItem : rc.getValidities().getValiditiesItem()) {
				if (validitiesItem.getValid() != null) {
					ValidPeriodComplexType validPeriod = new ValidPeriodComplexType();
					// Only the start is copied; the end attribute of Valid is ignored, as it is
					// for Period.
					validPeriod.setStartDate(validitiesItem.getValid().getStart());
					validPeriods.add(validPeriod);
				}
			}
		}
		return validPeriods.toArray(new ValidPeriodComplexType[validPeriods.size()]);
	}

	private static HashMap<String, ArrayList<ValidPeriodComplexType>> getPeriods(final Periods[] periodsArray) {
		// collects the start dates of the RATING periods per rating name
		HashMap<String, ArrayList<ValidPeriodComplexType>> periodsRatings = new HashMap<String, ArrayList<ValidPeriodComplexType>>(100);
		for (Periods value : periodsArray) {
			int group = value.getGroup();
			Period[] periods = value.getPeriod();
			int rowNr = 0;
			for (Period period : periods) {
				rowNr++;
				// rowNr counts every Period in the group, skipped ones included, so the logged row
				// number is the element's position in that group; for example the third Period
				// logs row nr. 3.
				if (period.getType() != PeriodType.RATING) {
					continue;
				}
				if (period.getRatingName() == null) {
					log.warn("Periods Group " + group + ", <Period> row nr. " + rowNr + "  Type=" + period.getType() + " does not have attribute RatingName !");
					continue;
				}
				// Periods with the same RatingName, also from different groups, are collected into
				// one list in document order, giving the rc several valid periods.
				ArrayList<ValidPeriodComplexType> rcPeriods = periodsRatings.get(period.getRatingName());
				if (rcPeriods == null) {
					rcPeriods = new ArrayList<ValidPeriodComplexType>(10);
					periodsRatings.put(period.getRatingName(), rcPeriods);
				}
				ValidPeriodComplexType validPeriod = new ValidPeriodComplexType();
				validPeriod.setStartDate(period.getStart());
				rcPeriods.add(validPeriod);
			}
		}
		return periodsRatings;
	}

	/**
	 * Get the first Version from a Kisters Rc object with Active=true
	 *
	 * @param 	rc 	The rating curve.
	 * @return	The first Version with Active=true (null if there is none).
	 */
    @SuppressWarnings("ObjectEquality")
    private static Version getFirstActiveVersion(final Rc rc) {
		for (Version version : rc.getVersion()) {
			// Versions are checked in document order; later active versions are never used.
			if (version.getActive() == true) {
				return version;
			}
		}
		return null;
	}

	/**
	 * Get the FEWS level and flow values table, based on the Kisters table points.
	 *
	 * @param 	ratingCurveType 	The type of the rating curve (FlowToLevel, LevelToFlow)
	 * @param 	tablePoints 		The array of kisters table points.
	 * @param 	rcName 				The Name of the kisters rating curve (only used for logging).
	 * @param 	ratingCurveTypeString The name of the Kisters parameter (only used for logging).
	 * @param 	locationId 			The Name of the kisters location (only used for logging).
	 * @return	The RatingCurveTableComplexType based on the tablePoints (null if the kisters table points contain no y-values).
	 * @throws	IllegalArgumentException	Throws an IllegalArgumentException if some of the arguments are illegal.
	 */
	private static RatingCurveTableComplexType getLevelAndFlowValuesTable(final RatingCurveTypeEnumStringType ratingCurveType, final TablePoint[] tablePoints, final String rcName, final String ratingCurveTypeString, final String locationId) throws IllegalArgumentException {
		RatingCurveTableComplexType fewsTable = new RatingCurveTableComplexType();
		for (TablePoint tablePoint : tablePoints) {
			// It is possible that there is no y value for the table point, for instance: <TablePoint x="5.56" number="24" />.
			// So it should be checked whether the y-value exists.
			if (!tablePoint.hasY()) {
				if (log.isInfoEnabled()) {
					log.info("Skipped tablePoint with X = " + tablePoint.getX() + " for rc with name " + rcName + " for parameter " + ratingCurveTypeString + " and station number " + locationId + ", because it contains no Y value.");
				}
				continue;
			}
			RatingCurveTableRecordComplexType fewsTableRecord = new RatingCurveTableRecordComplexType();
			// Any type code other than 0 or 1 throws, which aborts the conversion of the whole
			// file, not only this rc.
			switch (ratingCurveType.getType()) {
				case 0:
					// x is the level, y is the flow
					fewsTableRecord.setLevel((float) tablePoint.getX());
					fewsTableRecord.setFlow((float) tablePoint.getY());
					break;
				case 1:
					// x is the flow, y is the level
					fewsTableRecord.setFlow((float) tablePoint.getX());
					fewsTableRecord.setLevel((float) tablePoint.getY());
					break;
				default:
					throw new IllegalArgumentException("Unknown ratingCurveType.");
			}
			fewsTable.addRatingCurveTableRecord(fewsTableRecord);
		}
		// Null tells the caller to drop this rc.
		if (fewsTable.getRatingCurveTableRecordCount() == 0) {
			return null;
		}
		return fewsTable;
	}

	/**
	 * create a RatingCurve object.
	 *
	 * @param 	ratingCurveId 	The id of the rating curve.
	 * @param 	locationId 		The id of the location.
	 * @param 	ratingCurveType The type of the rating curve (Flow to level, level to flow)
	 * @param 	validPeriods The valid periods of the rating curve
	 * @param 	ratingCurveTable The level and flow values of the rating curve
	 * @return	A RatingCurveComplexType with all subelements filled.
	 */
	private static RatingCurveComplexType createRatingCurveComplexType(final String ratingCurveId, final String locationId, final RatingCurveTypeEnumStringType ratingCurveType, final ValidPeriodComplexType[] validPeriods, final RatingCurveTableComplexType ratingCurveTable) {
		RatingCurveComplexType ratingCurve = new RatingCurveComplexType();
		ratingCurve.setRatingCurveId(ratingCurveId);
		RatingCurveLocationComplexType location = new RatingCurveLocationComplexType();
		location.setLocationId(locationId);
		ratingCurve.setLocation(location);
		ratingCurve.setRatingCurveType(ratingCurveType);
		// always reversible, the ratingCurveType determines the direction
		ratingCurve.setReversible(true);
		ratingCurve.setValidPeriod(validPeriods);
		ratingCurve.setRatingCurveTable(ratingCurveTable);
		return ratingCurve;
	}

	/**
	 * Reads a kistersRatingCurves XML File and returns the root Castor object of type KISTERSRatingcurve.
	 *
	 * @param 	inputFile 	The input file that should be read.
	 * @return	The root object (KISTERSRatingcurve) of the file.
	 * @throws 	IOException 	IOException Throws a IOException if an error occurs while reading the input file.
	 * @throws	IllegalArgumentException	Throws an IllegalArgumentException if some of the arguments are illegal.
	 */
	private static KISTERSRatingcurve readKistersRatingCurveFile(final File inputFile) throws IOException {
		if (inputFile == null) {
			throw new IllegalArgumentException("Argument inputFile is null.");
		}
		if (!inputFile.exists()) {
			throw new IllegalArgumentException("Input file does not exist: " + inputFile.getPath());
		}
		// replace the 'INF' text in the file contents with '1e9' before unmarshalling
		String inputFileContents = FileUtils.readText(inputFile);
		// replaceAll takes a regular expression; the word boundaries limit the replacement to INF
		// standing as a whole word before Castor parses the numbers, so INF inside a longer word
		// is kept.
		inputFileContents = inputFileContents.replaceAll("\\bINF\\b", "1e9");

		InputSource inputSource = new InputSource(new StringReader(inputFileContents));
		// Gives the parser the file path for its error locations and for resolving relative
		// references.
		inputSource.setSystemId(inputFile.getPath());

		Unmarshaller unmarshaller = new Unmarshaller(KISTERSRatingcurve.class);
		Object root = null;
		try {
			root = unmarshaller.unmarshal(inputSource);
		} catch (MarshalException e) {
			throw new IOException(e.getMessage(), e);
		} catch (ValidationException e) {
			throw new IOException(e.getMessage(), e);
		}
		if (root == null) {
			throw new IOException("Could not unmarshal file: " + inputFile.getPath());
		}
		return (KISTERSRatingcurve) root;
	}

	/**
	 * Writes the root object of the outputFile to the XML outputFile (overwrites the possibly existing outputFile).
	 *
	 * @param 	ratingCurves 	The root object to be written to the output file.
	 * @param 	outputFile 	The outputFile to which the rating curves should be written.
	 * @throws 	IOException 	IOException Throws a IOException if an error occurs while writing the output file.
	 */
	private static void writeRatingCurvesFile(final RatingCurvesComplexType ratingCurves, final File outputFile) throws IOException {
		if (outputFile == null) {
			throw new IllegalArgumentException("Argument outputFile is null.");
		}
		if (outputFile.exists()) {
			log.warn("Output file '" + outputFile.getPath() + "' already exists. Existing file will be overwritten.");
		}

		// FileWriter writes in the platform default charset; it is closed in finally even when
		// marshalling fails, which can leave a partly written file.
		FileWriter outputFileWriter = new FileWriter(outputFile);
		try {
			Marshaller marshaller = new Marshaller(outputFileWriter);
			marshaller.setRootElement("ratingCurves");
			marshaller.setSchemaLocation("http://www.ixvodex.nl/fews http://fews.ixvodex.nl/schemas/version1.0/ratingCurves.xsd");
			try {
				marshaller.marshal(ratingCurves);
			} catch (MarshalException e) {
				throw new IOException(e.getMessage(), e);
			} catch (ValidationException e) {
				throw new IOException(e.getMessage(), e);
			}
		} finally {
			outputFileWriter.close();
		}
	}
}

/*
 * Command-line tool that converts rating-curve XML read as KISTERSRatingcurve into ratingCurves
 * XML. main turns its input argument into a set of files and builds one converter per file. Those
 * files are the plain files of a directory, a single existing file, or wildcard matches under the
 * input's parent. The constructor does the whole job: reading with INF values replaced, converting
 * and writing. The conversion walks items, stations, parameters and rcs, keeping H or Q
 * parameters, rcs with valid periods, the first active version and table points that have a Y
 * value, and it logs most of what it skips. When no curve survives, no output file is written.
 */
package nl.ixvodex.fews.system.plugin.configupdatescript;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.RatingCurveComplexType;
import nl.ixvodex.fews.castor.RatingCurveLocationComplexType;
import nl.ixvodex.fews.castor.RatingCurveTableComplexType;
import nl.ixvodex.fews.castor.RatingCurveTableRecordComplexType;
import nl.ixvodex.fews.castor.RatingCurvesComplexType;
import nl.ixvodex.fews.castor.ValidPeriodComplexType;
import nl.ixvodex.fews.castor.kisters.KISTERSRatingcurve;
import nl.ixvodex.fews.castor.kisters.KISTERSRatingcurveItem;
import nl.ixvodex.fews.castor.kisters.Parameter;
import nl.ixvodex.fews.castor.kisters.Rc;
import nl.ixvodex.fews.castor.kisters.Station;
import nl.ixvodex.fews.castor.kisters.TablePoint;
import nl.ixvodex.fews.castor.kisters.ValiditiesItem;
import nl.ixvodex.fews.castor.kisters.Version;
import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;
import nl.ixvodex.fews.util.WildcardFileFilter;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.util.LocalConfiguration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.handlers.DateFieldHandler;
import org.xml.sax.InputSource;

public class KistersRatingCurvesConverter
{
	private static final Logger log = Logger.getLogger(KistersRatingCurvesConverter.class);

	public static void main(String[] args) throws IOException, IllegalArgumentException
	{
		// Exactly two non-null arguments are required; anything else throws with the usage text.
		if (args == null || args.length != 2 || args[0] == null || args[1] == null)
		{
			throw new IllegalArgumentException("Wrong number of arguments supplied."
					+ " Arguments should be: <input> <output>."
					+ " The input can be a file or a directory."
					+ " If input is a directory, then output should also be a directory and all files in the input"
					+ " directory will be converted and stored in the output directory."
					+ " If input is a file, then output can be a file or a directory and the input file will be"
					+ " converted and stored in the output file or directory."
					+ " If input is a filename containing wildcards (* or ?), then the output should be a directory"
					+ " and all matching files will be converted and stored in the output directory.");
		}

		File input = new File(args[0]);
		File output = new File(args[1]);

		if (input.isDirectory())
		{
			// Only plain files directly in the directory are converted; subdirectories are neither
			// converted nor entered.
			File[] inputFiles = input.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return !pathname.isDirectory();
				}
			});

			// listFiles gives null when the directory cannot be read; both that case and an empty
			// directory end quietly, before the output is checked.
			if (inputFiles == null || inputFiles.length == 0)
			{
				if (log.isDebugEnabled())
					log.debug("Input directory '" + input.getPath() + "' does not contain any files. Nothing to convert.");
				return;
			}

			if (!output.isDirectory())
			{
				throw new IllegalArgumentException("Output '" + output.getPath() + "' is not a directory or does not exist."
						+ " Input is a directory, so output should be an existing directory.");
			}
			
			for (File inputFile : inputFiles)
			{
				File outputFile = new File(output, inputFile.getName());
				// The constructor performs the conversion and the object is then discarded; an
				// exception on one file aborts all files after it.
				new KistersRatingCurvesConverter(inputFile, outputFile);
			}
		}
		else if (input.exists())
		{
			File inputFile = input;
			File outputFile;

			// A directory output receives a file with the input's name; any other output path is
			// used as the file itself, whether or not it exists.
			if (output.isDirectory())
				outputFile = new File(output, inputFile.getName());
			else
				outputFile = output;

            new KistersRatingCurvesConverter(inputFile, outputFile);
		}
		else
		{
			File startDirectory = input.getParent() != null ? new File(input.getParent()) : null;
			File[] inputFiles = null;
			if (startDirectory != null && startDirectory.exists() && startDirectory.isDirectory())
				inputFiles = FileUtils.searchDirectoryStructure(startDirectory
						, new WildcardFileFilter(input.getPath()));
			
			if (inputFiles == null || inputFiles.length == 0)
			{
				if (log.isDebugEnabled())
					log.debug("No matching input files found for input: " + input.getPath());
				return;
			}
			
			// The output is checked only after at least one match was found.
			if (!output.isDirectory())
			{
				throw new IllegalArgumentException("Output '" + output.getPath() + "' is not a directory or does not exist."
						+ " Multiple input files, so output should be an existing directory.");
			}

			for (File inputFile : inputFiles)
			{
				File outputFile = new File(output, inputFile.getName());
				new KistersRatingCurvesConverter(inputFile, outputFile);
			}
		}
	}

	private KistersRatingCurvesConverter(File inputFile, File outputFile) throws IOException, IllegalArgumentException
	{
		log.info("Converting KistersRatingCurves file " + inputFile.getPath() + " to FEWS rating curves file " + outputFile.getPath());

		// Both are process-wide Castor settings applied before each file: dates are handled in
		// GMT, and marshalled XML is indented.
		DateFieldHandler.setDefaultTimeZone(DateUtils.GMT);
		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.indent", "true");

		KISTERSRatingcurve kistersRatingCurvesComplexType = readKistersRatingCurveFile(inputFile);
		RatingCurvesComplexType ratingCurvesComplexType = convertComplexType(kistersRatingCurvesComplexType);
		// A null result means no curve survived the filtering, which is reported as a warning
		// instead of writing an empty file.
		if (ratingCurvesComplexType != null)
			writeRatingCurvesFile(ratingCurvesComplexType, outputFile);

		else
			log.warn("Cannot write output file: no valid active rating curves present in input file " + inputFile.getPath());
	}

	private RatingCurvesComplexType convertComplexType(KISTERSRatingcurve kistersRatingCurvesComplexType) throws IllegalArgumentException
	{
		if (kistersRatingCurvesComplexType == null)
			throw new IllegalArgumentException("Argument kistersRatingCurvesComplexType is null.");

		RatingCurvesComplexType ratingCurvesComplexType = new RatingCurvesComplexType();
		for (KISTERSRatingcurveItem ratingCurveItem : kistersRatingCurvesComplexType.getKISTERSRatingcurveItem())
		{
			for (Station station : ratingCurveItem.getStation())
			{
				String locationId = station.getNumber();
				for (Parameter parameter : station.getParameter())
				{
					String parameterName = parameter.getName();
					// Parameter Q gives a level-to-flow curve and H a flow-to-level curve,
					// case-insensitively; any other name skips the whole parameter.
					RatingCurveTypeEnumStringType ratingCurveType = getRatingCurveType(parameterName);
					if (ratingCurveType == null) {
						log.info("Skipped parameter with name " + parameterName + " for station number " + locationId
								+ ", because " + parameterName + " is not a valid rating curve type (should be Q or H).");
						continue;
					}

					for (Rc rc : parameter.getRc())
					{
						String rcName = rc.getName();
						// The rc name is used unchanged as the rating curve id.
						String ratingCurveId = rcName;
						ValidPeriodComplexType[] validPeriods = getValidPeriods(rc);
						// getValidPeriods never returns null, so in practice this skips rcs whose
						// Validities are missing or hold no Valid element.
						if (validPeriods == null || validPeriods.length == 0)
						{
							log.info("Skipped rc with name " + rcName + " for parameter " + parameterName + " and station number " + locationId
									+ ", because 'Validities' tag contains no 'Valid' tags.");
							continue;
						}

						Version activeVersion = getFirstActiveVersion(rc);
						if (activeVersion == null) {
							log.info("Skipped rc with name " + rcName + " for parameter " + parameterName + " and station number " + locationId
									+ ", because it contains no active Version.");
							continue;
						}

						// A version without table points is skipped without a log message.
						if (activeVersion.getTable() == null || activeVersion.getTable().getTablePointCount() <= 0)
							continue;
						
						// Null here means every table point lacked a Y value.
						RatingCurveTableComplexType table = getLevelAndFlowValuesTable(ratingCurveType, activeVersion.getTable().getTablePoint(), rcName, parameterName, locationId);
						if (table == null)
							continue;

						RatingCurveComplexType ratingCurveComplexType = createRatingCurveComplexType(ratingCurveId, locationId, ratingCurveType, validPeriods, table);
						ratingCurvesComplexType.addRatingCurve(ratingCurveComplexType);
					}
				}
			}
		}
		if (ratingCurvesComplexType.getRatingCurveCount() < 1)
			return null;

		return ratingCurvesComplexType;
	}

	private RatingCurveTypeEnumStringType getRatingCurveType(String value)
	{
		if (value != null && value.equalsIgnoreCase("Q"))
			return RatingCurveTypeEnumStringType.LEVELTOFLOW;
		else if (value != null && value.equalsIgnoreCase("H"))
			return RatingCurveTypeEnumStringType.FLOWTOLEVEL;
		else
			return null;
	}

	/**
	 * Collects one period per Valid element in document order, copying only its start date, so no
	 * end date is set. Missing Validities yield an empty array.
	 */
	private ValidPeriodComplexType[] getValidPeriods(Rc rc)
	{
		ArrayList<ValidPeriodComplexType> validPeriodList = new ArrayList<ValidPeriodComplexType>();
		if (rc.getValidities() != null)
		{
            for (ValiditiesItem item : rc.getValidities().getValiditiesItem()) {
                if (item.getValid() != null)
				{
					ValidPeriodComplexType validPeriod = new ValidPeriodComplexType();
					validPeriod.setStartDate(item.getValid().getStart());
					validPeriodList.add(validPeriod);
				}
			}	
		}
		return validPeriodList.toArray(new ValidPeriodComplexType[validPeriodList.size()]);
	}

	/**
	 * Returns the first version flagged active in document order; later active versions are
	 * ignored.
	 */
	private Version getFirstActiveVersion(Rc rc)
	{
		for (Version version : rc.getVersion() ) 
		{
			if (version.getActive())
				return version;
		}
		return null; //no active version
	}

	private RatingCurveTableComplexType getLevelAndFlowValuesTable(RatingCurveTypeEnumStringType ratingCurveType,
		TablePoint[] tablePoints, String rcName, String parameterName, String locationId) throws IllegalArgumentException
	{
		RatingCurveTableComplexType table = new RatingCurveTableComplexType();
		for (TablePoint tablePoint : tablePoints)
		{
			// Points without a Y value are dropped one by one, and the rest of the table is kept.
			if (!tablePoint.hasY())
			{
				log.info("Skipped tablePoint with X = " + tablePoint.getX() + " for rc with name " + rcName + " for parameter " + parameterName
						+ " and station number " + locationId + ", because it contains no Y value.");
				continue;
			}
			
			RatingCurveTableRecordComplexType record = new RatingCurveTableRecordComplexType();
			// Type code 0 takes X as level and Y as flow, code 1 the reverse, and any other code
			// throws. Values are cast to float, which keeps the 1e9 from the INF replacement
			// exact, because 1e9 is 2^9 times 5^9 and 5^9 fits in a float's 24-bit significand.
			switch (ratingCurveType.getType())
			{
				case 0:
					record.setLevel((float)tablePoint.getX());
					record.setFlow((float)tablePoint.getY());
					break;

				case 1:
					record.setFlow((float)tablePoint.getX());
					record.setLevel((float)tablePoint.getY());
					break;

				default:
					throw new IllegalArgumentException("Unknown ratingCurveType.");
			}
			table.addRatingCurveTableRecord(record);
		}

		if (table.getRatingCurveTableRecordCount() == 0)
			return null;

		return table;
	}

	private RatingCurveComplexType createRatingCurveComplexType(
		String ratingCurveId, String locationId, RatingCurveTypeEnumStringType ratingCurveType, ValidPeriodComplexType[] validPeriods,
		RatingCurveTableComplexType table)
	{
		RatingCurveComplexType ratingCurveComplexType = new RatingCurveComplexType();
		ratingCurveComplexType.setRatingCurveId(ratingCurveId);
		RatingCurveLocationComplexType location = new RatingCurveLocationComplexType();
		location.setLocationId(locationId);
		ratingCurveComplexType.setLocation(location);
		ratingCurveComplexType.setRatingCurveType(ratingCurveType);
		// Every written curve is marked reversible, whatever its type.
		ratingCurveComplexType.setReversible(true);
		ratingCurveComplexType.setValidPeriod(validPeriods);
		
		ratingCurveComplexType.setRatingCurveTable(table);
		
		return ratingCurveComplexType;
	}

	/**
	 * Reads the whole file as text so INF values can be rewritten before Castor parses the
	 * numbers. A null or missing file throws IllegalArgumentException rather than IOException.
	 */
	private static KISTERSRatingcurve readKistersRatingCurveFile(File inputFile) throws IOException
	{
		if (inputFile == null)
			throw new IllegalArgumentException("Argument inputFile is null.");

		if (!inputFile.exists())
			throw new IllegalArgumentException("Input file does not exist: " + inputFile.getPath());

		//Replace values like "INF" by 1e9 before unmarshalling
		String xmlText = FileUtils.readText(inputFile);
		// Only attribute values and element texts that consist of the text are replaced, including
		// signed values, e.g. "-INF" becomes "-1e9".
		xmlText = xmlText.replaceAll("([\"'>]\\s*[+-]?)INF(?=\\s*[<\"'])", "$11e9");
		// In the replacement "$11e9", Java reads group 1 and then the literal 1e9, because a group
		// reference only grows while that group exists. So value="+INF" becomes value="+1e9",
		// while text such as >INFLOW< is left alone, since INF must be followed by optional spaces
		// and a quote or '<'. The system id lets parser messages name the file.
		InputSource inputSource = new InputSource(new StringReader(xmlText));
		inputSource.setSystemId(inputFile.getPath());

		Unmarshaller unmarshaller = new Unmarshaller(KISTERSRatingcurve.class);
		Object object = null;
		try
		{
			object = unmarshaller.unmarshal(inputSource);
		}
		catch (MarshalException e)
		{
			// Castor failures are rethrown as IOException with the original as cause, so callers
			// deal with one exception type.
			throw new IOException(e.getMessage(), e);
		}
		catch (ValidationException e)
		{
			throw new IOException(e.getMessage(), e);
		}
		if (object == null)
			throw new IOException("Could not unmarshal file: " + inputFile.getPath());

		return (KISTERSRatingcurve)object;
	}

	private static void writeRatingCurvesFile(RatingCurvesComplexType ratingCurvesComplexType, File outputFile) throws IOException
	{
		if (outputFile == null)
			throw new IllegalArgumentException("Argument outputFile is null.");
		// An existing output file only triggers a warning and is then overwritten.
		if (outputFile.exists())
			log.warn("Output file '" + outputFile.getPath() + "' already exists. Existing file will be overwritten.");

		FileWriter writer = new FileWriter(outputFile);
		// The marshaller writes ratingCurves as the root element, together with the ratingCurves
		// schema location.
		Marshaller marshaller = new Marshaller(writer);
		marshaller.setRootElement("ratingCurves");
		marshaller.setSchemaLocation("http://www.hydro.example/fews http://schemas.hydro.example/schemas/version1.0/ratingCurves.xsd");
		try
		{
			marshaller.marshal(ratingCurvesComplexType);
		}
		catch (MarshalException e)
		{
			throw new IOException(e.getMessage(), e);
		}
		catch (ValidationException e)
		{
			throw new IOException(e.getMessage(), e);
		}
		finally
		{
			// The writer is closed whether or not marshalling succeeded.
			writer.close();
		}
	}
}

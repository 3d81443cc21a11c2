/*
 * Groups rating curve entries by the export folder of their area, then writes one metaData.xml per
 * folder with Castor. For each folder, the entries already in the file on disk are merged in
 * behind the new ones before the file is overwritten. Files are read and written as UTF-8. Castor
 * marshal and validation errors are rethrown as IOException naming the file.
 */
package nl.ixvodex.archive.util.metadata.ratingcurve;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.runinfo.ArchiveSchemaLocations;
import nl.ixvodex.fews.castor.archive.RatingCurvesComplexType;
import nl.ixvodex.fews.castor.archive.RatingCurvesMetaDataComplexType;
import nl.ixvodex.util.TextUtils;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Writes the metaData.xml (ratingCurvesMetaData.xsd) of the rating curves folders of an archive.
 */
public final class RatingCurvesMetaDataWriter
{
	private RatingCurvesMetaDataWriter()
	{
	}

	/**
	 * Groups the files by area and writes one metaData.xml per area's rating curves folder, merged
	 * with the file already there: an entry on disk is kept unless a new one has the same relative
	 * file path.
	 */
	public static void organiseAndWriteContent(File archiveFolder, RatingCurvesMetaData metaData) throws IOException
	{
		// A LinkedHashMap writes folders in the order their areas first appear. Several
		// RatingCurves of one area add to one shared complex type.
		Map<File, RatingCurvesMetaDataComplexType> folders = new LinkedHashMap<>();
		for (RatingCurves ratingCurves : metaData.getRatingCurves())
		{
			File folder = ArchiveUtil.getRatingCurvesExportFolder(archiveFolder, ratingCurves.getAreaId());
			folders.computeIfAbsent(folder, f -> new RatingCurvesMetaDataComplexType()).addRatingCurves(ratingCurves.createRatingCurvesComplexType());
		}

		for (Map.Entry<File, RatingCurvesMetaDataComplexType> entry : folders.entrySet())
		{
			File file = new File(entry.getKey(), "metaData.xml");
			RatingCurvesMetaDataComplexType complexType = entry.getValue();
			if (file.exists())
			{
				// The whole existing file is unmarshalled here, before the writer below opens and
				// truncates the same path.
				RatingCurvesMetaDataComplexType onDisk = ArchiveCastorUtils.unmarshal(Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8),
						file.getPath(), RatingCurvesMetaDataComplexType.class);
				for (int i = 0; i < onDisk.getRatingCurvesCount(); i++)
				{
					// The check runs against complexType as it grows, so an on-disk entry whose
					// path equals an on-disk entry appended earlier is dropped too. For example,
					// new [a] and disk [a, b, b] give [a, b].
					if (!contains(complexType, onDisk.getRatingCurves(i).getRelativeFilePath()))
						complexType.addRatingCurves(onDisk.getRatingCurves(i));
				}
			}
			// newBufferedWriter creates the file or truncates it, which is why merging must finish
			// first.
			try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
			{
				Marshaller marshaller = new Marshaller(out);
				// With validation off, the object is written without being checked against the
				// schema.
				marshaller.setValidation(false);
				marshaller.setRootElement("ratingCurvesMetaData");
				marshaller.setSchemaLocation(ArchiveSchemaLocations.get("ratingCurvesMetaData.xsd"));
				marshaller.marshal(complexType);
			}
			catch (MarshalException | ValidationException e)
			{
				throw new IOException("Can not write " + file + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * A linear scan that returns at the first entry with an equal path, so the merge costs
	 * new-entries × disk-entries comparisons.
	 */
	private static boolean contains(RatingCurvesMetaDataComplexType complexType, String relativeFilePath)
	{
		for (RatingCurvesComplexType ratingCurves : complexType.getRatingCurves())
		{
			if (TextUtils.equals(ratingCurves.getRelativeFilePath(), relativeFilePath))
				return true;
		}
		return false;
	}
}

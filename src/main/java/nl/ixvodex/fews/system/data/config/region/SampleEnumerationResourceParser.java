/*
 * Reads sample metadata enumerations from the rows of a dBase table and groups them by enumeration
 * id. parse stores the reader first and then creates the column readers, because
 * createTextFunction passes that stored reader to each DbaseTextFunction. Each row adds one
 * code/label/description value under its id. Each id's value map then becomes one ENUMERATION
 * SampleMetadataValueType, and the ids keep their first-seen order.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.SampleEnumerationsResourceSequence;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class SampleEnumerationResourceParser {
	private static final Logger log = LogManager.getLogger();

	private final ConfigFile sampleMetadataSchemaFile;
	private final ConfigFile csvFile;
	private final SampleEnumerationsResourceSequence sequence;

	/**
	 * Null until parse runs; the text functions created afterwards read from it.
	 */
	@Nullable private DBaseFileReader dBaseFileReader = null;
	@Nullable private DbaseTextFunction idDbfFunction = null;
	/**
	 * NONE by default and replaced by initDbfFunctions; a column not configured in the sequence
	 * stays NONE.
	 */
	private DbaseTextFunction codeDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction labelDbfFunction = DbaseTextFunction.NONE;
	private DbaseTextFunction descriptionDbfFunction = DbaseTextFunction.NONE;

	SampleEnumerationResourceParser(ConfigFile sampleMetadataSchemaFile, ConfigFile csvFile, SampleEnumerationsResourceSequence sequence) {
		this.sampleMetadataSchemaFile = sampleMetadataSchemaFile;
		this.csvFile = csvFile;
		this.sequence = sequence;
	}

	/**
	 * Requires a non-null reader, and each call replaces the reader and the column functions from
	 * any earlier call. The outer map is sized to the row count because there are at most that
	 * many distinct ids. Rows are consumed by next() until the reader is exhausted.
	 */
	public Map<String, SampleMetadataValueType> parse(DBaseFileReader dBaseFileReader) throws Exception {
		Arguments.require.notNull(dBaseFileReader);
		this.dBaseFileReader = dBaseFileReader;

		final LinkedHashMap<String, Map<String, SampleMetadataEnumerationValue>> enumerationsById =
				new LinkedHashMap<>(dBaseFileReader.getRows());

		initDbfFunctions();
		while (dBaseFileReader.next()) {
			readEnumerationValue(enumerationsById);
		}
		final LinkedHashMap<String, SampleMetadataValueType> result = new LinkedHashMap<>();
		for (Map.Entry<String, Map<String, SampleMetadataEnumerationValue>> entry : enumerationsById.entrySet()) {
			final Map<String, SampleMetadataEnumerationValue> valueMap = entry.getValue();
			final String id = entry.getKey();
			// Each id is a key only once in enumerationsById, so adding it to result cannot meet a
			// duplicate.
			CollectionUtils.extend(result, id,
					new SampleMetadataValueType(id, SampleMetadataValueType.ValueType.ENUMERATION, valueMap, csvFile));
		}
		return result;
	}

	/**
	 * Reads the current row, with the id interned because the same id repeats across many rows.
	 * Rows whose id reads as null are skipped. A missing label falls back to the code. A repeated
	 * code under the same id is logged together with the schema file and the reader, and parsing
	 * goes on with the next row.
	 */
	private void readEnumerationValue(LinkedHashMap<String, Map<String, SampleMetadataEnumerationValue>> enumerationsById) throws IOException {
		final String id = TextUtils.intern(idDbfFunction.readText());
		if (id == null) return; // Content should be skipped

		final String code = codeDbfFunction.readText();
		final String label = TextUtils.defaultIfNull(labelDbfFunction.readText(), code);
		final String description = descriptionDbfFunction.readText();

		Map<String, SampleMetadataEnumerationValue> enumerations = enumerationsById.get(id);
		if (enumerations == null) {
			enumerations = new LinkedHashMap<>();
			CollectionUtils.extend(enumerationsById, id, enumerations);
		}

		try {
			CollectionUtils.extend(enumerations, code, new SampleMetadataEnumerationValue(code, label, description));
		} catch (DuplicateException e) {
			log.error("Config.Error: Duplicate enumeration value code %s for %s%n%s%n%s",
					code, id, sampleMetadataSchemaFile, dBaseFileReader);
		}
	}

	private void initDbfFunctions() {
		idDbfFunction = createTextFunction(sequence.getId(), "id");
		codeDbfFunction = createTextFunction(sequence.getCode(), "code");
		labelDbfFunction = createTextFunction(sequence.getLabel(), "label");
		descriptionDbfFunction = createTextFunction(sequence.getDescription(), "description");
	}

	/**
	 * Returns NONE for a column not configured in the sequence; the name is only used to build a
	 * lazily formatted context description.
	 */
	private DbaseTextFunction createTextFunction(@Nullable String column, String name) {
		if (column == null)
			return DbaseTextFunction.NONE;
		else {
			//noinspection unchecked
			return new DbaseTextFunction(column, dBaseFileReader, Clasz.strings.emptyList(), sampleMetadataSchemaFile,
					TextUtils.lazyFormat("%s defined in enumeration", name));
		}
	}

}

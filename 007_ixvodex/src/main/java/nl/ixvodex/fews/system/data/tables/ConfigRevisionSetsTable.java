/*
 * Reads and writes configuration revision sets, stored as gzipped XML blobs in the
 * ConfigRevisionSets table. Two single-entry caches are kept. Latest-revision metadata is reused
 * until the table's modification time changes. The unpacked contents of one revision are reused
 * until a different revision id is requested. Contents are unpacked into a map from (table,
 * version) keys to sorted sets of entry names, which getChangedConfigFileNames compares between
 * two revisions; writing builds the same structure from lists, marshals it to gzipped chunks and
 * inserts them.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.BufferedOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetMetaDataComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexTypeItem;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

public class ConfigRevisionSetsTable
{
	private final ExtendedDataSource dataSource;

	/**
	 * Cached result of getLatestRevisionInfo; value0 holds the table modification time at which
	 * the other three values were read, so a stale entry is detected by comparing that time.
	 */
	private QuadBox<Long, String, String, String> lastRevisionId = null;
	/**
	 * Cached result of getRevision for a single revision id; object0 is the id and object1 the
	 * unpacked map, handed to every caller as the same instance.
	 */
	private Box<String, Map<CompoundKey<String, String>, TreeSet<String>>> lastRevision = null;

	@SuppressWarnings("WeakerAccess")
	public ConfigRevisionSetsTable(final ExtendedDataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	public String getLatestRevisionId() throws Exception
	{
		return getLatestRevisionInfo().getValue1();
	}

	public String getLatestRevisionUser() throws Exception
	{
		return getLatestRevisionInfo().getValue2();
	}

	public String getLatestRevisionComment() throws Exception
	{
		return getLatestRevisionInfo().getValue3();
	}

	public QuadBox<Long, String, String, String> getLatestRevisionInfo() throws Exception
	{
		// reuse the cached info as long as the table has not been modified
		final long modefiTime = dataSource.getLocal().getTableModificationTime("ConfigRevisionSets");
		// The field is read once into a local, so the check and the return use the same object
		// even if another call replaces the field meanwhile.
		final QuadBox<Long, String, String, String> lastRevisionId = this.lastRevisionId;
		if (lastRevisionId != null && lastRevisionId.getValue0() == modefiTime) return lastRevisionId;

		// Several rows can share the maximum creationTime; the sort and last() below pick the row
		// that sorts last by revisionId among them.
		final MemoryResultSet latestRevisionResultSet = dataSource.getLocal().parse( //
			"SELECT revisionId, creationUserId, commentText FROM ConfigRevisionSets " + //
				"WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)", //
			(ExtendedResultSet rs) -> new MemoryResultSet(rs));

		latestRevisionResultSet.sort("revisionId");
		latestRevisionResultSet.last();
		// An empty table still yields a cached entry with null id, user and comment, so the query
		// is not repeated until the table changes.
		QuadBox<Long, String, String, String> revisionInfo = latestRevisionResultSet.isEmpty() ? //
			new QuadBox<>(modefiTime, null, null, null) : //
			new QuadBox<>( //
				modefiTime, //
				latestRevisionResultSet.getString("revisionId"), //
				latestRevisionResultSet.getString("creationUserId"), //
				latestRevisionResultSet.getString("commentText") //
			);
		this.lastRevisionId = revisionInfo;
		return revisionInfo;
	}

	public Map<CompoundKey<String, String>, TreeSet<String>> getRevision(final String revisionId) throws Exception
	{
		// A null id gives an immutable empty map without touching the database or the cache.
		if (revisionId == null) return Collections.emptyMap();

		final Box<String, Map<CompoundKey<String, String>, TreeSet<String>>> lastRevision = this.lastRevision;
		if (lastRevision != null && lastRevision.getObject0().equals(revisionId)) return lastRevision.getObject1();

		// retrieve revision data
		final ConfigRevisionSetComplexType revisionSet = //
			dataSource.getLocal()
				.parseBlob(
					"SELECT dataSet FROM ConfigRevisionSets WHERE revisionId = ?",
					(Consumer<ExtendedPreparedStatement>)ps -> ps.setString("revisionId", revisionId),
					is -> {
						// A null stream is turned into a null result, which makes this method
						// return an empty map that is not cached.
						if (is == null) return null;
						// The blob is decoded as gzip-compressed UTF-8 XML and unmarshalled
						// without schema validation; try-with-resources closes the reader.
						try (final InputStreamReader xmlIs = new InputStreamReader(
							new UnsyncBufferedInputStream(new SafeGZipInputStream(is)),
							StandardCharsets.UTF_8)) {
							return CastorUtils.unmarshallSkipValidation(
								xmlIs,
								"ConfigRevisionSets.xml",
								ConfigRevisionSetComplexType.class);
						}
					});
		// unpack entries to sets
		if (revisionSet == null) return Collections.emptyMap();

		final Map<CompoundKey<String, String>, TreeSet<String>> map = new HashMap<>();
		for (int t = 0, tc = revisionSet.getTableVersionCount(); t < tc; t++) {
			final ConfigRevisionSetTableVersionComplexType tableElement = revisionSet.getTableVersion(t);
			final String table = tableElement.getTable();
			final String version = tableElement.getVersion();

			// Table-version elements with the same table and version merge into one set; the
			// TreeSet keeps names sorted and drops duplicates.
			final TreeSet<String> entries = map.computeIfAbsent(new CompoundKey<>(table, version), key -> new TreeSet<>());

			for (int i = 0, ec = tableElement.getConfigRevisionSetTableVersionComplexTypeItemCount(); i < ec; i++) {
				final ConfigRevisionSetTableVersionComplexTypeItem item = tableElement
					.getConfigRevisionSetTableVersionComplexTypeItem(i);

				entries.add(item.getEntry());
			}
		}
		this.lastRevision = new Box<>(revisionId, map);
		return map;
	}

	/**
	 * For one table, collects names from three sources: every name under a key found only in from
	 * or only in to, plus, for keys in both, the names in to that are missing from from. Names
	 * dropped from a shared key are not included. Example for table A: from {(A,1):[x,y]} and to
	 * {(A,1):[y,z],(A,2):[w]}. The second pass adds w and the third adds z, giving {w,z}.
	 */
	public static Set<String> getChangedConfigFileNames(
		final String table,
		final Map<CompoundKey<String, String>, TreeSet<String>> from,
		final Map<CompoundKey<String, String>, TreeSet<String>> to)
	{
		final Set<String> result = new HashSet<>();

		from.forEach((key, fromSet) -> {
			// Keys of other tables are skipped in all three passes.
			if (!TextUtils.equals(key.getKey0(), table)) return;

			if (!to.containsKey(key)) result.addAll(fromSet);
		});
		to.forEach((key, toSet) -> {
			if (!TextUtils.equals(key.getKey0(), table)) return;

			if (!from.containsKey(key)) result.addAll(toSet);
		});

		from.forEach((key, fromSet) -> {
			if (!TextUtils.equals(key.getKey0(), table)) return;

			final TreeSet<String> toSet = to.get(key);
			if (toSet == null) return;

			CollectionUtils.forEachWhere(
				toSet,
				configFileName -> !fromSet.contains(configFileName),
				result::add);
		});

		return result;
	}

	void addRevision(final Map<CompoundKey<String, String>, List<String>> map) throws Exception
	{
		// The revision is marshalled and compressed before the statement runs, so a marshalling
		// failure is raised before any database work.
		final byte[][] bytes = toBytes(createRevisionComplexType(map));
		dataSource.execute(
			"INSERT INTO ConfigRevisionSets (creationUserId, commentText, numberOfChanges, revisionId, dataSet)",
			(Consumer<ExtendedPreparedStatement>)(ps) -> {
				//TODO create revision and comment, what about numberOfChanges?
				ps.setString("revisionId", "test");
				ps.setString("creationUserId", "test");
				ps.setString("commentText", "test");
				ps.setInt("numberOfChanges", 1);

				// The compressed chunks from toBytes are supplied as the dataSet blob through a
				// stream over the chunk array.
				ps.setBinaryStream("dataSet", new ChunkedByteArrayInputStream(bytes));
				FewsSqlUtils.commitInsert(ps);
			});
	}

	private static byte[][] toBytes(final ConfigRevisionSetComplexType configRevisionSetComplexType) throws Exception
	{
		final ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream();
		// Closing the writer in try-with-resources finishes the gzip stream and writes its trailer
		// before getChunks is called; reading the chunks inside the block would give incomplete
		// data.
		try (OutputStreamWriter w = new OutputStreamWriter(
			new BufferedOutputStream(new GZIPOutputStream(out)),
			StandardCharsets.UTF_8)) {
			CastorUtils.marshal(
				w,
				"configRevisionSets",
				configRevisionSetComplexType,
				"configRevisionSets",
				"configRevisionSets.xsd");
		}
		return out.getChunks();
	}

	/**
	 * Builds one table-version element per map key, with items in list order. Duplicate names in a
	 * list are kept here and only collapse when getRevision reads them back into a TreeSet. The
	 * creation time is the current system time.
	 */
	private static ConfigRevisionSetComplexType createRevisionComplexType(final Map<CompoundKey<String, String>, List<String>> map)
	{
		final ConfigRevisionSetComplexType configRevisionSetComplexType = new ConfigRevisionSetComplexType();

		final ConfigRevisionSetMetaDataComplexType metaData = new ConfigRevisionSetMetaDataComplexType();
		//TODO create revision and comment, what about numberOfChanges?
		metaData.setRevisionId("test");
		metaData.setCreationTime(DateUtils.toDate(System.currentTimeMillis()));
		metaData.setCommentText("test");
		metaData.setCreationUserId("test");
		metaData.setNumberOfChanges(1);

		configRevisionSetComplexType.setMetaData(metaData);
		for (final Map.Entry<CompoundKey<String, String>, List<String>> entry : map.entrySet()) {
			final ConfigRevisionSetTableVersionComplexType revisionTableVersion = new ConfigRevisionSetTableVersionComplexType();
			final CompoundKey<String, String> key = entry.getKey();
			revisionTableVersion.setTable(key.getKey0());
			revisionTableVersion.setVersion(key.getKey1());
			entry.getValue().forEach(v -> {
				ConfigRevisionSetTableVersionComplexTypeItem configRevisionSetTableVersionComplexTypeItem = new ConfigRevisionSetTableVersionComplexTypeItem();
				revisionTableVersion.addConfigRevisionSetTableVersionComplexTypeItem(configRevisionSetTableVersionComplexTypeItem);
				configRevisionSetTableVersionComplexTypeItem.setEntry(v);
			});
			configRevisionSetComplexType.addTableVersion(revisionTableVersion);
		}
		return configRevisionSetComplexType;
	}

}

/*
 * Reads and writes product information rows in the ProductInfo table, each row holding a product
 * id, a forecast period and an XML document. Reads either take the 1000 most recently created
 * rows, fetched again in groups of 20 row ids, or take the rows of one product whose forecast
 * period contains a given time; both paths build ProductInfo objects through parseProductInfo.
 * Writes update the XML of one row or insert a new row with a sequence-drawn entry id and an
 * expiry time, and each write is committed through the shared Committer.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.products.ProductInfo;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Period;

public final class ProductInfoTable {

	private final ExtendedDataSource dataSource;
	private final Committer committer;

	public ProductInfoTable(final ExtendedDataSource dataSource) {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		// A single Committer for the ProductInfo table is shared by the update and insert paths.
		committer = new Committer("ProductInfo");
	}

	/**
	 * Pick the last created 1000 productInfos, split in chunks of maximum 20
	 *
	 * @return recently created productInfos
	 * @throws SQLException
	 */
	public ProductInfo[] getAllProductInfo() throws SQLException {
		final int limitRows = 1000;
		// The row count is capped both by TOP in the SQL and by setMaxRows on the statement.
		@SuppressWarnings({"OptionalGetWithoutIsPresent", "ConstantConditions"}) final MemoryResultSet rowIds =
			dataSource.getLocal().parse("SELECT TOP (" + limitRows + ") globalRowId FROM ProductInfo " +
				"ORDER BY creationTime DESC",
			(s) -> s.setMaxRows(limitRows),
			MemoryResultSet::new);

		// With no rows the method returns before any chunked query is built.
		if (rowIds.isEmpty()) return ProductInfo.clasz.emptyArray();

		final RowIdSet rowsIdList = new RowIdSet(rowIds.size());
		for (; rowIds.next();) rowsIdList.add(rowIds.getRequiredLong("globalRowId"));

		final ArrayBuilder<ProductInfo> list = ProductInfo.clasz.newArrayBuilder();

		rowsIdList.forEachChunk(20, a -> {
				@SuppressWarnings("SqlResolve") final String query = "SELECT globalRowId, productId, modificationTime," +
					" startForecastTime, endForecastTime, productInfoXml FROM ProductInfo"
					+ " WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; // add place holder for each chunk
				dataSource.executeQuery(query, s -> {
					// For example 45 ids give chunks of 20, 20 and 5, and the 5-id chunk fills
					// places 6 to 20 with its first id.
					for (int i = 0; i < 20; i++) s.setLong(i + 1, (i < a.length) ? a[i] : a[0]);
				}, q -> addProductInfos(q, list));
			}
		);
		return list.build();
	}

	public ProductInfo[] getProductInfo(final String productId, final long modTime) throws SQLException {
		final MemoryResultSet r = dataSource.getLocal().parse("SELECT globalRowId, productId, modificationTime," +
			" startForecastTime, endForecastTime, productInfoXml FROM ProductInfo" +
			" WHERE productId = ? AND startForecastTime <= ? AND endForecastTime >= ?", s -> {
			s.setString("productId", productId);
			s.setTimestamp("startForecastTime", modTime);
			s.setTimestamp("endForecastTime", modTime);
		}, MemoryResultSet::new);

		if (r.isEmpty()) return ProductInfo.clasz.emptyArray();

		final ArrayBuilder<ProductInfo> list = ProductInfo.clasz.newArrayBuilder();
		addProductInfos(r, list);
		return list.build();
	}

	private static void addProductInfos(final ExtendedResultSet r, final ArrayBuilder<ProductInfo> list) throws SQLException {
		while (r.next()) {
			final ProductInfo productInfo = parseProductInfo(r);
			list.add(productInfo);
		}
	}

	private static ProductInfo parseProductInfo(final ExtendedResultSet r) throws SQLException {
		final String productId = r.getRequiredString("productId");
		final String productInfoXml = r.getRequiredString("productInfoXml");
		final long rowId = r.getRequiredLong("globalRowId");
		final long startForecastTime = r.getRequiredTimeStampAsMillis("startForecastTime");
		final long endForecastTime = r.getRequiredTimeStampAsMillis("endForecastTime");
		// The value passed on as creation time is read from the modificationTime column.
		final long creationTime = r.getRequiredTimeStampAsMillis("modificationTime");

		return ProductInfo.createFromXml(rowId, productId, new Period(startForecastTime, endForecastTime), creationTime, productInfoXml);
	}

	public void updateProductInfo(final long rowId, final String productInfoXml) throws Exception {
		// All argument checks run before any database work, so invalid input leaves the table
		// untouched.
		Arguments.require.notNull(productInfoXml).notEmpty(productInfoXml).notEqualsMinMax(rowId);
		dataSource.execute("UPDATE ProductInfo SET productInfoXml = ? WHERE globalRowId = ?", s -> {
			s.setString("productInfoXml", productInfoXml);
			s.setLong("globalRowId", rowId);
			FewsSqlUtils.executeUpdate(s);
			// The commit runs inside the same callback as the update, after the row has been
			// changed.
			committer.commitAndDownload(s);
		});
	}

	public void insertProductInfo(final String productId,
								  final long startForecastTime, final long endForecastTime, final String productInfoXml, final long expiryTimeOffsetMillis)
		throws Exception {
		Arguments.require.notNull(productId).notEmpty(productId).notNull(productInfoXml).notEmpty(productInfoXml);
		// The mcId is looked up once, before the insert statement is executed.
		final String mcId = FewsSqlUtils.getMcId(dataSource);

		dataSource.execute("INSERT INTO ProductInfo (mcId, entryId, productId" +
				", startForecastTime, endForecastTime, productInfoXml, expiryTime)",
			(final ExtendedConnection c, final ExtendedPreparedStatement ps) -> {
				// The entry id comes from the sequence on the same connection that runs the
				// insert.
				final long entryId = c.getLong("SELECT NEXT VALUE FOR entryIdSequence");
				ps.setString("mcId", mcId);
				ps.setLong("entryId", entryId);
				ps.setString("productId", productId);
				ps.setTimestamp("startForecastTime", startForecastTime);
				ps.setTimestamp("endForecastTime", endForecastTime);
				ps.setString("productInfoXml", productInfoXml);
				// The expiry is relative to the transaction start, not to the forecast period; an
				// offset of 86_400_000 puts it one day after the transaction began.
				ps.setTimestamp("expiryTime", c.getTransactionStartTime() + expiryTimeOffsetMillis);
				FewsSqlUtils.executeInsert(ps);
				committer.commitAndDownload(ps);
			});
	}

}

/*
 * Reads and writes ProductInfo rows, each holding a product id, a forecast period, timestamps and
 * an XML document. getAllProductInfo first fetches the 1000 newest row ids, then loads the full
 * rows in chunks of 20. getProductInfo returns one product's rows whose forecast period contains a
 * given time. Both read rows through addProductInfos and parseProductInfo, which drop rows for
 * which createFromXml returns null. updateProductInfo replaces the XML of one row by row id, and
 * insertProductInfo adds a row with an entryId taken from a sequence; each commits its own
 * statement.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;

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

@SuppressWarnings("HardcodedFileSeparator")
public class ProductInfoTable {
	private final ExtendedDataSource dataSource;

	public ProductInfoTable(ExtendedDataSource dataSource) {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
	}

	/**
	 * @return A non-null array of ProductInfo objects. If no ProductInfo object is found, the array will be empty.
	 * @throws SQLException any possible SQL exception
	 */
	public ProductInfo[] getAllProductInfo() throws SQLException {
		// The same limit is used both in TOP and in setMaxRows, so at most 1000 of the newest rows
		// are considered.
		final int maxRows = 1000;
		String globalRowIdsSql = "SELECT TOP (" + maxRows + ") globalRowId FROM ProductInfo ORDER BY creationTime DESC";
		// The ids are copied into a MemoryResultSet so they can be checked for emptiness and
		// counted after the query has finished.
		MemoryResultSet globalRowIdResultSet = dataSource.parse(globalRowIdsSql, ps -> ps.setMaxRows(maxRows), rs -> new MemoryResultSet((ExtendedResultSet) rs));
		if (globalRowIdResultSet.isEmpty())
			return ProductInfo.clasz.emptyArray();

		final RowIdSet rowIds = new RowIdSet(globalRowIdResultSet.size());
		// Collect the row ids
		while (globalRowIdResultSet.next())
			rowIds.add(globalRowIdResultSet.getLong("globalRowId"));

		final ArrayBuilder<ProductInfo> productInfos = ProductInfo.clasz.newArrayBuilder();
		// The chunk size must match the 20 placeholders in the IN list. For example, 45 ids give
		// chunks of 20, 20 and 5. The second query has no ORDER BY, so the returned array is not
		// guaranteed to be in creationTime order.
		rowIds.forEachChunk(20, (final long[] rowIdChunk) -> {
				String sql = "SELECT globalRowId, productId, modificationTime, startForecastTime, endForecastTime, productInfoXml FROM ProductInfo WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				dataSource.executeQuery(sql, ps -> {
					// pad a short chunk with its first id so all 20 parameters are bound
					for (int i = 0; i < 20; i++)
						ps.setLong(i + 1, i < rowIdChunk.length ? rowIdChunk[i] : rowIdChunk[0]);
				}, (ExtendedResultSet rs) -> addProductInfos(rs, productInfos));
			});
		return productInfos.build();
	}

	/**
	 * @return A non-null array of ProductInfo objects. If no ProductInfo object is found, the array will be empty.
	 * @throws SQLException any possible SQL exception
	 */
	public ProductInfo[] getProductInfo(final String productId, final long time) throws SQLException {
		// Both period bounds are inclusive, so a time equal to startForecastTime or
		// endForecastTime matches.
		String sql = "SELECT globalRowId, productId, modificationTime, startForecastTime, endForecastTime, productInfoXml " +
				"FROM ProductInfo WHERE productId = ? AND startForecastTime <= ? AND endForecastTime >= ?";
		MemoryResultSet memoryResultSet = dataSource.parse(sql, pstm -> {
			pstm.setString("productId", productId);
			pstm.setTimestamp("startForecastTime", time);
			pstm.setTimestamp("endForecastTime", time);
		}, rs -> new MemoryResultSet((ExtendedResultSet) rs));
		if (memoryResultSet.isEmpty())
			return ProductInfo.clasz.emptyArray();

		ArrayBuilder<ProductInfo> productInfos = ProductInfo.clasz.newArrayBuilder();
		addProductInfos(memoryResultSet, productInfos);
		return productInfos.build();
	}

	private static void addProductInfos(ExtendedResultSet rs, ArrayBuilder<ProductInfo> productInfos) throws SQLException {
		while (rs.next()) {
			ProductInfo productInfo = parseProductInfo(rs);
			// Rows whose XML does not produce a ProductInfo are left out rather than failing the
			// whole read.
			if (productInfo == null)
				continue;

			productInfos.add(productInfo);
		}
	}

	private static ProductInfo parseProductInfo(ExtendedResultSet rs) throws SQLException {
		String productId = rs.getString("productId");
		String xmlString = rs.getString("productInfoXml");
		long globalRowId = rs.getLong("globalRowId");
		long startForecastTime = rs.getTimeStampAsMillis("startForecastTime");
		long endForecastTime = rs.getTimeStampAsMillis("endForecastTime");
		long modificationTime = rs.getTimeStampAsMillis("modificationTime");
		// The stored start and end times become the product's Period; the row id and modification
		// time are passed through unchanged.
		return ProductInfo.createFromXml(globalRowId, productId, new Period(startForecastTime, endForecastTime), modificationTime, xmlString);
	}

	public void updateProductInfo(final long globalRowId, final String productInfoXmlString) throws SQLException {
		// Null or empty XML is rejected, as is any row id that notEqualsMinMax refuses.
		Arguments.require.notNull(productInfoXmlString).notEmpty(productInfoXmlString).notEqualsMinMax(globalRowId);
		String sql = "UPDATE ProductInfo SET productInfoXml = ? WHERE globalRowId = ?";
		dataSource.execute(sql, (ExtendedPreparedStatement ps) -> {
			ps.setString("productInfoXml", productInfoXmlString);
			ps.setLong("globalRowId", globalRowId);
			FewsSqlUtils.commitUpdate(ps);
		});
	}

	public void insertProductInfo(final String productId, final long startForecastTime, final long endForecastTime, final String productInfoXmlString, final long timeToLive) throws SQLException {
		Arguments.require.notNull(productId).notEmpty(productId).notNull(productInfoXmlString).notEmpty(productInfoXmlString);
		// mcId is looked up before the insert statement is opened, then written into every new
		// row.
		String mcId = FewsSqlUtils.getMcId(dataSource);
		String sql = "INSERT INTO ProductInfo (mcId, entryId, productId, startForecastTime, endForecastTime, productInfoXml, expiryTime)";
		dataSource.execute(sql, (ExtendedConnection connection, ExtendedPreparedStatement ps) -> {
			// entryId comes from entryIdSequence on the same connection that runs the insert.
			long entryId = connection.getLong("SELECT NEXT VALUE FOR entryIdSequence");
			ps.setString("mcId", mcId);
			ps.setLong("entryId", entryId);
			ps.setString("productId", productId);
			ps.setTimestamp("startForecastTime", startForecastTime);
			ps.setTimestamp("endForecastTime", endForecastTime);
			ps.setString("productInfoXml", productInfoXmlString);
			// Expiry counts from the transaction start time, not from the forecast times. A start
			// of 1000000 with timeToLive 3600000 gives an expiryTime of 4600000 millis.
			ps.setTimestamp("expiryTime", connection.getTransactionStartTime() + timeToLive);
			FewsSqlUtils.commitInsert(ps);
		});
	}
}

/*
 * Links a parent table to one child table by holding the relationship pairs from a childtable
 * element, mapping parent (local) column names to child (remote) column names, together with the
 * child table's remover. deleteChildren passes the parent rows and this map to the child remover's
 * removeRelatedRecords, which selects and deletes the matching child rows. toString yields the
 * child table name for the timing log in removeRecords.
 */
package nl.ixvodex.fews.master.data.datamanager.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class ColumnNameMapper {

	private final Map<String, String> relationMap;
	private final AbstractRecordRemover abstractRecordRemover;

	ColumnNameMapper(final Element element, final Document document, final DataRequestContext dataRequestContext,
			final AbstractRecordRemover abstractRecordRemover) {
		this.abstractRecordRemover = abstractRecordRemover;
		final Map<String, String> relationMap = new HashMap<String, String>();
		final NodeList list = element.getElementsByTagName("relationship");
		final int n = list.getLength();
		for (int i = 0; i < n; i++) {
			final Element tmpElement = (Element) list.item(i);
			final String localColumnName = tmpElement.getAttribute("local");
			final String remoteColumnName = tmpElement.getAttribute("remote");
			// A repeated local column name keeps only the last remote name.
			relationMap.put(localColumnName, remoteColumnName);
		}
		// A childtable element with no relationship elements is rejected.
		if (relationMap.isEmpty()) {
			throw new IllegalArgumentException("Unable to construct any relations in the passed arguments.");
		}
		this.relationMap = relationMap;
	}

	/**
	 * Returns the map's live view of the remote column names.
	 */
	public final Collection<String> getValues() {
		return relationMap.values();
	}

	public int deleteChildren(final Map<String, Object>[] parentRecords, final Set<String> nonEmptyTables) throws MCException {
		return abstractRecordRemover.removeRelatedRecords(parentRecords, relationMap, nonEmptyTables);
	}

	@Override
	public String toString() {
		return abstractRecordRemover.getTableName();
	}
}

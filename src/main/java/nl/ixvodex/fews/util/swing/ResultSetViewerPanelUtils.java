/*
 * Static helpers that save and restore the panel's row filters, sort keys and hidden columns as
 * strings in UserSettings, plus the rule for cycling a column's sort order.
 */
package nl.ixvodex.fews.util.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.TextUtils;

public class ResultSetViewerPanelUtils {

    /**
     * Writes "count&type&value&..." with one type and value pair per column, up to the shorter of
     * the filter array and the column count; NONE is written as its text "none".
     */
    public static void storeRowFilter(ColumnVisibilityTableModel tableModel,
                                      String userSettingsSubject, Object[] filters) {
        if (userSettingsSubject == null) {
            return;
        }
        // An empty filter set removes the stored value instead of writing one.
        if (filters == null || filters.length == 0) {
            UserSettings.deleteValue(userSettingsSubject, "rowFilter");
            return;
        }


        StringBuilder filterString = new StringBuilder(32);
        filterString.append(filters.length);
        for (int index = 0, length = tableModel.getColumnCount(); index < length; index++) {
            if (index >= filters.length) {
                break;
            }
            filterString.append('&');
            filterString.append(tableModel.getColumnClass(index).getSimpleName());
            filterString.append('&');
            filterString.append(filters[index]);
        }
        UserSettings.setString(userSettingsSubject, "rowFilter", filterString.toString());
    }

    /**
     * Stores sort keys as column names joined by ';', with '~' before descending ones; for
     * example, A ascending and B descending give "A;~B". A null list writes an empty string.
     */
    public static void storeSortKeys(ColumnVisibilityTableModel tableModel, List<RowSorter.SortKey> sortKeys,
                                      String userSettingsSubject) {
        StringBuilder sortKeyString = new StringBuilder(32);
        if (sortKeys != null) {
            boolean first = false;
            for (RowSorter.SortKey sortKey : sortKeys) {
                if (!first) {
                    first = true;
                } else {
                    sortKeyString.append(';');
                }
                if (sortKey.getSortOrder() == SortOrder.DESCENDING) {
                    sortKeyString.append('~');
                }
                sortKeyString.append(tableModel.getColumnName(sortKey.getColumn()));
            }
        }
        UserSettings.setString(userSettingsSubject, "sortKeyColumns", sortKeyString.toString());
    }

    /**
     * Works on a copy so the sorter's current list is untouched; for example [(0,ASC),(2,DESC)]
     * clicked on column 2 gives [(0,ASC)], and clicked on column 1 gives [(0,ASC),(1,ASC)].
     */
    public static List<RowSorter.SortKey> updateSortKeys(int column, List<? extends RowSorter.SortKey> sortKeys) {
        List<RowSorter.SortKey> newSortKeys = new ArrayList<>(sortKeys);
        int index = newSortKeys.size() - 1;
        while (index >= 0) {
            RowSorter.SortKey sortKey = newSortKeys.get(index);
            if (sortKey.getColumn() != column) {
                index--;
                continue;
            }
            final RowSorter.SortKey toggledSortKey = toggle(sortKey);
            if (toggledSortKey != null) {
                newSortKeys.set(index, toggledSortKey);
            } else {
                newSortKeys.remove(index);
            }
            break;
        }
        // The search index is -1 only when no key used the column, so a new ascending key is
        // appended at the end.
        if (index == -1) {
            newSortKeys.add(new RowSorter.SortKey(column, SortOrder.ASCENDING));
        }
        return newSortKeys;
    }

    /**
     * Cycles ascending to descending, descending to null, meaning remove the key, and any other
     * order to ascending.
     */
    private static RowSorter.SortKey toggle(RowSorter.SortKey sortKey) {
        if (sortKey.getSortOrder() == SortOrder.ASCENDING) {
            return new RowSorter.SortKey(sortKey.getColumn(), SortOrder.DESCENDING);
        }
        if (sortKey.getSortOrder() == SortOrder.DESCENDING) {
            return null;
        }
        return new RowSorter.SortKey(sortKey.getColumn(), SortOrder.ASCENDING);
    }

    /**
     * Applies stored hidden columns first, then resolves stored sort column names to model
     * indices, skipping names no longer found.
     */
    public static void configureSortKeys(ColumnVisibilityTableModel tableModel, List<RowSorter.SortKey> sortKeys, String userSettingsSubject) {
        final String hiddenColumns = UserSettings.getString(userSettingsSubject, "hiddenColumns", null);
        if (hiddenColumns != null && !hiddenColumns.isEmpty()) {
            tableModel.setHiddenColumns(TextUtils.split(hiddenColumns, ';'));
        }

        final String keyString = UserSettings.getString(userSettingsSubject, "sortKeyColumns", null);
        if (keyString != null && !keyString.isEmpty()) {
            String[] split = keyString.split(";");
            for (String columnName : split) {
                SortOrder sortOrder = SortOrder.ASCENDING;
                if (columnName.startsWith("~")) {
                    columnName = columnName.substring(1);
                    sortOrder = SortOrder.DESCENDING;
                }
                int modelIndex = tableModel.findColumn(columnName);
                if (modelIndex != -1) {
                    sortKeys.add(new RowSorter.SortKey(modelIndex, sortOrder));
                }
            }
        }
    }
}

/*
 * Computes and then applies the difference between a set of existing rows and a new set. The
 * Builder collects new rows; build sorts both sides and classifies each new row: same id and
 * content as an existing row means unchanged, same id only means an update, no matching id means
 * an insertion, and existing rows left unmatched become removals. The resulting RowMergeAction
 * holds the three arrays, summarises them as text and hands them to caller-supplied consumers:
 * removals through executeRemovals, insertions then updates through executeUpdatesAndInsertions.
 */
package nl.ixvodex.fews.common.mc.config;

import java.util.Arrays;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.Consumer;

public final class RowMergeAction<T, E1 extends Exception, E2 extends Exception, E3 extends Exception> {

    public static final Clasz<RowMergeAction> clasz = Clasz.get(RowMergeAction.class);

    private final T[] removals;
    private final T[] updates;
    private final T[] insertions;

    private final String name;
    private final Consumer<T[], E1> rowRemover;
    private final Consumer<T[], E2> rowUpdater;
    private final Consumer<T[], E3> rowInserter;
    private final String customText;

    public static final class Builder<T, E1 extends Exception, E2 extends Exception, E3 extends Exception> {
        private final Clasz<T> clasz;
        private final String name;
        private final Consumer<T[], E1> rowRemover;
        private final Consumer<T[], E2> rowUpdater;
        private final Consumer<T[], E3> rowInserter;

        /**
         * build sorts this array and merge nulls each entry as it is matched, so the entries still
         * non-null afterwards are the removals.
         */
        private final T[] existingRows;
        private final ArrayBuilder<T> rows;
        private final ArrayBuilder<T> updatesBuilder;
        private final ArrayBuilder<T> insertionsBuilder;
        /**
         * idEquals decides whether two rows are the same row; contentEquals decides whether they
         * also carry identical data.
         */
        private final BiPredicate<T, T, Error> idEqualsBiPredicate;
        private final BiPredicate<T, T, Error> contentEqualsBiPredicate;
        private String customText = null;

        public Builder(final Class<T> clazz, final String name, T[] existingRows,
                       final BiPredicate<T, T, Error> idEqualsBiPredicate,
                       final BiPredicate<T, T, Error> contentEqualsBiPredicate,
                       final Consumer<T[], E1> rowRemover, final Consumer<T[], E2> rowUpdater,
                       final Consumer<T[], E3> rowInserter) {
            this.clasz = Clasz.get(clazz);
            this.name = name;
            this.existingRows = ObjectUtils.unsafe(existingRows);
            this.idEqualsBiPredicate = idEqualsBiPredicate;
            this.contentEqualsBiPredicate = contentEqualsBiPredicate;
            this.rowRemover = rowRemover;
            this.rowUpdater = rowUpdater;
            this.rowInserter = rowInserter;

            this.rows = clasz.newArrayBuilder();
            this.updatesBuilder = clasz.newArrayBuilder();
            this.insertionsBuilder = clasz.newArrayBuilder();
        }

        public void setCustomText(final String customText) {
            this.customText = customText;
        }

        /**
         * Rows are only collected here; classification happens in build.
         */
        public void add(final T row) {
            rows.add(row);
        }

        /**
         * The first pass looks for an identical row before the second accepts a mere id match, so
         * when two existing rows share an id and one matches in content, that one is consumed as
         * unchanged instead of the row being reported as an update. Each existing row is consumed
         * at most once.
         */
        private void merge(final T row) {
            // Once every existing row is matched, each further new row is an insertion without
            // scanning.
            if (!ObjectArrayUtils.containsNonNull(existingRows)) {
                insertionsBuilder.add(row);
                return;
            }

            // Existing unchanged
            for (int i = 0, n = existingRows.length; i < n; i++) {
                final T existingRow = existingRows[i];
                if (existingRow != null && idEqualsBiPredicate.test(existingRow, row)) {
                    if (contentEqualsBiPredicate.test(existingRow, row)) {
                        existingRows[i] = null;
                        return;
                    }
                }
            }
            // Existing changed
            for (int i = 0, n = existingRows.length; i < n; i++) {
                final T existingRow = existingRows[i];
                if (existingRow != null && idEqualsBiPredicate.test(existingRow, row)) {
                    existingRows[i] = null;
                    updatesBuilder.add(row);
                    return;
                }
            }
            // Not Existing (insert)
            insertionsBuilder.add(row);
        }

        /**
         * Both arrays are sorted by natural ordering, so T must be Comparable and existingRows
         * must hold no nulls when build starts; since merge nulls matched entries, a second build
         * call finds nulls.
         */
        public RowMergeAction<T, E1, E2, E3> build() {
            Arrays.sort(existingRows);
            final T[] sortedRows = rows.build();
            Arrays.sort(sortedRows);
            for (final T row : sortedRows) {
                merge(row);
            }
            return new RowMergeAction<>(name, sortedRows,
                                        clasz.removeNull(existingRows),
                                        updatesBuilder.build(),
                                        insertionsBuilder.build(),
                                        rowRemover, rowUpdater, rowInserter, customText);
        }
    }

    public RowMergeAction(final String name, final T[] rows, final T[] removals, final T[] updates,
                          final T[] insertions, final Consumer<T[], E1> rowRemover,
                          final Consumer<T[], E2> rowUpdater, final Consumer<T[], E3> rowInserter,
                          final String customText) {
        this.name = name;
        this.removals = ObjectUtils.unsafe(removals);
        this.updates = ObjectUtils.unsafe(updates);
        this.insertions = ObjectUtils.unsafe(insertions);

        this.rowRemover = rowRemover;
        this.rowUpdater = rowUpdater;
        this.rowInserter = rowInserter;
        this.customText = customText;
    }

    @Override
    public String toString() {
        return getMergeSummary();
    }

    /**
     * Joins the optional custom text and the non-zero counts with single spaces, in the order
     * insert, update, remove, ending with the name. Example: no custom text, 2 insertions, 1
     * removal and name task give "inserting 2 removing 1 task rows".
     */
    public String getMergeSummary() {
        if (insertions.length == 0 && updates.length == 0 && removals.length == 0) {
            return String.format("no changes to be made for %s rows", name);
        }

        final StringBuilder text = new StringBuilder(customText == null ? "" : customText);
        if (insertions.length > 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(String.format("inserting %d", insertions.length));
        }
        if (updates.length > 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(String.format("updating %d", updates.length));
        }
        if (removals.length > 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(String.format("removing %d", removals.length));
        }
        if (text.length() > 0) {
            text.append(' ');
        }
        text.append(String.format("%s rows", name));
        return text.toString();
    }

    public String getName() {
        return name;
    }

    public int getRemovalCount() {
        return removals.length;
    }

    public int getInsertionCount() {
        return insertions.length;
    }

    public int getUpdateCount() {
        return updates.length;
    }

    public int getChangeCount() {
        return getRemovalCount() + getInsertionCount() + getUpdateCount();
    }

    /**
     * Passes all removals to the remover in a single call, even when the array is empty.
     */
    public void executeRemovals() throws E1, E2, E3 {
        rowRemover.accept(removals);
    }

    /**
     * Insertions are handed over before updates, and each consumer is called even with an empty
     * array.
     */
    public void executeUpdatesAndInsertions() throws E1, E2, E3 {
        rowInserter.accept(insertions);
        rowUpdater.accept(updates);
    }

    public String getCustomText() {
        return customText;
    }
}

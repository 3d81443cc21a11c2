/*
 * Works out how to bring a table's existing rows in line with a desired set, then applies the
 * result through three caller-supplied consumers. Builder collects the desired rows through add.
 * build sorts both lists and places each desired row as unchanged, update or insertion; existing
 * rows left unmatched become removals. The built action holds those arrays and reports counts and
 * a summary. Each execute method hands its arrays, even empty ones, to the matching consumers, and
 * nothing here fixes which execute method runs first.
 */
package nl.ixvodex.fews.common.mc.config;

import java.util.Arrays;
import java.util.function.BiPredicate;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.function.Consumer;

public class RowMergeAction<T, E1 extends Exception, E2 extends Exception, E3 extends Exception> {
	private final T[] all;
	private final T[] removals;
	private final T[] updates;
	private final T[] insertions;
	private final String name;
	private final Consumer<T[], E1> rowRemover;
	private final Consumer<T[], E2> rowUpdater;
	private final Consumer<T[], E3> rowInserter;

	public static class Builder<T, E1 extends Exception, E2 extends Exception, E3 extends Exception> {
		private final Clasz<T> clasz;
		private final String name;
		private final Consumer<T[], E1> rowRemover;
		private final Consumer<T[], E2> rowUpdater;
		private final Consumer<T[], E3> rowInserter;
		private final T[] existingRows;
		private final ArrayBuilder<T> rows;
		private final ArrayBuilder<T> updatesBuilder;
		private final ArrayBuilder<T> insertionsBuilder;
		private final BiPredicate<T, T> idEqualsBiPredicate;
		private final BiPredicate<T, T> contentEqualsBiPredicate;

		/**
		 * idEqualsBiPredicate decides which existing row a desired row replaces;
		 * contentEqualsBiPredicate decides whether that replacement changes anything.
		 */
		public Builder(final Class<T> rowClasz, final String name, final T[] existingRows,
					   final BiPredicate<T, T> idEqualsBiPredicate,
					   final BiPredicate<T, T> contentEqualsBiPredicate,
					   final Consumer<T[], E1> rowRemover,
					   final Consumer<T[], E2> rowUpdater,
					   final Consumer<T[], E3> rowInserter) {
			this.clasz = Clasz.get(rowClasz);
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

		public void add(final T test) {
			rows.add(test);
		}

		/**
		 * An existing row equal to t in both id and content is consumed with no change. Failing
		 * that, the first row with the same id is consumed and t is queued as an update; otherwise
		 * t is an insertion. Consumed rows are set to null, so no existing row matches twice. The
		 * exact-match pass runs first: with existing A(x) and A(y) sharing an id and t = A(y),
		 * A(y) is consumed unchanged and A(x) is left to be removed.
		 */
		private void merge(final T t) {
			// When no non-null existing rows remain, the scans are skipped and t is inserted.
			if (!ObjectArrayUtils.containsNonNull(existingRows)) {
				insertionsBuilder.add(t);
				return;
			}
			final int l1 = existingRows.length;
			for (int i = 0; i < l1; i++) {
				final T r = existingRows[i];
				if (r != null &&
					idEqualsBiPredicate.test(r, t) &&
					contentEqualsBiPredicate.test(r, t)) {
					existingRows[i] = null;
					return;
				}
			}
			final int l2 = existingRows.length;
			for (int i = 0; i < l2; i++) {
				final T r = existingRows[i];
				if (r != null && idEqualsBiPredicate.test(r, t)) {
					existingRows[i] = null;
					updatesBuilder.add(t);
					return;
				}
			}
			insertionsBuilder.add(t);
		}

		public RowMergeAction<T, E1, E2, E3> build() {
			// Sorting needs T to be Comparable and both arrays to be free of nulls. It reorders
			// the existingRows array this builder holds.
			Arrays.sort(existingRows);
			final T[] rowArray = rows.build();
			Arrays.sort(rowArray);
			for (final T t : rowArray) {
				merge(t);
			}
			// Each existing row that is still non-null matched no desired row and is removed. The
			// all array keeps every desired row, unchanged ones included.
			return new RowMergeAction<>(name, rowArray, clasz.removeNull(existingRows),
				updatesBuilder.build(), insertionsBuilder.build(),
				rowRemover, rowUpdater, rowInserter);
		}
	}

	public RowMergeAction(final String name, final T[] all, final T[] removals, final T[] updates, final T[] insertions,
						  Consumer<T[], E1> rowRemover,
						  Consumer<T[], E2> rowUpdater,
						  Consumer<T[], E3> rowInserter) {
		this.name = name;
		this.all = ObjectUtils.unsafe(all);
		this.removals = ObjectUtils.unsafe(removals);
		this.updates = ObjectUtils.unsafe(updates);
		this.insertions = ObjectUtils.unsafe(insertions);
		this.rowRemover = rowRemover;
		this.rowUpdater = rowUpdater;
		this.rowInserter = rowInserter;
	}

	@Override
	public String toString() {
		return getMergeSummary();
	}

	/**
	 * Example: 2 insertions, no updates, 1 removal and the name Task give 'inserting 2 removing 1
	 * Task rows'.
	 */
	public String getMergeSummary() {
		if (insertions.length == 0 &&
			updates.length == 0 &&
			removals.length == 0) {
			return String.format("no changes to be made for %s rows", name);
		}
		StringBuilder sb = new StringBuilder();
		if (insertions.length > 0) {
			sb.append(String.format("inserting %d", insertions.length));
		}
		if (updates.length > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(String.format("updating %d", updates.length));
		}
		if (removals.length > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(String.format("removing %d", removals.length));
		}
		if(sb.length() > 0) {
			sb.append(' ');
		}
		sb.append(String.format("%s rows", name));
		return sb.toString();
	}

	public String getName() {
		return name;
	}

	public boolean isEmpty() {
		return getRemovalCount() == 0 && getInsertionCount() == 0 && getUpdateCount() == 0;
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

	public void executeRemovals() throws E1, E2, E3 {
		rowRemover.accept(removals);
	}

	public void executeUpdatesAndInsertions() throws E1, E2, E3 {
		// Insertions are handed to their consumer before updates.
		rowInserter.accept(insertions);
		rowUpdater.accept(updates);
	}
}

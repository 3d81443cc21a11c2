/*
 * Summarises the row changes of an MC config upload, made by one user from one file, across a set
 * of RowMergeAction entries. The counting methods each sum one per-action count, and
 * getMcConfigMergeSummary uses them to build one line with custom texts and the removal, insertion
 * and update sections. The array is kept as given, not copied, so later changes to it show up in
 * every count and in the summary.
 */
package nl.ixvodex.fews.common.mc.config;

import java.util.Objects;

import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.function.Consumer;

public final class RowMergeActions {
	private final RowMergeAction[] rowMergeActions;
	private final String creationUserId;
	private final String filename;

	public RowMergeActions(final String creationUserId, final String filename, final RowMergeAction[] rowMergeActions) {
		this.creationUserId = creationUserId;
		this.filename = filename;
		this.rowMergeActions = rowMergeActions;
	}

	@Override
	public String toString() {
		return getMcConfigMergeSummary();
	}

	private int countChanges() {
		int sum = 0;
		for (final RowMergeAction rowMergeAction : rowMergeActions)
			sum += rowMergeAction.getChangeCount();
		return sum;
	}

	/**
	 * True when the change counts sum to zero, even when the array holds actions.
	 */
	public boolean isEmpty() {
		return countChanges() == 0;
	}

	/**
	 * A null consumer is rejected before any action is visited; the array is walked from last to
	 * first.
	 */
	public <E extends Exception> void forEachReverse(final Consumer<RowMergeAction, E> consumer) throws Exception {
		Objects.requireNonNull(consumer);
		ObjectArrayUtils.forEachReverse(rowMergeActions, consumer::accept);
	}

	public <E extends Exception> void forEach(final Consumer<RowMergeAction, E> consumer) throws Exception {
		Objects.requireNonNull(consumer);
		ObjectArrayUtils.forEach(rowMergeActions, consumer::accept);
	}

	private void append(final StringBuilder builder, final String name, final int count) {
		// Zero counts are left out, so each bracketed list names only the actions that have
		// changes of that kind.
		if (count == 0) return;
		builder.append(String.format(" %s: %d", name, count));
	}

	/**
	 * For file "a.xml", user "u", change counts totalling 3, action A with 1 removal and action B
	 * with 2 insertions, the result is "Upload mc config 'a.xml' by user 'u': row changes: 3 (
	 * removals: 1 [ A: 1 ] insertions: 2 [ B: 2 ] )".
	 */
	public String getMcConfigMergeSummary() {
		int changeCount = countChanges();

		// The total comes from getChangeCount, so this branch holds even when the removal,
		// insertion or update counts are not zero.
		if (changeCount == 0) {
			return String.format("Upload mc config '%s' by user '%s': no changes", filename, creationUserId);
		}

		final StringBuilder description = new StringBuilder(String.format("Upload mc config '%s' by user '%s': row changes: %d (", filename, creationUserId, changeCount));

		// Custom texts appear before the three count sections, in array order.
		for (RowMergeAction rowMergeAction : rowMergeActions) {
			if (rowMergeAction.getCustomText() != null) {
				description.append(String.format(" %s: %s", rowMergeAction.getName(), rowMergeAction.getCustomText()));
			}
		}

		int count = countRemovals();
		if (count > 0) {
			description.append(String.format(" removals: %d [", count));
			for (RowMergeAction rowMergeAction : rowMergeActions)
				append(description, rowMergeAction.getName(), rowMergeAction.getRemovalCount());
			description.append(" ]");
		}

		count = countInsertions();
		if (count > 0) {
			description.append(String.format(" insertions: %d [", count));
			for (RowMergeAction rowMergeAction : rowMergeActions)
				append(description, rowMergeAction.getName(), rowMergeAction.getInsertionCount());
			description.append(" ]");
		}

		count = countUpdates();
		if (count > 0) {
			description.append(String.format(" updates: %d [", count));
			for (RowMergeAction rowMergeAction : rowMergeActions)
				append(description, rowMergeAction.getName(), rowMergeAction.getUpdateCount());
			description.append(" ]");
		}

		description.append(" )");
		return description.toString();
	}

	public int countRemovals() {
		int sum = 0;
		for (final RowMergeAction rowMergeAction : rowMergeActions)
			sum += rowMergeAction.getRemovalCount();
		return sum;
	}

	public int countInsertions() {
		int sum = 0;
		for (final RowMergeAction rowMergeAction : rowMergeActions)
			sum += rowMergeAction.getInsertionCount();
		return sum;
	}

	public int countUpdates() {
		int sum = 0;
		for (final RowMergeAction rowMergeAction : rowMergeActions)
			sum += rowMergeAction.getUpdateCount();
		return sum;
	}
}

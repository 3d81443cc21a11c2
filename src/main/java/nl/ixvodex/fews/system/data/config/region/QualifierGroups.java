/*
 * Read-only list of qualifier groups that also reports the highest group index; NONE is the empty
 * list, reports a maximum index of -1, and its get always throws.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.NotNone;
import nl.ixvodex.util.UnmodifiableList;

public interface QualifierGroups extends UnmodifiableList<QualifierGroup>, NotNone {

	QualifierGroups NONE = new QualifierGroups() {

		@Override
		public int getMaxIndex() {
			return -1;
		}

		@Override
		public int size() {
			return 0;
		}

		@Override
		public boolean contains(final QualifierGroup qualifierGroup) {
			return false;
		}

		@Override
		public QualifierGroup get(final int index) {
			throw new IllegalArgumentException("size == 0");
		}

		@Override
		public String toString() {
			return "NONE";
		}

		@Override
		public boolean isNone() {
			return true;
		}
	};

	int getMaxIndex();
}

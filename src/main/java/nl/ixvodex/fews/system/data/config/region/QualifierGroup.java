/*
 * Names a group of qualifiers and gives each real group a synthetic qualifier that stands for none
 * of its members. Groups are created by id with a running index. The member list is set once
 * through initChildren and read through getQualifiers, which throws before that. The NONE group
 * has no id and index -1, and it uses Qualifier.NONE both as its members and as its none-of-group
 * qualifier.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class QualifierGroup extends Entry<QualifierGroup> implements Identifiable, MemorySizeProvider, None {
	public static final Clasz<QualifierGroup> clasz = Clasz.get(QualifierGroup.class);

	public static final QualifierGroup NONE = new QualifierGroup();

	@NullForNone
	private final String id;
	private final Qualifier noneOfGroup;
	private final int index;
	@Nullable
	private Qualifiers qualifiers = null;

	@NoneConstructor(ReferencesOtherNones.YES)
	private QualifierGroup() {
		super(0);
		this.id = null;
		this.noneOfGroup = Qualifier.NONE;
		this.qualifiers = Qualifier.NONE;
		this.index = -1;
	}

	public QualifierGroup(final String id, final int index) {
		super(Arguments.require.
				notNull(id).
				notEquals(-1, index).
				toSuper(hash(id)));
		this.id = id;
		this.index = index;
		// The synthetic qualifier gets index -2 - index, so group 0 gives -2 and group 3 gives -5,
		// which avoids -1 and every non-negative index. Its description holds the group id and its
		// group is this one. Its children are set at once so that its getters work.
		String noneOfGroupCode = String.format("_none Of Group '%s'", id);
		final Qualifier qualify = new Qualifier(noneOfGroupCode, noneOfGroupCode, -2 - index, "<empty>", "<empty>", id, this, Attributes.NONE, ConfigFile.NONE, ConfigFile.NONE);
		qualify.initChildren(Qualifier.NONE);
		qualify.initAllLevelChildQualifiers();
		this.noneOfGroup = qualify;
	}

	void initChildren(Qualifiers qualifiers) {
		ExceptionUtils.illegalStateWhen(this.qualifiers != null, "this.qualifiers != null");
		this.qualifiers = qualifiers;
	}

	public Qualifiers getQualifiers() {
		Qualifiers qualifiers = this.qualifiers;
		if (qualifiers != null) return qualifiers;
		throw new IllegalStateException("first call initChildren");
	}

	@NullForNone
	@Override
	public String getId() {
		return id;
	}

	public boolean idEquals(final @Nullable String id) {
		return TextUtils.equals(this.id, id);
	}

	@Override
	public String toString() {
		return this == NONE ? "NONE" : id;
	}

	/**
	 * For NONE this returns Qualifier.NONE, which makes Qualifier.NONE.isNonOfGroup() true.
	 */
	public Qualifier getNoneOfGroup() {
		return this == NONE ? Qualifier.NONE : noneOfGroup;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Counts the id and the member list but not the none-of-group qualifier.
	 */
	@Override
	public long getMemorySize() {
		return MemorySizeUtils.isAlreadyCounted(this) ? 0 :
				clasz.getShallowMemorySize() +
						MemorySizeUtils.sizeOf(id) +
						MemorySizeUtils.sizeOf(qualifiers);
	}

	@Override
	public boolean isNone() {
		return this == QualifierGroup.NONE;
	}
}

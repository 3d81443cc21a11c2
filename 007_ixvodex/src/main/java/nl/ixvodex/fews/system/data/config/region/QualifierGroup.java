/*
 * A named group of qualifiers with an index. The constructor builds a synthetic "none of group"
 * qualifier that has no children. The group's own child qualifiers are set once through
 * initChildren, and getQualifiers throws until that has happened. NONE is a sentinel with a null
 * id, index -1 and Qualifier.NONE as both its children and its none-of-group qualifier.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

public class QualifierGroup extends Entry implements Identifiable, MemorySizeProvider {
	public static final Clasz<QualifierGroup> clasz = Clasz.get(QualifierGroup.class);
	public static final QualifierGroup NONE = new QualifierGroup();
	private final String id;
	private final Qualifier noneOfGroup;
	private final int index;
	/**
	 * Stays null until initChildren runs; NONE sets it directly.
	 */
	private Qualifiers childQualifiers = null;

	private QualifierGroup() {
		super(0);
		this.id = null;
		this.noneOfGroup = Qualifier.NONE;
		this.childQualifiers = Qualifier.NONE;
		this.index = -1;
	}

	public QualifierGroup(final String id, final int index) {
		super(hash(id));
		// An index of -1 is rejected because -1 marks NONE.
		Arguments.require.notNull(id).notEquals(-1, index);

		this.id = id;
		this.index = index;
		String noneOfGroupTypeName = "_none Of Group '" + id + "'";
		String description = "<empty>";
		// The numeric argument is -2 - index; for example, index 0 gives -2 and index 3 gives -5,
		// so different indexes never give the same value.
		Qualifier noneOfGroupType = new Qualifier(noneOfGroupTypeName,
			noneOfGroupTypeName, -2 - index,
			description,
			description,
			id,
			this,
			Attributes.NONE,
			ConfigFile.NONE,
			ConfigFile.NONE
		);
		// The synthetic qualifier gets no children before its all-level children are initialised.
		noneOfGroupType.initChildren(Qualifier.NONE);
		noneOfGroupType.initAllLevelChildQualifiers();
		this.noneOfGroup = noneOfGroupType;
	}

	void initChildren(Qualifiers childs) {
		// A second call throws, so the children can be set only once.
		if(childQualifiers != null) throw new  IllegalStateException("this.qualifiers != null");
		childQualifiers = childs;
	}

	public Qualifiers getQualifiers() {
		// The field is read once into a local, and that one read is both checked and returned.
		final Qualifiers tmpChildQualifiers = childQualifiers;
		if(tmpChildQualifiers!=null)return tmpChildQualifiers;
		throw new IllegalStateException("first call initChildren");
	}


	@Override
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return this == NONE ? "NONE" : id;
	}

	public Qualifier getNoneOfGroup() {
        if (this == NONE) {
            return Qualifier.NONE;
        }
        return noneOfGroup;
    }

    public int getIndex() {
		return index;
	}

	@Override
	public long getMemorySize() {
		// NONE reports 0; otherwise the total is this object, the id and the child qualifiers.
		if (this == NONE) return 0;
		return clasz.getShallowMemorySize()
				+ MemorySizeUtils.sizeOf(id)
				+ MemorySizeUtils.sizeOf(childQualifiers);
	}
}

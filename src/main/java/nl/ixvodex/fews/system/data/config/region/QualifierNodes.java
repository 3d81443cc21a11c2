/*
 * Holds the child list of a QualifierNode as an immutable ordered list, backed by an array for
 * index access and a set for membership tests. Empty input maps to the shared NONE instance.
 * Equality and the cached hash code come from the array contents, and contains(Qualifier) searches
 * whole subtrees through QualifierNode.containsQualifier.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CachedHashCode;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UnmodifiableSet;

@Immutable
public final class QualifierNodes extends CachedHashCode<QualifierNodes> implements UnmodifiableList<QualifierNode>, MemorySizeProvider, None
    {
    public static final Clasz<QualifierNodes> clasz = Clasz.get(QualifierNodes.class);
    public static final QualifierNodes NONE = new QualifierNodes();
    private final UnmodifiableSet<QualifierNode> set;
    /**
     * Keeps the given order for get and for equality; set only answers contains(QualifierNode).
     */
    private final QualifierNode[] array;

    @NoneConstructor(ReferencesOtherNones.NO)
    private QualifierNodes()
        {
        this.array = Clasz.get(QualifierNode.class).emptyArray();
        set = new UnmodifiableSet<>(array);
        }

    static QualifierNodes createQualifierNodes(QualifierNode[] nodes)
        {
        Arguments.require.notNull(nodes);
        
        // Every empty list shares NONE, so isNone identifies it by reference.
        if (nodes.length == 0)
            return QualifierNodes.NONE;

        return new QualifierNodes(nodes);
        }
    
    private QualifierNodes(QualifierNode[] nodes)
        {
        this.array = ObjectUtils.unsafe(nodes);
        this.set = new UnmodifiableSet<>(QualifierNode.clasz.copyOfArray(nodes));
        }

    @Override
    public int size()
        {
        if (this == NONE) return 0;
        return array.length;
        }

    @Override
    public QualifierNode get(int index)
        {
        return array[index];
        }

    @Override
    public boolean fastEquals(@Nullable QualifierNodes other)
        {
        if (this == other) return true;

        if (other == null) return false;
        // Differing cached hashes end the comparison before the element-wise Arrays.equals.
        if (hashCode() != other.hashCode()) return false;

        return Arrays.equals(array, other.array);
        }

    @Override
    protected int calculateHashCode()
        {
        return Arrays.hashCode(array);
        }

    @Override
    public boolean contains(QualifierNode node)
        {
        return set.contains(node);
        }

    /**
     * Returns at the first child whose subtree holds the qualifier; the empty array of NONE gives
     * false.
     */
    public boolean contains(Qualifier q)
        {
        for (QualifierNode node : array)
            if (node.containsQualifier(q))
                return true;

        return false;
        }

    @Override
    public String toString()
        {
        if (this == NONE) return "NONE";

        return String.format("size=%d", array.length);
        }

    @Override
    public long getMemorySize()
        {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // Counts the shallow size, the array and the set's shallow usage; the nodes in the array
        // are not sized here.
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(array) + set.getShallowMemUsage();
        }

    @Override
    public boolean isNone()
        {
        return this == NONE;
        }
    }

/*
 * Builds and holds a tree of qualifier groups read from the castor qualifier-node config: each
 * node has an id, a display name, a parent, the qualifiers placed directly under it and its child
 * nodes. create walks the castor element recursively through createQualifierNodeFromCastor and
 * collectChildren, sharing one set of used qualifiers and one id-to-node map across the whole
 * walk. Parent, child nodes and qualifiers are set after construction by one-shot init methods,
 * and their getters throw an illegal-state error until the matching init has run. The shared NONE
 * instance stands for an absent tree.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.QualifierNodeComplexType;
import nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoiceItem;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class QualifierNode implements Identifiable, MemorySizeProvider, None
    {
    public static final Clasz<QualifierNode> clasz = Clasz.get(QualifierNode.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * NONE gets empty qualifiers and child nodes in its constructor but no parent, so
     * getParentNode throws on it.
     */
    public static final QualifierNode NONE = new QualifierNode();

    @NullForNone private final String id;
    private final String name;
    /**
     * These three links start null and are each set exactly once by an init method, after the
     * children are built, which is why they cannot be final.
     */
    @Nullable private QualifierNode parentNode = null;
    @Nullable private Qualifiers qualifiers = null;
    @Nullable private QualifierNodes childNodes = null;
    /**
     * Filled lazily by toString and reused afterwards.
     */
    @Nullable private String cachedToString = null;
    

    @NoneConstructor(ReferencesOtherNones.YES)
    private QualifierNode()
        {
        id = null;
        name = "none";
        qualifiers = Qualifier.NONE;
        childNodes = QualifierNodes.NONE;
        }

    private QualifierNode(String id, String name)
        {
        Arguments.require.notNull(id).notNull(name);
        this.id = id;
        this.name = name;
        }

    private void initParentNode(QualifierNode parentNode)
        {
        Arguments.require.notNull(parentNode);
        // Refusing a second call keeps a link fixed once the tree has been wired.
        ExceptionUtils.illegalStateWhen(this.parentNode != null, "parentNode already initialized");
        this.parentNode = parentNode;
        }

    private void initChildNodes(QualifierNodes childNodes)
        {
        Arguments.require.notNull(childNodes);
        ExceptionUtils.illegalStateWhen(this.childNodes != null, "childNodes already initialized");
        this.childNodes = childNodes;
        }

    private void initChildQualifiers(Qualifiers qualifiers)
        {
        Arguments.require.notNull(qualifiers);
        ExceptionUtils.illegalStateWhen(this.qualifiers != null, "childQualifiers already initialized");
        this.qualifiers = qualifiers;
        }

    @Override
    @NullForNone
    public String getId()
        {
        return id;
        }

    public String getName()
        {
        return name;
        }

    public Qualifiers getQualifiers()
        {
        ExceptionUtils.illegalStateWhen(qualifiers == null, "initChildQualifiers should be called immediately after construction of QualifierNode");
        return qualifiers;
        }

    public QualifierNode getParentNode()
        {
        ExceptionUtils.illegalStateWhen(parentNode == null, "initParentNode should be called immediately after construction of QualifierNode");
        return parentNode;
        }

    public QualifierNodes getChildNodes()
        {
        if (this == NONE) return QualifierNodes.NONE;
        ExceptionUtils.illegalStateWhen(childNodes == null, "initChildNodes should be called immediately after construction of QualifierNode");
        return childNodes;
        }

    boolean containsQualifier(Qualifier qualifier)
        {
        // Searches the whole subtree depth-first: the node's own qualifiers first, then each child
        // through QualifierNodes.contains(Qualifier), which calls back into this method.
        return qualifiers.contains(qualifier) || childNodes.contains(qualifier);
        }

    private static void collectChildren(QualifierNodeComplexType node, AttributeDefs attributeDefs,
        UnmodifiableSet<Qualifier> allQualifiers, Set<Qualifier> usedQualifiers, ArrayBuilder<Qualifier> qualifiers, ArrayBuilder<QualifierNode> childNodes, 
        Map<String, QualifierNode> map, ConfigFile file)
        {

        // Each choice item is one of three kinds: a qualifier id reference, a nested qualifier
        // node, or a constraints block that selects qualifiers by attribute.
        int n = node.getQualifierNodeComplexTypeChoiceCount();
        for (int i=0;i<n;i++)
            {
            QualifierNodeComplexTypeChoiceItem item = node.getQualifierNodeComplexTypeChoice(i).getQualifierNodeComplexTypeChoiceItem();
            String qualifierId = item.getQualifierId();
            if (qualifierId != null)
                {
                // Looks the id up by its hash code and idEquals; an unknown id is logged and the
                // item is skipped.
                Qualifier q = allQualifiers.get(Qualifier.calculateHashCode(qualifierId), qualifierId, Qualifier::idEquals);
                if (q == null)
                    log.error("Config.Error: Could not find qualifier %s%n%s", qualifierId, file);
                else try
                    {
                    // extend throws DuplicateException when the qualifier is already in
                    // usedQualifiers, so a qualifier referenced by id a second time anywhere in
                    // the tree is logged and left out.
                    CollectionUtils.extend(usedQualifiers, q);
                    qualifiers.add(q);
                    usedQualifiers.add(q);
                    }
                catch (DuplicateException e)
                    {
                    log.error("Config.Error: QualifierId %s can only be defined once.%n%s", qualifierId, file);
                    }
                }
            else
                {
                if (item.getQualifierNode() != null)
                    {
                    // Recurses with root false; a null result means the child's id was a
                    // duplicate, and that child is dropped.
                    QualifierNode child = createQualifierNodeFromCastor(item.getQualifierNode(), 
                        attributeDefs, allQualifiers, usedQualifiers, false, map, file);
                    if (child != null)
                        childNodes.add(child);
                    }
                else
                    {
                    assert item.getConstraints() != null;
                    // Constraint-selected qualifiers are added without the duplicate check used
                    // for id references.
                    Constraint<Qualifier> constraint = ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs, 
                            LocationRelations.NONE, item.getConstraints(), node.getId(), RegionConfigType.QUALIFIERS, file);

                    Qualifiers candidates = getSubSet(allQualifiers, constraint);
                    // An empty selection only logs a warning; the node is still created, possibly
                    // without qualifiers.
                    if (candidates.isEmpty())
                        {
                        log.warn("Config.Warn: No qualifiers found for qualifier node %s%n%s", node.getId(), file);
                        }
                    candidates.forEach(q ->
                        {
                        qualifiers.add(q);
                        usedQualifiers.add(q);
                        });
                    }
                }
            }
        }

    private static Qualifiers getSubSet(UnmodifiableSet<Qualifier> allQualifiers, Constraint<Qualifier> constraint)
        {
        // Only qualifiers that have every attribute the constraint requires are passed to
        // constraint.isValid, which is evaluated with Long.MAX_VALUE as its time argument.
        AttributeText[] requiredAttributes = ConstraintUtils.getRequiredAttributeText(constraint);
        Qualifier[] subSet = Qualifier.clasz.newArrayFromWhere(allQualifiers,
                q -> q.hasAttributeValues(requiredAttributes) &&
                constraint.isValid(q, Long.MAX_VALUE));
        return QualifierUtils.asList(subSet);
        }

    static QualifierNode create(@Nullable QualifierNodeComplexType castor, AttributeDefs attributeDefs,
        UnmodifiableSet<Qualifier> qualifiers, Map<String, QualifierNode> map, ConfigFile file)
        {
        Arguments.require.notNull(qualifiers);
        // Returns NONE when there are no qualifiers or no castor element, so no tree is built.
        if (qualifiers.isEmpty())
            return NONE;
        
        if (castor == null)
            return NONE;

        // The new set, sized to the qualifier count, becomes the usedQualifiers shared by every
        // node in the walk.
        return createQualifierNodeFromCastor(castor, attributeDefs, qualifiers,
                new HashSet<>(qualifiers.size()), true, map, file);
        }
    
    /**
     * Builds one flat node with id and name root, a NONE parent, no child nodes and all region
     * qualifiers directly under it.
     */
    static QualifierNode createAllQualifiersRootNode(RegionQualifiers qualifiers)
        {
        QualifierNode managedQualifiers = new QualifierNode("root", "root");
        managedQualifiers.initParentNode(NONE);
        managedQualifiers.initChildNodes(QualifierNodes.NONE);
        managedQualifiers.initChildQualifiers(qualifiers);
        return managedQualifiers;
        }

    @Nullable
    private static QualifierNode createQualifierNodeFromCastor(QualifierNodeComplexType castor, 
        AttributeDefs attributeDefs, UnmodifiableSet<Qualifier> allQualifiers, Set<Qualifier> usedQualifiers, 
        boolean root, Map<String, QualifierNode> map, ConfigFile file)
        {
        String id = TextUtils.intern(castor.getId());
        String name = TextUtils.intern(castor.getName(), id);

        ArrayBuilder<QualifierNode> childNodes = clasz.newArrayBuilder();
        ArrayBuilder<Qualifier> childQualifiers = Qualifier.clasz.newArrayBuilder();
        
        // The full subtree is processed before the leftover pass below, so by then usedQualifiers
        // holds every qualifier placed anywhere in the tree.
        collectChildren(castor, attributeDefs, allQualifiers, usedQualifiers, 
            childQualifiers, childNodes, map, file);

        // the root node also receives every qualifier not used by any node, except non-of-group qualifiers
        if (root) allQualifiers.forEachWhere(q -> !usedQualifiers.contains(q) && !q.isNonOfGroup(), childQualifiers::add);
        
        // An empty child list becomes QualifierNodes.NONE.
        QualifierNodes nodes = QualifierNodes.createQualifierNodes(childNodes.build());
        Qualifiers qualifiers = QualifierUtils.asList(childQualifiers);

        // The node is created only after its children exist; the children then get their parent
        // link here.
        QualifierNode managedQualifiers = new QualifierNode(id, name);
        nodes.forEach(n -> n.initParentNode(managedQualifiers));
        managedQualifiers.initChildNodes(nodes);
        managedQualifiers.initChildQualifiers(qualifiers);

        try
            {
            // The shared map enforces unique node ids across the tree. Because children are
            // registered first, the map fills bottom-up. A root whose id is a duplicate makes
            // create return null.
            CollectionUtils.extend(map, managedQualifiers.id, managedQualifiers);
            // The root receives NONE as its parent only after it has registered successfully.
            if (root) managedQualifiers.initParentNode(NONE);
            return managedQualifiers;
            }
        catch (DuplicateException e)
            {
            log.error("Duplicate qualifier node id  %s used%n%s", managedQualifiers.id, file);
            return null;
            }
        }



    @Override
    public String toString()
        {
        if (this == NONE) return "none";

        // For example, name Rivers and id riv give Rivers (riv); when name equals id, only the id
        // is shown.
        if (cachedToString == null)
            {
            if (TextUtils.equals(name, id)) cachedToString = id;
            else
                cachedToString = String.format("%s (%s)", name, id);
            }
        return cachedToString;
        }

    @Override
    public long getMemorySize()
        {
        // isAlreadyCounted makes shared objects count once. parentNode is not followed, so the
        // walk runs only downward.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;

        long total = clasz.getShallowMemorySize() +
        childNodes.getMemorySize();

        // A RegionQualifiers instance, as held by the node from createAllQualifiersRootNode, is
        // not added to this total.
        if (qualifiers.getClass() != RegionQualifiers.class)
            total += qualifiers.getMemorySize();

        return total;
        }

    @Override
    public boolean isNone()
        {
        return this == NONE;
        }
    }

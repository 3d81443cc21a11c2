/*
 * Represents one node in a tree that groups a region's parameters, with an id, a name, a
 * description, its own parameters and its child nodes. create builds the tree bottom-up, either
 * from parsed configuration objects through createParameterNodeFromCastor and collectChildren, or
 * from the node tables, and registers every node in a shared id-to-node map. Children exist before
 * their parent, so the links are set after construction through one-shot init methods that throw
 * when called twice. The getters throw until the matching init has run. NONE stands for an absent
 * tree.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ParameterNodeComplexType;
import nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoiceItem;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.tables.external.ParameterNodeParametersTable;
import nl.ixvodex.fews.system.data.tables.external.ParameterNodesTable;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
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
public final class ParameterNode implements Identifiable, MemorySizeProvider, None {

    public static final Clasz<ParameterNode> clasz = Clasz.get(ParameterNode.class);
    private static final Logger log = LogManager.getLogger();

    public static final ParameterNode NONE = new ParameterNode();

    @NullForNone
    private final String id;
    private final String name;
    private final String description;

    /**
     * Set together with sortedChildParametersByName by initChildParameters, and holds only this
     * node's direct parameters, not those of child nodes.
     */
    @Nullable // null before initChildParameters
    private Parameters parameters = null;

    @Nullable // null before initParentNode
    private ParameterNode parentNode = null;

    @Nullable // null before initChildNodes
    private ParameterNodes childNodes = null;

    @Nullable // null before initChildParameters
    private Parameter[] sortedChildParametersByName = null;

    @Nullable
    private String cachedToString = null;

    /**
     * NONE gets empty parameters and child nodes up front so the init methods are never needed for
     * it. Its parentNode stays null.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private ParameterNode() {
        id = null;
        name = "none";
        description = "";
        parameters = Parameter.NONE;
        childNodes = ParameterNodes.NONE;
        sortedChildParametersByName = Clasz.get(Parameter.class).emptyArray();
    }

    public ParameterNode(String id, String name, String description) {
        Arguments.require.notNull(id).notNull(name).notNull(description);
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * One-shot: a second call throws through illegalStateWhen, which keeps a tree link fixed once
     * it has been set. The other two init methods follow the same rule.
     */
    public void initParentNode(ParameterNode parentNode) {
        Arguments.require.notNull(parentNode);
        ExceptionUtils.illegalStateWhen(this.parentNode != null, "parentNode already initialized");
        this.parentNode = parentNode;
    }

    public void initChildNodes(ParameterNodes childNodes) {
        Arguments.require.notNull(childNodes);
        ExceptionUtils.illegalStateWhen(this.childNodes != null, "childNodes already initialized");
        this.childNodes = childNodes;
    }

    /**
     * Keeps the given list and a separate new array sorted by Parameter's natural ordering, so the
     * sort does not reorder the passed list.
     */
    public void initChildParameters(Parameters parameters) {
        Arguments.require.notNull(parameters);
        ExceptionUtils.illegalStateWhen(this.parameters != null, "childParameters already initialized");
        this.parameters = parameters;
        this.sortedChildParametersByName = Parameter.clasz.newArrayFrom(parameters);
        Arrays.sort(this.sortedChildParametersByName);
    }

    @Override
    @NullForNone
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the internal array itself, so callers must not modify it.
     */
    public Parameter[] getSortedChildParametersByName() {
        ExceptionUtils.illegalStateWhen(this.sortedChildParametersByName == null, "initChildParameters should be called immediately after construction of ParameterNode");
        return this.sortedChildParametersByName;
    }

    public Parameters getParameters() {
        ExceptionUtils.illegalStateWhen(this.parameters == null, "initChildParameters should be called immediately after construction of ParameterNode");
        return this.parameters;
    }

    public ParameterNode getParentNode() {
        ExceptionUtils.illegalStateWhen(this.parentNode == null, "initParentNode should be called immediately after construction of ParameterNode");
        return this.parentNode;
    }

    public ParameterNodes getChildNodes() {
        if (isNone()) {
            return ParameterNodes.NONE;
        }
        ExceptionUtils.illegalStateWhen(this.childNodes == null, "initChildNodes should be called immediately after construction of ParameterNode");
        return this.childNodes;
    }

    /**
     * Checks this node's own parameters first, then recurses into each child through
     * ParameterNodes.contains, so a parameter anywhere in the subtree counts. The asserts state
     * that both init calls have already run.
     */
    public boolean containsParameter(Parameter parameter) {
        if (isNone()) {
            return false;
        }
        assert this.parameters != null;
        assert this.childNodes != null;

        return parameters.contains(parameter) || childNodes.contains(parameter);
    }

    /**
     * Walks the choice items of one configured node in order. Each item is a parameter id, a
     * nested node or a constraints block. collectedParameters is one set shared by the whole tree
     * being built, and it records every parameter placed anywhere so the root can use it
     * afterwards. The two builders belong to the current node only.
     */
    private static void collectChildren(
        ParameterNodeComplexType parameterNodeType, AttributeDefs attributeDefs,
        EntrySet<Parameter> allParameters, Set<Parameter> collectedParameters,
        ArrayBuilder<Parameter> parameterBuilder, ArrayBuilder<ParameterNode> parameterNodeBuilder,
        Map<String, ParameterNode> childParameterNodesById, ConfigFile configFile
    ) {
        int childCount = parameterNodeType.getParameterNodeComplexTypeChoiceCount();
        for (int i = 0; i < childCount; i++) {
            ParameterNodeComplexTypeChoiceItem parameterNodeComplexTypeChoiceItem
                = parameterNodeType.getParameterNodeComplexTypeChoice(i).getParameterNodeComplexTypeChoiceItem();
            String parameterId = parameterNodeComplexTypeChoiceItem.getParameterId();
            if (parameterId != null) {
                // Looks the id up in the EntrySet by its precomputed hash plus an id match. An
                // unknown id is logged and skipped rather than failing the load.
                Parameter parameter = allParameters.get(
                    Parameter.calculateHashCode(parameterId), parameterId, (p, id) -> p.idEquals(id)
                );
                if (parameter == null) {
                    log.error("Config.Error: Could not find parameter %s%n%s", parameterId, configFile);
                } else {
                    try {
                        // The shared set is updated first. A parameter referenced by id a second
                        // time anywhere in the tree therefore makes extend throw before
                        // parameterBuilder.add runs, so it is logged and not added to this node.
                        CollectionUtils.extend(collectedParameters, parameter);
                        parameterBuilder.add(parameter);
                    } catch (DuplicateException e) {
                        log.error("Config.Error: ParameterId %s can only be defined once.%n%s", parameterId, configFile);
                    }
                }
            } else if (parameterNodeComplexTypeChoiceItem.getParameterNode() != null) {
                // Recursion for a nested node, passing false so only the outermost node receives
                // the leftover parameters. A null result, from a duplicate node id, is dropped.
                ParameterNode childParameterNode = createParameterNodeFromCastor(
                    attributeDefs, parameterNodeComplexTypeChoiceItem.getParameterNode(),
                    allParameters, collectedParameters, false, childParameterNodesById,
                    configFile
                );
                if (childParameterNode != null) {
                    parameterNodeBuilder.add(childParameterNode);
                }
            } else {
                assert parameterNodeComplexTypeChoiceItem.getConstraints() != null;
                // The constraint is built with the current node's id and the PARAMETERS config
                // type, and with no location relations.
                Constraint<Parameter> constraint = ConstraintUtils.createAllValidConstraintFromCastor(
                    attributeDefs, LocationRelations.NONE,
                    parameterNodeComplexTypeChoiceItem.getConstraints(),
                    parameterNodeType.getId(), RegionConfigType.PARAMETERS, configFile
                );
                // Constraint matches use a plain add, so they are not checked for duplicates and
                // may also sit in other nodes. They still count as collected for the root.
                getSubSet(allParameters, constraint).forEach(parameter -> {
                        parameterBuilder.add(parameter);
                        collectedParameters.add(parameter);
                    }
                );
            }
        }
    }

    /**
     * Selects every parameter of allParameters that the constraint accepts, evaluated with
     * Long.MAX_VALUE as the time argument, and collapses the result through ParameterUtils.asList.
     */
    private static Parameters getSubSet(EntrySet<Parameter> allParameters, Constraint<Parameter> constraints) {
        //noinspection unchecked
        return ParameterUtils.asList(
            Parameter.clasz.newArrayFromWhere(allParameters, parameter -> constraints.isValid(parameter, Long.MAX_VALUE))
        );
    }

    /**
     * Picks the source in order. No parameters gives NONE, and a configured node type builds the
     * tree from configuration. Otherwise the node tables are read, and a missing nodes table gives
     * NONE. On the table path any exception is logged and turned into NONE.
     */
    static ParameterNode create(
        ConfigFile configFile, @Nullable ParameterNodeComplexType parameterNodeType, AttributeDefs attributeDefs,
        EntrySet<Parameter> allParameters, @Nullable ParameterNodesTable nodesTable, @Nullable ParameterNodeParametersTable parametersTable,
        Map<String, ParameterNode> parameterNodesById, UnmodifiableSet<Parameter> usedParameters
    ) {
        Arguments.require.notNull(allParameters);
        if (allParameters.isEmpty()) {
            return NONE;
        }

        if (parameterNodeType != null) {
            // The new HashSet is the collected set shared by every node of this tree. A null root,
            // from a duplicate id, falls back to NONE.
            ParameterNode parameterNode = createParameterNodeFromCastor(
                attributeDefs, parameterNodeType, allParameters, new HashSet<>(allParameters.size()),
                true, parameterNodesById, configFile
            );
            return Objects.requireNonNullElse(parameterNode, NONE);
        }

        if (nodesTable == null) {
            return NONE;
        }
        try {
            ParameterNode parameterNode = nodesTable.readAll(parameterNodesById);
            if (parameterNode == NONE) {
                return NONE;
            }
            // The assert states that a nodes table always comes with a parameters table. Both
            // calls receive the same parameterNodesById map.
            assert parametersTable != null;
            parametersTable.initChildParameters(parameterNodesById, allParameters, usedParameters);
            return parameterNode;
        } catch (Exception e) {
            log.error("Config.Error: %s", e);
            return NONE;
        }
    }

    /**
     * Builds a flat tree: a single root with id and name "root", parent NONE, no child nodes and
     * every region parameter directly under it.
     */
    static ParameterNode createAllParametersRootNode(RegionParameters allParameters) {
        ParameterNode parameterNode = new ParameterNode("root", "root", "");
        parameterNode.initParentNode(NONE);
        parameterNode.initChildNodes(ParameterNodes.NONE);
        parameterNode.initChildParameters(allParameters);
        return parameterNode;
    }

    /**
     * Builds one node after all its descendants. collectChildren fills the builders, recursing for
     * nested nodes. The node is then created, set as parent of each child, given its children and
     * parameters, and registered by id. Returns null when the id is already registered.
     */
    @Nullable
    private static ParameterNode createParameterNodeFromCastor(
        AttributeDefs attributeDefs, ParameterNodeComplexType parameterNodeType,
        EntrySet<Parameter> parameters, Set<Parameter> collectedParameters,
        boolean isRootNode, Map<String, ParameterNode> parameterNodesById,
        ConfigFile configFile
    ) {
        String id = TextUtils.intern(parameterNodeType.getId());
        // The second argument is the fallback, so the name defaults to the id and the description
        // to an empty string.
        String name = TextUtils.intern(parameterNodeType.getName(), id);
        String description = TextUtils.intern(parameterNodeType.getDescription(), "");
        ArrayBuilder<ParameterNode> parameterNodeBuilder = clasz.newArrayBuilder();
        ArrayBuilder<Parameter> parameterBuilder = Parameter.clasz.newArrayBuilder();
        collectChildren(
            parameterNodeType, attributeDefs, parameters, collectedParameters,
            parameterBuilder, parameterNodeBuilder, parameterNodesById, configFile
        );
        // Runs after the whole tree has been collected, so the root takes every parameter not
        // placed in any node. Example: with A, B and C in the region, a child listing A and a
        // constraint matching B, the root gets C directly.
        if (isRootNode) {
            for (Parameter parameter : parameters) {
                if (!collectedParameters.contains(parameter)) {
                    parameterBuilder.add(parameter);
                }
            }
        }
        ParameterNodes parameterNodes = ParameterNodes.createParameterNodes(parameterNodeBuilder.build());
        Parameters parametersOfRegion = ParameterUtils.asList(parameterBuilder);
        ParameterNode parameterNode = new ParameterNode(id, name, description);
        // Children are built before their parent, so their parent link can only be set here.
        parameterNodes.forEach(p -> p.initParentNode(parameterNode));
        parameterNode.initChildNodes(parameterNodes);
        parameterNode.initChildParameters(parametersOfRegion);
        try {
            // Registration comes after the links are set. A duplicate id throws
            // DuplicateException, which is logged and yields null. Only a root that registered
            // successfully is given NONE as its parent.
            CollectionUtils.extend(parameterNodesById, parameterNode.id, parameterNode);
            if (isRootNode) {
                parameterNode.initParentNode(NONE);
            }
            return parameterNode;
        } catch (DuplicateException e) {
            log.error("Duplicate parameter node id used%n%s", configFile);
            return null;
        }
    }

    @Override
    public String toString() {
        if (this == NONE) {
            return "none";
        }
        // Built once and cached. For name "Water level" and id "H" the text is "Water level (H)";
        // when name equals id it is just "H".
        if (cachedToString == null) {
            if (TextUtils.equals(name, id)) {
                cachedToString = id;
            } else {
                cachedToString = String.format("%s (%s)", name, id);
            }
        }
        return cachedToString;
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }
        // The sorted array is counted shallowly because its elements are the same parameters held
        // in parameters. A RegionParameters list is left out of this node's size.
        long size = ParameterNode.clasz.getShallowMemorySize()
            + MemorySizeUtils.sizeOf(childNodes)
            + MemorySizeUtils.getShallowSizeOf(sortedChildParametersByName);
        if (parameters != null && parameters.getClass() != RegionParameters.class) {
            size += parameters.getMemorySize();
        }
        return size;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}

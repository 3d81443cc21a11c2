/*
 * Builds a tree of parameter groups from a parameters config file and answers membership questions
 * about it. The entry point `createRootParameterNodeFromCastor` reads the unmarshalled root node.
 * `createParameterNodeFromCastor` and `collectChildren` then recurse through it, sharing one set
 * of already referenced parameters across the whole tree. Each parameter can therefore sit under
 * at most one node. The root then takes every parameter that no group referenced. Each node keeps
 * its children in file order and also as a copy sorted by name.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.castor.ParameterNodeComplexType;
import nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.ParametersComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

/**
 * Immutable node: once the constructor has run, the id, name, description, children and sorted
 * array are fixed.
 */
public class ParameterNode {
    private static final Logger log = Logger.getLogger(ParameterNode.class);
    /**
     * Sentinel for "no node": an empty node with id and name "none", no child parameters and
     * `ParameterNodes.NONE` as children.
     */
    public static final ParameterNode NONE = new ParameterNode();
    private final String id;
    private final String name;
    private final String description;
    private final Parameters childParameters;
    private final ParameterNodes childNodes;
    /**
     * Same elements as `childParameters`, but ordered by the comparator given at construction;
     * built once in the constructor so lookups by name order need no re-sort.
     */
    private final Parameter[] sortedChildParametersByName;


    private ParameterNode() {
        id = "none";
        name = "none";
        description = "";
        childParameters = Parameters.NONE;
        childNodes = ParameterNodes.NONE;
        sortedChildParametersByName = new Parameter[0];
    }

    private ParameterNode(final String id, final String name, final String description,
                          final Parameters childParameters,
                          final ParameterNodes childNodes, final Comparator<Parameter> comparator) {
        // All text fields and both child collections must be non-null; an empty group must be
        // passed as an empty collection, not as null.
        if (id == null) {throw new IllegalArgumentException("id == null"); }
        if (name == null) {throw new IllegalArgumentException("name == null"); }
        if (description == null) {throw new IllegalArgumentException("description == null"); }
        if (childParameters == null) {throw new IllegalArgumentException("childParameters == null"); }
        if (childNodes == null) {throw new IllegalArgumentException("childNodes == null"); }
        this.id = id;
        this.name = name;
        this.description = description;
        this.childParameters = childParameters;
        this.childNodes = childNodes;
        // Copies the children by index into a fresh array so that sorting does not change the file
        // order kept in `childParameters`.
        sortedChildParametersByName = new Parameter[childParameters.size()];
        final int n = childParameters.size();
        for (int i = 0; i < n; i++)
            sortedChildParametersByName[i] = childParameters.get(i);
        // `Arrays.sort` on objects is stable, so parameters whose names compare equal keep their
        // relative file order.
        Arrays.sort(sortedChildParametersByName, comparator);  
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description;}


    public Parameters getChildParameters() { return childParameters; }
    /**
     * Returns the internal array itself, not a copy.
     */
    public Parameter[] getSortedChildParametersByName() { return sortedChildParametersByName;}

    /**
     * Orders parameters by `SortUtils.compare` on their names; any pair where either object is not
     * a `Parameter` compares as equal (0).
     */
    private static Comparator<Parameter> getComparatorByName(){
        return  new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof Parameter && o2 instanceof Parameter){
                    Parameter parameter1 = (Parameter) o1;
                    Parameter parameter2 = (Parameter) o2;
                    return SortUtils.compare(parameter1.getName(), parameter2.getName());
                }
                return 0;
            }
        };
    }

    public ParameterNodes getChildNodes() { return childNodes; }

    /**
     * Searches the whole subtree, not only direct children: `ParameterNodes.contains(Parameter)`
     * calls `containsParameter` on each child node in turn. Matching is by parameter id.
     */
    public boolean containsParameter(final Parameter parameter) {
        return childParameters.contains(parameter) || childNodes.contains(parameter);
    }

    /**
     * Walks the choice items of one castor node in file order; each item is either a parameter
     * reference or a nested node, and results are appended to the two output lists.
     */
    private static void collectChildren(final ParameterNodeComplexType castor,
                                        final Parameters allParameters,
                                        final Set<Parameter> referencedParameters,
                                        final List<Parameter> childParameters,
                                        final List<ParameterNode> childNodes,
                                        final ConfigFile configFile, final Comparator<Parameter> comparator) {
        for (int i = 0, n = castor.getParameterNodeComplexTypeChoiceCount(); i < n; i++) {
            final ParameterNodeComplexTypeChoiceItem choice =
                castor.getParameterNodeComplexTypeChoice(i).getParameterNodeComplexTypeChoiceItem();
            final String parameterId = choice.getParameterId();
            if (parameterId != null) {
                final Parameter parameter = allParameters.get(parameterId);
                // An id that is not in `allParameters` is logged and skipped, so a bad reference
                // drops that entry but does not stop loading.
                if (parameter == null) {
                	log.error("Config.Error: Could not find parameter " + parameterId + '\n' + configFile);
                } else {
                    // `referencedParameters` is shared by the whole tree, so a second reference
                    // anywhere, even in another group, fails `add` and is logged and left out.
                    final boolean successful = referencedParameters.add(parameter);
                    if (!successful) {
                        log.error("Config.Error: ParameterId " + parameterId + " can only be defined once." + '\n' + configFile);
                    } else childParameters.add(parameter);
                }
            } else {
                // A choice item without a parameter id is treated as a nested node and built
                // recursively with `rootNode` false, so only the top node collects unreferenced
                // parameters.
                final ParameterNodeComplexType childParameterNode = choice.getParameterNode();
                final ParameterNode childNode =
                    createParameterNodeFromCastor(childParameterNode, allParameters, referencedParameters, false, configFile, comparator);
                childNodes.add(childNode);
            }
        }
    }


    /**
     * Never returns null. With a `parameterGroups` root element, or when reading fails, it returns
     * a flat root node holding all parameters in their given order and no child nodes.
     */
    static ParameterNode createRootParameterNodeFromCastor(final ConfigFile configFile,
                                                           final Parameters allParameters) {  
    	
    	final Comparator<Parameter> comparator = getComparatorByName();
    	
        try {
            final String rootElementName = configFile.getStorage().getConfigFileUnmarshaller().getRootElementName(configFile);
            // A `parameterGroups` file defines no grouping, so the flat root is built without
            // unmarshalling the file.
            if (rootElementName.equals("parameterGroups"))  
            	return new ParameterNode("root", "root", "", allParameters, ParameterNodes.NONE, comparator);

            final ParameterNodeComplexType castor =
                configFile.unmarshal(ParametersComplexType.class).getParameterRootNode();
            // Sized to the parameter count, because at most every parameter is referenced once.
            final Set<Parameter> addedParameters = new HashSet<Parameter>(allParameters.size());
            
            return createParameterNodeFromCastor(castor, allParameters, addedParameters, true, configFile, comparator);
        } catch (Exception e) {
            log.error("Config.Error: cannot load parameterGroups" + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            return new ParameterNode("root", "root", "", allParameters, ParameterNodes.NONE, comparator);
        }
    }

    /**
     * Builds one node and, through `collectChildren`, its whole subtree before returning. The id,
     * name and description pass through `TextUtils.intern`.
     */
    private static ParameterNode createParameterNodeFromCastor(final ParameterNodeComplexType node,
                                                               final Parameters allParameters,
                                                               final Set<Parameter> referencedParameters,
                                                               final boolean rootNode,
                                                               final ConfigFile configFile,
                                                               final Comparator<Parameter> comparator) {
        final String id = TextUtils.intern(node.getId());
        final String name = TextUtils.intern(node.getName(), id);
        final String description = TextUtils.intern(node.getDescription(), "");
        final ArrayList<ParameterNode> childNodeList = new ArrayList<ParameterNode>();
        final ArrayList<Parameter> childParameterList = new ArrayList<Parameter>();
        collectChildren(node, allParameters, referencedParameters, childParameterList, childNodeList, configFile, comparator);
        // Runs after `collectChildren` has finished the full recursion, so `referencedParameters`
        // already holds every parameter used anywhere below. For example, with parameters A, B, C
        // and a group referencing only B, the root gets A and C appended after its own direct
        // children.
        if (rootNode) {
            final int n = allParameters.size();
            for (int i = 0; i < n; i++) {
                final Parameter parameter = allParameters.get(i);
                if (!referencedParameters.contains(parameter)) childParameterList.add(parameter);
            }
        }
        // Empty lists still produce new `ParameterNodes` and `Parameters` objects, not the `NONE`
        // constants.
        final ParameterNodes childNodes = new ParameterNodes(childNodeList.toArray(new ParameterNode[childNodeList.size()]));
        final Parameters childParameters = new Parameters(childParameterList.toArray(new Parameter[childParameterList.size()]));
        return new ParameterNode(id, name, description, childParameters, childNodes, comparator);
    }
}

/*
 * Builds, once per instance, a model of which database tables are linked and in what order they
 * should be processed, from two XML resources on the context class loader. One resource yields a
 * flat list of table names. The other yields, per table, its primary keys, its childtable and
 * tidytable links, its rollingbarrel and canberoot flags and its expiry conditions, stored as
 * nodes in a map keyed by table name. getSortedRollingBarrelTableNames gathers every table
 * reachable through those links and reorders the names with a comparator that follows the links
 * recursively through that map. Getters hand out the stored arrays and map themselves.
 */
package nl.ixvodex.fews.master.data.datamanager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import nl.ixvodex.fews.master.common.util.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class RollingBarrelDatabase {
    private final static String ROLLING_BARREL_TABLES = "nl/ixvodex/fews/master/mc/synchronisation/synchtaskhandling/MC-RollingBarrel.xml";
    private final static String ROLLING_BARREL_RELATIONS = "nl/ixvodex/fews/master/common/synchronisation/synchtaskhandling/rollingbarrel_database.xml";

    /**
     * Names from the table elements of the first resource, in document order; kept separate from
     * the relation map and not used by the sorting.
     */
    private final String[] rollingBarrelTableNames;
    /**
     * Insertion-ordered map from table name to its node; the comparator, hasParent, hasChild and
     * collectRollingBarrelTableNames all look tables up here.
     */
    private final Map<String,RollingBarrelNode> rollingBarrelTree;

    /**
     * Orders a table before any table it reaches through tidytable links (parents) and after any
     * table it reaches through childtable links; tables with no link path between them compare as
     * 0, so this is only a partial order.
     */
    private final Comparator<String> rollingBarrelNodeComparator = new Comparator<String>() {
        public int compare(String s1, String s2) {
            if (hasParent(s1, s2))
                return -1;
            if (hasParent(s2, s1))
                return 1;
            if (hasChild(s1, s2))
                return 1;
            if (hasChild(s2, s1))
                return -1;
            return 0;
        }
    };

    /**
     * One link to another table; localKeys[i] pairs with remoteKeys[i], both filled from the same
     * relationship element.
     */
    public static class RollingBarrelRelation
    {
        private final String foreignKeyTableName;
        private final String[] localKeys;
        private final String[] remoteKeys;

        public RollingBarrelRelation(String foreignKeyTableName, String[] localKeys, String[] remoteKeys) {
            this.foreignKeyTableName = foreignKeyTableName;
            this.localKeys = localKeys;
            this.remoteKeys = remoteKeys;
        }

        /**
         * Renders as name,localKeys=a;b,remoteKeys=c;d with keys separated by semicolons.
         */
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append(foreignKeyTableName);
            s.append(",localKeys=");
            for (int i = 0, n = localKeys.length; i < n; ++i)
            {
                if (i > 0)
                    s.append(';');
                s.append(localKeys[i]);
            }
            s.append(",remoteKeys=");
            for (int i = 0, n = remoteKeys.length; i < n; ++i)
            {
                if (i > 0)
                    s.append(';');
                s.append(remoteKeys[i]);
            }
            return s.toString();
        }

        public String getForeignKeyTableName() {
            return foreignKeyTableName;
        }

        /**
         * Returns the stored array itself, so changes by a caller are seen by this relation.
         */
        public String[] getLocalKeys() {
            return localKeys;
        }

        public String[] getRemoteKeys() {
            return remoteKeys;
        }
    }

    // Condition values of an expirecondition element; toSql joins them with OR.
    public static class ExpiryCondition
    {
        private final String columnName;
        private final String[] values;

        public ExpiryCondition(String columnName, String[] values) {
            this.columnName = columnName;
            this.values = values;
        }

        public String toString() {
            return toSql();
        }

        /**
         * Values are appended verbatim inside single quotes; for column status with values a and b
         * the result is status='a' OR status='b', and with no values it is an empty string.
         */
        public String toSql() {
            StringBuilder s = new StringBuilder();
            for (int i = 0, n = values.length; i < n; ++i)
            {
                if (i > 0)
                    s.append(" OR ");
                s.append(columnName);
                s.append("='");
                s.append(values[i]);
                s.append('\'');
            }
            return s.toString();
        }

        public String getColumnName() {
            return columnName;
        }
    }

    /**
     * Everything read for one table element; parents come from tidytable elements and children
     * from childtable elements.
     */
    public static class RollingBarrelNode
    {
        private final String tableName;
        private final boolean rollingBarrel;
        private final boolean root;
        private final String[] primaryKeys;
        private final RollingBarrelRelation[] parents; // foreign --> local
        private final RollingBarrelRelation[] children; // local --> foreign
        private final ExpiryCondition[] expiryConditions;

        public RollingBarrelNode(String tableName, String[] primaryKeys, RollingBarrelRelation[] parents,
                                 RollingBarrelRelation[] children, boolean rollingBarrel, boolean root,
                                 ExpiryCondition[] expiryConditions) {
            this.tableName = tableName;
            this.rollingBarrel = rollingBarrel;
            this.root = root;
            this.expiryConditions = expiryConditions;
            this.primaryKeys = primaryKeys;
            this.parents = parents;
            this.children = children;
        }

        /**
         * Primary keys are written first without a leading comma; the flags appear only when
         * false, so a table shown without them is both rolling barrel and root.
         */
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append(tableName);
            s.append('[');
            if (primaryKeys.length > 0)
            {
                s.append("primaryKeys={");
                for (int i = 0, n = primaryKeys.length; i < n; ++i)
                {
                    if (i > 0)
                        s.append(", ");
                    s.append(primaryKeys[i]);
                }
                s.append('}');
            }
            if (parents.length > 0)
            {
                s.append(",parents={");
                for (int i = 0,n = parents.length; i < n; ++i)
                {
                    if (i > 0)
                        s.append(", ");
                    s.append("parent[");
                    s.append(i);
                    s.append("]={");
                    s.append(parents[i]);
                    s.append('}');
                }
                s.append('}');
            }
            if (children.length > 0)
            {
                s.append(",children={");
                for (int i = 0,n = children.length; i < n; ++i)
                {
                    if (i > 0)
                        s.append(", ");
                    s.append("child[");
                    s.append(i);
                    s.append("]={");
                    s.append(children[i]);
                    s.append('}');
                }
                s.append('}');
            }
            if (!rollingBarrel)
            {
                s.append(",rollingBarrel=");
                s.append(rollingBarrel);
            }
            if (!root)
            {
                s.append(",root=");
                s.append(root);
            }
            if (expiryConditions.length > 0)
            {
                s.append(",expiryConditions={");
                for (int i = 0, n = expiryConditions.length; i < n; ++i)
                {
                    if (i > 0)
                        s.append(", ");
                    s.append(expiryConditions[i]);
                }
                s.append('}');
            }
            s.append(']');
            return s.toString();
        }

        public String getTableName() {
            return tableName;
        }

        public boolean isRollingBarrel() {
            return rollingBarrel;
        }

        public boolean isRoot() {
            return root;
        }

        public ExpiryCondition[] getExpiryConditions() {
            return expiryConditions;
        }

        public String[] getPrimaryKeys() {
            return primaryKeys;
        }

        public RollingBarrelRelation[] getParents() {
            return parents;
        }

        public RollingBarrelRelation[] getChildren() {
            return children;
        }
    }

    /**
     * Both resources are read and parsed here, so a missing or unreadable resource makes
     * construction fail.
     */
    public RollingBarrelDatabase() {
        rollingBarrelTableNames = initRollingBarrelTableNames();
        rollingBarrelTree = initRollingBarrelTree();
    }

    /**
     * Collects the name attribute of every table element anywhere below the root, in document
     * order.
     */
    private static String[] initRollingBarrelTableNames() {
        try(InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(ROLLING_BARREL_TABLES))
        {
            try(InputStreamReader inputStreamReader = new InputStreamReader(in))
            {
                try(BufferedReader bufferedReader = new BufferedReader(inputStreamReader))
                {
                    // The three nested try blocks close the buffered reader, the stream reader and
                    // the input stream in reverse order of opening.
                    Document document = XMLUtils.parseXML(bufferedReader);
                    Element rootElement = document.getDocumentElement();
                    NodeList tableNodeList = rootElement.getElementsByTagName("table");
                    List<String> res = new ArrayList<>();
                    for (int i = 0, n = tableNodeList.getLength(); i < n; ++i)
                    {
                        Element element = (Element)tableNodeList.item(i);
                        res.add(element.getAttribute("name"));
                    }
                    return res.toArray(new String[res.size()]);
                }
            }
        }
        catch (IOException e)
        {
            // An IOException while reading is rethrown unchecked, naming only the resource path.
            throw new RuntimeException("Could not read " + ROLLING_BARREL_TABLES);
        }
    }

    private static String[] getPrimaryKeys(Element tableElement) {
        List<String> res = new ArrayList<>();
        // getElementsByTagName searches all descendants, so primarykey elements nested at any
        // depth inside the table are included.
        NodeList primaryKeyList = tableElement.getElementsByTagName("primarykey");
        for (int i = 0, n = primaryKeyList.getLength(); i < n; ++i)
        {
            Element primaryKeyElement = (Element)primaryKeyList.item(i);
            res.add(primaryKeyElement.getAttribute("name"));
        }
        return res.toArray(new String[res.size()]);
    }

    /**
     * Turns each element into a relation named by its name attribute, pairing the local and remote
     * attributes of its relationship descendants by position.
     */
    private static RollingBarrelRelation[] getRelations(NodeList nodeList) {
        List<RollingBarrelRelation> res = new ArrayList<>();
        for (int i = 0, n = nodeList.getLength(); i < n; ++i)
        {
            Element element = (Element)nodeList.item(i);
            String foreignKeyTableName = element.getAttribute("name");
            NodeList childNodes = element.getElementsByTagName("relationship");
            // Both key arrays are sized to the relationship count, so an element with no
            // relationship children gives a relation with two empty key arrays.
            int keyCount = childNodes.getLength();
            String[] localKeys = new String[keyCount];
            String[] remoteKeys = new String[keyCount];
            for (int j = 0, m = childNodes.getLength(); j < m; ++j)
            {
                Element childElement = (Element)childNodes.item(j);
                localKeys[j] = childElement.getAttribute("local");
                remoteKeys[j] = childElement.getAttribute("remote");
            }
            res.add(new RollingBarrelRelation(foreignKeyTableName, localKeys, remoteKeys));
        }
        return res.toArray(new RollingBarrelRelation[res.size()]);
    }

    /**
     * Builds one condition per expirecondition element below the given element, each holding the
     * value attributes of its condition descendants in document order.
     */
    private static ExpiryCondition[] getExpiryConditions(Element defaultsElement) {
        List<ExpiryCondition> res = new ArrayList<>();
        NodeList nodeList = defaultsElement.getElementsByTagName("expirecondition");
        for (int i = 0, n = nodeList.getLength(); i < n; ++i) {
            Element element = (Element)nodeList.item(i);
            String columnName = element.getAttribute("columnname");

            List<String> values = new ArrayList<>();
            NodeList conditionNodeList = element.getElementsByTagName("condition");
            for (int j = 0, m = conditionNodeList.getLength(); j < m; ++j)
            {
                Element conditionElement = (Element)conditionNodeList.item(j);
                String value = conditionElement.getAttribute("value");
                values.add(value);
            }
            res.add(new ExpiryCondition(columnName, values.toArray(new String[values.size()])));
        }
        return res.toArray(new ExpiryCondition[res.size()]);
    }

    /**
     * LinkedHashMap keeps tables in document order; if a table name occurs twice, the later node
     * replaces the earlier one but keeps the first position.
     */
    private static Map<String,RollingBarrelNode> initRollingBarrelTree() {
        Map<String,RollingBarrelNode> res = new LinkedHashMap<>();
        try(InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(ROLLING_BARREL_RELATIONS))
        {
            try(InputStreamReader inputStreamReader = new InputStreamReader(in))
            {
                try(BufferedReader bufferedReader = new BufferedReader(inputStreamReader))
                {
                    Document document = XMLUtils.parseXML(bufferedReader);
                    Element rootElement = document.getDocumentElement();
                    NodeList tableNodeList = rootElement.getElementsByTagName("table");
                    for (int i = 0, n = tableNodeList.getLength(); i < n; ++i) {
                        Element element = (Element)tableNodeList.item(i);
                        String tableName = element.getAttribute("name");
                        String[] primaryKeys = getPrimaryKeys(element);
                        // childtable elements become children and tidytable elements become
                        // parents; hasChild and hasParent follow these arrays respectively.
                        RollingBarrelRelation[] children = getRelations(element.getElementsByTagName("childtable"));
                        RollingBarrelRelation[] parents = getRelations(element.getElementsByTagName("tidytable"));
                        // Only the first defaults element of the table is read; its two flags and
                        // expiry conditions come from it.
                        Element defaultsElement = (Element)element.getElementsByTagName("defaults").item(0);
                        // A flag is true only when the attribute value is exactly the string true;
                        // any other value gives false.
                        boolean rollingBarrel = "true".equals(defaultsElement.getAttributeNode("rollingbarrel").getValue());
                        boolean root = "true".equals(defaultsElement.getAttributeNode("canberoot").getValue());
                        ExpiryCondition[] expiryConditions = getExpiryConditions(defaultsElement);

                        RollingBarrelNode node = new RollingBarrelNode(tableName, primaryKeys, parents, children, rollingBarrel, root, expiryConditions);
                        res.put(tableName, node);
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not read " + ROLLING_BARREL_RELATIONS);
        }
        return res;
    }

    /**
     * Depth-first search of the tidytable links: true when parentTableName is a direct parent of
     * tableName or is reached through a parent's own parents.
     */
    private boolean hasParent(String tableName, String parentTableName) {
        // A table never counts as its own parent, so the comparator returns 0 when both names are
        // equal.
        if (tableName.equals(parentTableName))
            return false;
        RollingBarrelNode rollingBarrelNode = rollingBarrelTree.get(tableName);
        // Names that are not keys in the map have no parents, so they fall through to the later
        // checks in the comparator.
        if (rollingBarrelNode == null)
            return false;
        RollingBarrelRelation[] parents = rollingBarrelNode.getParents();
        if (parents == null)
            return false;
        for (int i = 0, n = parents.length; i < n; ++i)
        {
            String foreignKeyTableName = parents[i].getForeignKeyTableName();
            if (foreignKeyTableName.equals(parentTableName))
                return true;
            // Recursion continues from the parent's name, so a chain A to B to C makes C a parent
            // of A.
            if (hasParent(foreignKeyTableName, parentTableName))
                return true;
        }
        return false;
    }

    /**
     * Same depth-first search as hasParent but along childtable links, so a chain A to B to C
     * makes C a child of A.
     */
    private boolean hasChild(String tableName, String childTableName) {
        if (tableName.equals(childTableName))
            return false;
        RollingBarrelNode rollingBarrelNode = rollingBarrelTree.get(tableName);
        if (rollingBarrelNode == null)
            return false;
        RollingBarrelRelation[] children = rollingBarrelNode.getChildren();
        if (children == null)
            return false;
        for (int i = 0, n = children.length; i < n; ++i)
        {
            String foreignKeyTableName = children[i].getForeignKeyTableName();
            if (foreignKeyTableName.equals(childTableName))
                return true;
            if (hasChild(foreignKeyTableName, childTableName))
                return true;
        }
        return false;
    }

    /**
     * Depth-first walk along both child and parent links from the node; the set doubles as the
     * visited mark, so each table is entered once even where links form loops.
     */
    private void collectRollingBarrelTableNames(Set<String> res, RollingBarrelNode node) {
        String tableName = node.getTableName();
        if (res.contains(tableName))
                return;
        res.add(tableName);
        RollingBarrelRelation[] children = node.getChildren();
        for (int i = 0, n = children.length;i <  n; ++i)
        {
            String childTableName = children[i].getForeignKeyTableName();
            // Each linked table name is looked up in the map and its node is visited in turn, so
            // every table reachable from the node ends up in the set.
            collectRollingBarrelTableNames(res, rollingBarrelTree.get(childTableName));
        }
        RollingBarrelRelation[] parents = node.getParents();
        for (int i = 0, n = parents.length; i < n; ++i)
        {
            String parentTableName = parents[i].getForeignKeyTableName();
            collectRollingBarrelTableNames(res, rollingBarrelTree.get(parentTableName));
        }
    }

    /**
     * Starts from every node in the map, so the result holds every key and every table reachable
     * from one.
     */
    public String[] getSortedRollingBarrelTableNames() {
        // The TreeSet removes duplicates and yields names in alphabetical order, which is the
        // starting order the swap loop works from.
        Set<String> rollingBarrelTableNameSet = new TreeSet<>();
        for (RollingBarrelNode node : rollingBarrelTree.values())
            collectRollingBarrelTableNames(rollingBarrelTableNameSet, node);

        String[] res = rollingBarrelTableNameSet.toArray(new String[rollingBarrelTableNameSet.size()]);

        // Each pass compares every pair i before j and swaps them when the comparator puts res[i]
        // after res[j]; passes repeat until one makes no swap.
        boolean swapped = true;
        while (swapped)
        {
            swapped = false;
            for (int i = 0, n = res.length; i < n; ++i)
            {
                for (int j = i + 1; j < n; ++j)
                {
                    // Example: for tables A and B where B lists A as a tidytable, the start order
                    // is A, B; compare(A, B) finds B has parent A and returns 1, so they swap to
                    // B, A, and the next pass finds compare(B, A) returns -1 and stops.
                    if (rollingBarrelNodeComparator.compare(res[i], res[j]) == 1)
                    {
                        String tmp = res[i];
                        res[i] = res[j];
                        res[j] = tmp;
                        swapped = true;
                    }
                }
            }
        }


        return res;
    }

    /**
     * Returns the stored array, not a copy.
     */
    public String[] getRollingBarrelTableNames() {
        return rollingBarrelTableNames;
    }

    /**
     * Returns the live map, so changes by a caller also change what hasParent, hasChild and the
     * sorting see.
     */
    public Map<String, RollingBarrelNode> getRollingBarrelTree() {
        return rollingBarrelTree;
    }

    /**
     * Names in the map's insertion order, that is the order tables first appear in the relations
     * resource.
     */
    public String[] getRollingBarrelNodeNames() {
        Set<String> res = rollingBarrelTree.keySet();
        return res.toArray(new String[res.size()]);
    }

    /**
     * Gives null for a name that has no table element in the relations resource.
     */
    public RollingBarrelNode getRollingBarrelNode(String tableName) {
        return rollingBarrelTree.get(tableName);
    }
}

package nl.ixvodex.fews.configmanagement;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.FewsXmlValidator;

import org.apache.commons.collections.map.LRUMap;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The Class ConfigValidate.
 */
public class ConfigValidate
{

    /** The log. */
    private static final Logger log = Logger.getLogger(ConfigValidate.class);

    /** The m validation results map. */
    private HashMap mValidationResultsMap;

    /** The m data access. */
    private ConfigDataAccess mDataAccess;

    /** The progress counter. */
    private int progressCounter;

    /** The node LRU cache. */
    private LRUMap nodeCache;

    /** The reference list LRU cache. */
    private LRUMap refListCache;

    /**
     * Instantiates a new config validate.
     * 
     * @param dataAccess
     *            the data access
     * @param directValidation
     *            True if this is for a direct automatic validation or false if automatic validation on start up
     * @param gui
     *            the Gui
     */
    public ConfigValidate(ConfigDataAccess dataAccess, boolean directValidation, ConfigurationManagementGui gui)
    {
        mValidationResultsMap = new HashMap();
        mDataAccess = dataAccess;
        this.nodeCache = new LRUMap(10);
        this.refListCache = new LRUMap(10);
    }

    /**
     * Gets the validation state name.
     * 
     * @param name
     *            the name
     * @return the ValidationEnum
     */
    public ValidationEnum getValidationState(String name)
    {
        return (ValidationEnum) mValidationResultsMap.get(name);
    }

    /**
     * Validate the selected tree node and all of it's children. Returns true if all checks passed.
     * 
     * @param baseNode
     *            the node to validate
     * @param importTreePanel
     *            the tree panel
     * @return true, if validate
     */
    public boolean validate(ConfigurationNode baseNode, ThreadSafeDynamicConfigTree importTreePanel)
    {
        boolean validateSuccess = true;
        if (baseNode.isLeaf())
        {
            try
            {
                validateSuccess = validateNode(baseNode, importTreePanel);
            }
            catch(Exception e)
            {
                log.error("Error validation node " + baseNode, e);
                baseNode.setValidationState(ValidationEnum.FAILURE);
                validateSuccess = false;
            }
        }
        else
        {
            progressCounter = 0;
            validateSuccess = cycleThroughTree(baseNode, importTreePanel);
            if (baseNode.getDataRelation() == DataRelationSimpleType.ROOTNODE)
            {
                validateSuccess = validateRootNode(baseNode);
            }
        }
        checkAllParentValidation(baseNode);
        refListCache.clear();

        return validateSuccess;
    }

    /**
     * Iterate up the parent chain from the selected node to ensure the correct icon is displayed.
     * 
     * @param node
     *            the node
     */
    public static void checkAllParentValidation(ConfigurationNode node)
    {
        if (node.getParent() != null)
        {
            checkParentValidation(node);
            if (node.getParent().getParent() != null)
            {
                checkParentValidation((ConfigurationNode) node.getParent());
                if (node.getParent().getParent().getParent() != null)
                {
                    checkParentValidation((ConfigurationNode) node.getParent().getParent());
                }
            }
        }
    }

    /**
     * Cycle through the tree from the selected node downwards and validate each leaf node.
     * 
     * @param parentNode
     *            the parent node
     * @param treePanel
     *            the tree panel
     * @return true, if all leaf nodes below the parent node validated successfully
     */
    private boolean cycleThroughTree(ConfigurationNode parentNode, ThreadSafeDynamicConfigTree treePanel)
    {
        Enumeration nodeEnum = parentNode.children();
        boolean parentValidate = true;

        ConfigurationNode grandParentNode = (ConfigurationNode) parentNode.getParent();
        String path;
        if (grandParentNode != null && !grandParentNode.isRoot())
        {
            path = grandParentNode.toString() + "/" + parentNode.toString();
        }
        else
        {
            path = parentNode.toString();
        }
        ConfigThreadTask.setMessage("Validating files: " + path);

        while (nodeEnum.hasMoreElements())
        {
            ConfigurationNode curNode = (ConfigurationNode) nodeEnum.nextElement();
            if (curNode.isLeaf())
            {
                ConfigThreadTask.setCurrent(progressCounter++);

                try
                {
                    if (!validateNode(curNode, treePanel))
                    {
                        parentValidate = false;
                    }
                }
                catch (Exception ee)
                {
                    log.error("Error validation node " + curNode, ee);
                    parentValidate = false;
                }
            }
            else
            {
                // Recurse into the children
                if (!cycleThroughTree(curNode, treePanel))
                {
                    parentValidate = false;
                }
            }
        }

        if (parentValidate)
        {
            parentNode.setValidationState(ValidationEnum.SUCCESS);
        }
        else
        {
            parentNode.setValidationState(ValidationEnum.FAILURE);
        }
        return parentValidate;
    }

    /**
     * Validate root node. Returns true if all checks passed.
     * 
     * @param rootNode
     *            the root node
     * @return true, if validate root node
     */
    private boolean validateRootNode(ConfigurationNode rootNode)
    {
        Enumeration nodeEnum = rootNode.children();
        while (nodeEnum.hasMoreElements())
        {
            ConfigurationNode curNode = (ConfigurationNode) nodeEnum.nextElement();
            if (curNode.getValidationState() == ValidationEnum.FAILURE)
            {
                rootNode.setValidationState(ValidationEnum.FAILURE);
                return false;
            }
        }
        rootNode.setValidationState(ValidationEnum.SUCCESS);
        return true;
    }

    /**
     * Validates a node for secondary validation. Returns true if all checks passed.
     * 
     * @param configNode
     *            the config node
     * @param treePanel
     *            The config tree panel
     * @return true, if config file was validated successfully.
     */
    private boolean validateNode(ConfigurationNode configNode, ThreadSafeDynamicConfigTree treePanel) throws Exception
    {
        boolean validate = false;

        if (configNode.isValidationRequired() && configNode.getFileType() == ConfigFileTypeSimpleType.XML)
        {
            if (!configNode.isTitle())
            {
                // Validate node if it is a valid row and a valid column and XML file type.
                String columnValue = configNode.toString();
                String tableName = configNode.getTableName();
                String columnName = configNode.getColumnName();
                String activeVersion = configNode.getActiveVersion();

                if (activeVersion == null)
                {
                    configNode.setValidationState(ValidationEnum.UNTRIED);
                    return true;
                }

                // Get the list of validation refs
                ArrayList configRefs = configNode.getConfigRefs();
                // Get the config type
                String typeName = configNode.getConfigType();
                String content = null;

                // Load in the content and file type if not already retrieved
                if (configRefs == null || typeName == null)
                {
                    if (typeName == null)
                    {
                        // Get config file type from the database
                        content = ConfigDataAccess.retrieveContentFromDB(tableName, columnName, columnValue, activeVersion);
                        typeName = ConfigManFileOperations.getType(content);

                        configNode.setConfigType(typeName);
                    }

                    if (configRefs == null)
                    {
                        // Load ref list from DB
                        configRefs = mDataAccess.getValidationRefsList(typeName);
                        configNode.setConfigRefs(configRefs);
                    }
                }
                if (configNode.getChildTypes() == ConfigurationNode.SAME_TYPE_CHILD)
                {
                    configNode.setChildTypes(new String[] { typeName });
                }

                if (configRefs.size() == 0)
                {
                    configNode.setValidationState(ValidationEnum.SUCCESS);
                    return true;
                }
                else
                {
                    boolean allPassed = true;
                    validate = false;
                    for (int i = 0; i < configRefs.size(); i++)
                    {
                        ConfigValidationRef configRef = (ConfigValidationRef) configRefs.get(i);
                        String sourceElement = configRef.getSourceElement();
                        String sourceAttribute = configRef.getSourceAttribute();
                        String refType = configRef.getRefType();
                        String refElement = configRef.getRefElement();
                        String refAttribute = configRef.getRefAttribute();
                        boolean refOptional = configRef.isRefOptional();

                        ConfigurationNode refNode = findNodeWithName(refType, treePanel);
                        if (refNode == null)
                        {
                            if (!refOptional)
                            {
                                // Mark as failure
                                log.warn("Validation ref : " + refType + " can not be found to reference config group: " + tableName + ", configuration:  " + columnValue);
                                configNode.setValidationState(ValidationEnum.FAILURE);
                                validate = false;
                                return validate;
                            }
                        }
                        else
                        {

                            // Get the references from the check node

                            try
                            {
                                if (content == null)
                                {
                                    content = ConfigDataAccess.retrieveContentFromDB(tableName, columnName, columnValue, activeVersion);
                                }
                                List<String> refList = getRefList(refNode, refElement, refAttribute);
                                List<String> sourceList = getMatchedNodes(content, sourceElement, sourceAttribute);
                                sourceList.removeAll(refList);
                                if (!sourceList.isEmpty())
                                {
                                    String subDir = ConfigDataAccess.getSubDir(tableName, columnName, columnValue, activeVersion);
                                    if (!"".equals(subDir))
                                    {
                                        subDir += "/";
                                    }
                                    allPassed = false;

                                    // Mark as failure and continue
                                    log.warn("Secondary validation failure in configuration: " + tableName + ":" + subDir + columnValue + ".\n" + "The following "
                                            + getXmlRefDescription(sourceElement, sourceAttribute) + " are not referenced " + " in " + refNode.getTableName() + ":" + refNode + " by "
                                            + getXmlRefDescription(refElement, refAttribute) + " : " + sourceList);
                                }
                            }
                            catch (SAXException saxe)
                            {
                                // Log error and quit
                                log.warn("Error during secondary validation of XML in config group: " + tableName + " configuration: " + columnValue + " or ref config group: "
                                        + refNode.getTableName() + " ref config: " + refNode);
                                configNode.setValidationState(ValidationEnum.FAILURE);
                                validate = false;
                                return validate;
                            }
                        }
                    }

                    if (allPassed)
                    {
                        configNode.setValidationState(ValidationEnum.SUCCESS);
                    }
                    else
                    {
                        // Mark as failure
                        configNode.setValidationState(ValidationEnum.FAILURE);
                    }
                    validate = allPassed;
                }
            }
            else
            {
                // This is title do not validate later.
                if (configNode.isTitle() && configNode.isLeaf())
                {
                    configNode.setValidationState(ValidationEnum.SUCCESS);
                    validate = true;
                }
            }

        }
        else
        {
            // Set as successful and continue - non XML files for example
            configNode.setValidationState(ValidationEnum.SUCCESS);
            validate = true;
        }
        return validate;
    }

    /**
     * Gets the xml ref description.
     * 
     * @param elementName
     *            the element name
     * @param attributeName
     *            the attribute name
     * @return the xml ref description
     */
    private String getXmlRefDescription(String elementName, String attributeName)
    {
        if (attributeName == null || attributeName.length() == 0)
        {
            return "'" + elementName + "' elements";
        }
        else
        {
            return "'" + attributeName + "' attributes of '" + elementName + "' elements";
        }
    }

    /**
     * Check the validation state of the parent nodes based on the validation state of there children.
     * 
     * @param baseNode
     *            the node whose parent is checked
     * @return true if all successful otherwise false
     */
    private static boolean checkParentValidation(ConfigurationNode baseNode)
    {
        ConfigurationNode parentNode = (ConfigurationNode) baseNode.getParent();
        if (parentNode != null)
        {
            Enumeration nodeEnum = parentNode.children();
            boolean parentValidate = true;

            while (nodeEnum.hasMoreElements())
            {
                ConfigurationNode curNode = (ConfigurationNode) nodeEnum.nextElement();

                // Only check failure or not run
                if (curNode.getValidationState() == ValidationEnum.FAILURE)
                {
                    parentNode.setValidationState(ValidationEnum.FAILURE);
                    return false;
                }
                else if (curNode.getValidationState() == ValidationEnum.UNTRIED)
                {
                    parentValidate = false;
                }
            }

            if (parentValidate)
            {
                parentNode.setValidationState(ValidationEnum.SUCCESS);
            }
            else
            {
                parentNode.setValidationState(ValidationEnum.UNTRIED);
            }
        }
        return true;
    }

    /**
     * Get the values of all element nodes (or their attribute) matching the passed element and attribute.
     * 
     * @param xmlContent
     *            the xml content
     * @param element
     *            the element
     * @param attribute
     *            the attribute
     * @return the matched nodes
     * @throws SAXException
     *             the SAX exception
     */
    private static List<String> getMatchedNodes(String xmlContent, String element, String attribute) throws SAXException
    {
        List<String> refs = new ArrayList<String>();
        try
        {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            // Do not resolve external entities
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            xmlReader.setContentHandler(new ConfigValidateContentHandler(element, attribute, refs));
            InputSource inputSource = new InputSource(new StringReader(xmlContent));
            xmlReader.parse(inputSource);
        }
        catch (IOException e)
        {
            throw new SAXException(e);
        }
        catch (ParserConfigurationException e)
        {
            throw new SAXException(e);
        }
        return refs;
    }

    /**
     * This method takes a parent node and builds a hashmap of the leaf children and their validation state.
     * 
     * @param parentNode
     *            the parent node
     * @param group
     *            true if group of configs required
     */
    public void populateValidationMap(ConfigurationNode parentNode, boolean group)
    {
        mValidationResultsMap = new HashMap();

        Enumeration nodeEnum = parentNode.children();

        while (nodeEnum.hasMoreElements())
        {
            ConfigurationNode curNode = (ConfigurationNode) nodeEnum.nextElement();
            if (curNode.isLeaf())
            {
                String name = curNode.toString();
                ValidationEnum validateState = curNode.getValidationState();

                mValidationResultsMap.put(name, validateState);
            }
        }
    }

    /**
     * The import and validation operation.
     * 
     * @param resource
     *            the resource
     * @param content
     *            the content to validate
     * @return true, if successful
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public boolean importValidationCheckCastor(String resource, String content) throws IOException
    {
        try
        {
            FewsXmlValidator.validate(resource, content);
            return true;
        }
        catch (FewsException e)
        {

            log.error("Validation.Error: validation error occured for resource: " + resource + "! Please check log file for details!", e);
            return false;
        }
    }

    /**
     * Return the first config node that matches the passed name starting at the root of the passed tree model.
     * 
     * @param refType
     *            The typename of the confignode to search for
     * @param treePanel
     *            the tree panel
     * @return the configuration node with the name otherwise null
     */
    private ConfigurationNode findNodeWithName(String refType, ThreadSafeDynamicConfigTree treePanel)
    {
        Object cachedCopy = nodeCache.get(refType);
        if (cachedCopy != null)
        {
            return (ConfigurationNode) cachedCopy;
        }

        ConfigurationNode node = treePanel.findNodeWithName(refType);

        nodeCache.put(refType, node);
        return node;
    }

    /**
     * Gets the ref list from the reference node based on the source section of the config validation ref.
     * 
     * @param refNode
     *            The reference node
     * @param refElement
     *            The reference element
     * @param refAttribute
     *            the reference attribute
     * @return The list
     * @throws Exception
     *             on error
     */
    private List<String> getRefList(ConfigurationNode refNode, String refElement, String refAttribute) throws Exception
    {
        String key = refNode.getUserObject() + "+" + refElement + "+" + refAttribute;
        Object cachedCopy = refListCache.get(key);
        if (cachedCopy != null)
        {
            return (List<String>) cachedCopy;
        }

        String refColumnValue = refNode.toString();
        String refTableName = refNode.getTableName();
        String refColumnName = refNode.getColumnName();
        String refActiveVersion = refNode.getActiveVersion();
        if (refActiveVersion == null)
        {
            return new ArrayList<String>();
        }
        else
        {
            String refContent = ConfigDataAccess.retrieveContentFromDB(refTableName, refColumnName, refColumnValue, refActiveVersion);
            List<String> refList = getMatchedNodes(refContent, refElement, refAttribute);

            refListCache.put(key, refList);
            return refList;
        }
    }

}

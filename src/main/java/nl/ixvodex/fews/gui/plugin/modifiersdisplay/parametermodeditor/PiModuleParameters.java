/*
 * Wraps a model-parameters XML tree as a flat, index-addressed parameter list for the parameter
 * modifier editor. Every constructor builds or takes the tree, then calls initParameters, which
 * copies each group's parameters, in group order, into one list. Index-based getters and setters
 * read and write the parameter objects in that list, which are the same objects held in the tree.
 * Structural edits change the tree and then update the list, and getXml writes the tree back to
 * XML text.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.system.data.config.region.Location;

import org.apache.log4j.Logger;

/**
 * ModelParameters PI XML wrapper.
 *
 */
public class PiModuleParameters implements ParametersModel {
    private static final Logger log = Logger.getLogger(PiModuleParameters.class);

    private final ModelParametersComplexType castor;
    /**
     * Stays Location.NONE unless the Location constructor sets it; no other method reads it.
     */
    private Location resolvedTemplateLocation = Location.NONE;
    /**
     * A flat snapshot of the tree's parameters, so it must be rebuilt or edited whenever groups or
     * parameters are added or removed, or indexes drift from the tree.
     */
    private List<ModelParameterComplexType> parameters;
    private String modifierName;

    public String getModifierName() {
        return modifierName;
    }

    public void setModifierName(String modifierName) {
        this.modifierName = modifierName;
    }

    public PiModuleParameters() {
        castor = new ModelParametersComplexType();
        initParameters();
    }

    public PiModuleParameters(final Location resolvedTemplateLocation) {
        castor = new ModelParametersComplexType();
        this.resolvedTemplateLocation = resolvedTemplateLocation;
        initParameters();
    }

    public Location getResolvedTemplateLocation() {
        return resolvedTemplateLocation;
    }

    /**
     * Parses the XML text into the tree; a null string is rejected before parsing, and parse
     * failures surface as IOException.
     */
    public PiModuleParameters(String xmlString) throws IOException{
        if (xmlString == null)
            throw new IllegalArgumentException("xmlString == null");


        castor = PiCastorUtils.createCastorFromXmlText(xmlString, ModelParametersComplexType.class);
        initParameters();
    }

    public PiModuleParameters(ModelParametersComplexType modelParametersComplexType) {
        if (modelParametersComplexType == null)
            throw new IllegalArgumentException("modelParametersComplexType == null");

        castor = modelParametersComplexType;
        initParameters();
    }

    /**
     * Replaces the list rather than clearing it. For groups holding [a, b] and [c], the list
     * becomes [a, b, c], so a parameter's index is its position across all groups in order.
     */
    private void initParameters() {
        parameters = new ArrayList<>();
        for (ModelParameterGroupComplexType modelParameterGroupComplexType : castor.getGroup()) {
            ModelParameterComplexType[] modelParameterComplexTypes = modelParameterGroupComplexType.getModelParameterGroupComplexTypeChoice().getParameter();
            List<ModelParameterComplexType> parameterComplexTypeList = Arrays.asList(modelParameterComplexTypes);
            parameters.addAll(parameterComplexTypeList);
        }
    }

    public ModelParameterComplexType getModelParameterComplexType(final int index) {
        return parameters.get(index);
    }

    /**
     * Only tests whether integer text is present; the text is not parsed here.
     */
    public boolean isInteger(final int index) {
        return parameters.get(index).getModelParameterComplexTypeChoice().getIntValue() != null;
    }

    public boolean isDouble(final int index) {
        return parameters.get(index).getModelParameterComplexTypeChoice().getDblValue() != null;
    }

    @Override
    public int parameterCount() {
        return parameters.size();
    }

    @Override
    public int groupCount() {
        return castor.getGroupCount();
    }

    /**
     * Expects exactly {parameterId, groupId}; any other array, or no match, yields -1.
     */
    @Override
    public int getIndexOfParameter(String[] paramterIds) {
        if (paramterIds == null)
            return -1;
        if (paramterIds.length != 2)
            return -1;

        String paramterId = paramterIds[0];
        String groupId = paramterIds[1];

        ModelParameterComplexType groupParameter = null;

        // The scan continues through later groups, so the last group with a matching id that
        // contains the parameter wins. If nothing matches, indexOf(null) returns -1.
        for (ModelParameterGroupComplexType groupComplexType : castor.getGroup()) {
            if (groupComplexType.getId().equals(groupId)) {
                ModelParameterGroupComplexTypeChoice groupComplexTypeChoice = groupComplexType.getModelParameterGroupComplexTypeChoice();
                ModelParameterComplexType[] modelParameterComplexTypes = groupComplexTypeChoice.getParameter();
                for (ModelParameterComplexType modelParameterComplexType : modelParameterComplexTypes) {
                    if (modelParameterComplexType.getId().equals(paramterId)) {
                        groupParameter = modelParameterComplexType;
                        break;
                    }
                }
            }
        }

        return parameters.indexOf(groupParameter);
    }

    @Override
    public String getParameterId(int index) {
        ModelParameterComplexType parameter = parameters.get(index);
        return parameter.getId();
    }
    @Override
    public String getParameterName(int index) {
        ModelParameterComplexType parameter = parameters.get(index);
        return parameter.getName();
    }
    @Override
    public String getParameterDescription(int index) {
        ModelParameterComplexType parameter = parameters.get(index);
        return parameter.getDescription();
    }
    @Override
    public Object getParameterValue(int index) {
        ModelParameterComplexType parameter = parameters.get(index);
        return getParameterValue(parameter);
    }
    /**
     * The first non-null choice in the order bool, double, int, string, table decides the type.
     * Numeric text is trimmed before parsing, so " 12 " gives Integer 12, while non-numeric text
     * makes valueOf throw NumberFormatException.
     */
    private  Object getParameterValue(ModelParameterComplexType parameter) {
        ModelParameterComplexTypeChoice modelParameterComplexTypeChoice = parameter.getModelParameterComplexTypeChoice();
        // The binding keeps the values as their xml text.
        if (modelParameterComplexTypeChoice.getBoolValue() != null) {
            return Boolean.valueOf(modelParameterComplexTypeChoice.getBoolValue().trim());
        }
        if (modelParameterComplexTypeChoice.getDblValue() != null) {
            return Double.valueOf(modelParameterComplexTypeChoice.getDblValue().trim());
        }
        if (modelParameterComplexTypeChoice.getIntValue() != null) {
            return Integer.valueOf(modelParameterComplexTypeChoice.getIntValue().trim());
        }
        if (modelParameterComplexTypeChoice.getStringValue() != null) {
            return modelParameterComplexTypeChoice.getStringValue();
        }
        if (modelParameterComplexTypeChoice.getTable() != null) {
            return modelParameterComplexTypeChoice.getTable();
        }
        return null;
    }
    @Override
    public void setParameterValue(int index, Object value) {
        ModelParameterComplexType parameter = parameters.get(index);
        setParameterValue(parameter, value);
    }
    /**
     * A null value is ignored, leaving the stored value as it was. Values are stored as their
     * String.valueOf text, so Double 1.5 is kept as "1.5". The Integer check follows the Double
     * check, but only exact classes match, so other Number types fall through to the exception.
     */
    private  void setParameterValue(ModelParameterComplexType parameter,Object value) {
        if (parameter == null)
            throw new IllegalArgumentException("parameter == null");
        if (value == null)
            return;
        ModelParameterComplexTypeChoice modelParameterComplexTypeChoice = parameter.getModelParameterComplexTypeChoice();
        if (value instanceof Boolean) {
            modelParameterComplexTypeChoice.setBoolValue(String.valueOf(value));
            return;
        }
        if (value instanceof Double) {
            modelParameterComplexTypeChoice.setDblValue(String.valueOf(value));
            return;
        }
        if (value instanceof Integer) {
            modelParameterComplexTypeChoice.setIntValue(String.valueOf(value));
            return;
        }
        if (value instanceof String) {
            modelParameterComplexTypeChoice.setStringValue((String) value);
            return;
        }
        if (value instanceof GlobalTableComplexType) {
            modelParameterComplexTypeChoice.setTable((GlobalTableComplexType) value);
            return;
        }

        throw new UnsupportedOperationException("Unsupported value type " +value.getClass());
    }

    @Override
    public String getGroupId(int index) {
        // Adds up group sizes until the index falls inside one. With groups of 3 and 2 parameters,
        // index 4 fails 4 < 3, then passes 4 < 5 and returns the second group's id. An index at or
        // past the total returns null.
        int count = 0;
        for (ModelParameterGroupComplexType modelParameterGroupComplexType : castor.getGroup()) {
            count += modelParameterGroupComplexType.getModelParameterGroupComplexTypeChoice().getParameterCount();
            if (index < count)  return modelParameterGroupComplexType.getId();
        }
        return null;
    }
    @Override
    public String getXml() {
        // An empty tree yields null instead of XML, and so does a write failure, which is logged
        // first.
        if (castor.getGroupCount() == 0) return null;
        try {
            return PiCastorUtils.getXmlText(castor, "parameters", "pi_modelparameters.xsd");
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * id and groupId must not be null. The new parameter starts with an empty value choice. It
     * joins the last group whose id matches, or a new group appended to the tree, and the flat
     * list is rebuilt in tree order.
     */
    @Override
    public int addParameter(String id,String groupId,String name,String description) {
        if (id == null)
            throw new IllegalArgumentException("id == null");
        if (groupId == null)
            throw new IllegalArgumentException("groupId == null");

        ModelParameterComplexType parameterComplexType = new ModelParameterComplexType();
        parameterComplexType.setId(id);
        parameterComplexType.setName(name);
        parameterComplexType.setDescription(description);
        parameterComplexType.setModelParameterComplexTypeChoice(new ModelParameterComplexTypeChoice());

        ModelParameterGroupComplexType castorGroup = null;

        // No break, so with duplicate group ids the last match is used.
        for (ModelParameterGroupComplexType groupComplexType : castor.getGroup()) {
            if (groupComplexType.getId().equals(groupId)) {
                castorGroup = groupComplexType;
            }
        }
        if (castorGroup == null) {
            castorGroup = new ModelParameterGroupComplexType();
            castorGroup.setId(groupId);
            ModelParameterGroupComplexTypeChoice groupComplexTypeChoice = new ModelParameterGroupComplexTypeChoice();
            castorGroup.setModelParameterGroupComplexTypeChoice(groupComplexTypeChoice);
            castor.addGroup(castorGroup);
        }

        castorGroup.getModelParameterGroupComplexTypeChoice().addParameter(parameterComplexType);
        // The new parameter sits inside its group, not at the end, so the whole list is rebuilt to
        // keep indexes in tree order.
        initParameters();


        // Found by identity in the rebuilt list, so the caller gets the new parameter's flat
        // index.
        return parameters.indexOf(parameterComplexType);
    }

    @Override
    public boolean removeParameter(String[] parameterKeys) {
        int indexOfParameter = getIndexOfParameter(parameterKeys);
        if (indexOfParameter < 0) return false;

        // The list entry is removed first, and the tree removal below decides the result. If no
        // group id matches, the list has already lost the entry and false is returned.
        ModelParameterComplexType parameterComplexType = parameters.remove(indexOfParameter);
        for (ModelParameterGroupComplexType groupComplexType : castor.getGroup()) {
            if (groupComplexType.getId().equals(parameterKeys[1])) {
                return groupComplexType.getModelParameterGroupComplexTypeChoice().removeParameter(parameterComplexType);
            }
        }
        return false;
    }
}

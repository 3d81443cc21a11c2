/*
 * Reads the panel's argument string to find an optional predefined workflow and modifier type,
 * looking each name up in the given RegionConfig. All parsing happens in the constructor, and the
 * getters then report what was found. When the arguments are null or contain no keyword, the
 * workflow stays WorkflowDescriptor.NONE and the modifier type stays null.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.TextUtils;

public class ModifierPanelArgumentsParser {

    private WorkflowDescriptor workflowDescriptor = WorkflowDescriptor.NONE;
    private ModifierType modifierEditorType = null;

    public ModifierPanelArgumentsParser(String arguments, RegionConfig regionConfig) {
        if (arguments == null) {
            return;
        }

        // Splits the arguments at spaces, with the single quote given to TextUtils.split as its
        // quote character.
        String[] split = TextUtils.split(arguments, ' ', '\'');
        boolean readWorkflow = false;
        boolean readModifier = false;
        // A keyword only arms a flag, and the next token is used as the value. The workflow checks
        // come first, so in "workflow modifier" the word "modifier" is looked up as a workflow
        // name. "workflow" matches in any letter case, but "modifier" only in lower case, and a
        // later pair replaces an earlier one.
        for (String readPart : split) {
            if (readPart.equalsIgnoreCase("workflow")) {
                readWorkflow = true;
            } else if (readWorkflow) {
                workflowDescriptor = regionConfig.getWorkflowDescriptors().get(readPart);
                readWorkflow = false;
            } else if ("modifier".equals(readPart)) {
                readModifier = true;
            } else if (readModifier) {
                modifierEditorType = regionConfig.getModifierTypes().getModifierType(readPart);
                readModifier = false;
            }
        }
    }

    public boolean initForPreDefinedWorkflow() {
        return workflowDescriptor != WorkflowDescriptor.NONE;
    }

    public boolean hasPredefinedModifier() {
        return modifierEditorType != null;
    }

    public WorkflowDescriptor getWorkflowDescriptor() {
        return workflowDescriptor;
    }

    public ModifierType getModifierEditorType() {
        return modifierEditorType;
    }
}

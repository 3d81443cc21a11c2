package nl.ixvodex.fews.system.data.config;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;

public final class ResolvePropertyUtils {

    private ResolvePropertyUtils() {
    }

    /**
     * Create a Properties object with predefined property variables for the given TaskRunDescriptor.
     *
     * @param descriptor The task run descriptor for which properties have to be created.
     * @return Properties object with predefined property variables like TASK_ID and WHAT_IF_ID.
     */
    public static Properties getPredefinedTemplateProperties(TaskRunDescriptor descriptor) {
        Properties.Builder properties = new Properties.Builder();
        properties.addString("TASK_ID", descriptor.getTaskDescriptor().getId());
        properties.addString("TASK_RUN_ID", descriptor.getId());
        properties.addString("TASK_RUN_ID_FOR_PATH", FileUtils.replaceInvalidFileNameChars(descriptor.getId(), '_'));
        properties.addString("TASK_DESCRIPTION", descriptor.getTaskDescriptor().getDescription());
        // trimToNull makes a blank or whitespace-only user id count as missing.
        properties.addString("TASK_USER_ID", TextUtils.defaultIfNull(TextUtils.trimToNull(descriptor.getTaskDescriptor().getUserId()), "none"));
        properties.addString("WHAT_IF_ID", TextUtils.defaultIfNull(descriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getUserDefinedId(), "none"));
        // The "none" default is applied before the character replacement, so the path variant is
        // "none" as well.
        properties.addString("WHAT_IF_ID_FOR_PATH", FileUtils.replaceInvalidFileNameChars(TextUtils.defaultIfNull(descriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getUserDefinedId(), "none"), '_'));
        properties.addString("WHAT_IF_NAME", TextUtils.defaultIfNull(descriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getName(), "none"));
        return properties.build();
    }

    /**
     * Add unknown values for the predefined property variables like TASK_ID and WHAT_IF_ID.
     *
     * @param properties Properties to which the predefined variables have to be added.
     * @return Properties with predefined variables having values with unknown.
     */
    public static Properties addUnknownPredefinedTemplateProperties(Properties properties) {
        Properties.Builder newProperties = new Properties.Builder();

        // Copy existing properties
        newProperties.addAll(properties);

        // Add predefined properties
        newProperties.addString("TASK_ID", "unknown");
        newProperties.addString("TASK_RUN_ID", "unknown");
        newProperties.addString("TASK_RUN_ID_FOR_PATH", "unknown");
        newProperties.addString("TASK_DESCRIPTION", "unknown");
        newProperties.addString("TASK_USER_ID", "unknown");
        newProperties.addString("WHAT_IF_ID", "unknown");
        newProperties.addString("WHAT_IF_ID_FOR_PATH", "unknown");
        newProperties.addString("WHAT_IF_NAME", "unknown");
        return newProperties.build();
    }
}

/*
 * Keeps task descriptors in a list and, for each, the XML text of its task properties as read when
 * it was added. continueScan ignores its arguments and returns all descriptors in add order;
 * loadTaskPropertiesAsXmlText serves the stored text.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskPropertiesUnmarshaller;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;

class TasksMem implements TaskDescriptorsStorage {
    private List<TaskDescriptor> list = new ArrayList<TaskDescriptor>();

    private Map<TaskDescriptor, String> taskPropertiesAsXmlText = new HashMap<TaskDescriptor, String>();

    public TaskDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors, WhatIfScenarioDescriptors whatIfScenarioDescriptors, TaskPropertiesUnmarshaller taskPropertiesUnmarshaller) throws DataStoreException {
        return list.toArray(new TaskDescriptor[list.size()]);
    }

    public String loadTaskPropertiesAsXmlText(TaskDescriptor taskDescriptor) throws DataStoreException {
        // Returns null for a descriptor that was never added.
        return taskPropertiesAsXmlText.get(taskDescriptor);
    }

    public void addAll(TaskDescriptor[] taskDescriptors) throws DataStoreException {
        // A null element passes this check, is added to the list, and then throws
        // NullPointerException at getTaskProperties.
        if (taskDescriptors == null) throw new IllegalArgumentException("taskDescriptors == null");
        for (int i = 0; i < taskDescriptors.length; i++) {
            TaskDescriptor taskDescriptor = taskDescriptors[i];
            list.add(taskDescriptor);
            // The text is read once here, so later changes to the task properties are not seen by
            // loadTaskPropertiesAsXmlText; a task added twice gets two list entries but one map
            // entry holding the later text.
            taskPropertiesAsXmlText.put(taskDescriptor, taskDescriptor.getTaskProperties().getXmlText());
        }
    }

}

/*
 * Keeps task run descriptors in a list, plus two maps keyed by descriptor: one for the task run
 * properties as XML text and one for archive meta data. continueScan ignores its arguments and
 * returns every descriptor added. The XML map is written by saveTaskRunPropertiesAsXmlText and
 * addTaskRunCompletionAndArchiveMetaData and read by loadTaskRunPropertiesAsXmlText; the meta data
 * map pairs saveArchiveMetaData with loadArchiveMetaData. The maps do not check the list, so text
 * or meta data can be saved for a descriptor never added, and delete touches all three.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunUnmarshaller;

class TaskRunsMem implements TaskRunDescriptorsStorage {
    private List<TaskRunDescriptor> list = new ArrayList<TaskRunDescriptor>();

    private Map<TaskRunDescriptor, String> xmlTexts = new HashMap<TaskRunDescriptor, String>();
    private Map<TaskRunDescriptor, ArchiveMetaData> metaDataMap = new HashMap<TaskRunDescriptor, ArchiveMetaData>();


    public TaskRunDescriptor[] continueScan(TaskDescriptors taskDescriptors, SystemActivityDescriptors systemActivityDescriptors, Config config, TaskRunUnmarshaller unmarshaller, TaskRunDescriptor.StatusChangeListener statusChangeListener) throws DataStoreException {
        return list.toArray(new TaskRunDescriptor[list.size()]);
    }

    @Override
    public void continueScanCompletionInfo(TaskRunDescriptors taskRunDescriptors, Map<TaskRunDescriptor, TaskRunStatus> newStatuses) {
    }

    public void saveTaskRunPropertiesAsXmlText(TaskRunDescriptor taskRunDescriptor, String xmlText) throws DataStoreException {
        if (taskRunDescriptor == null) throw new NullPointerException("argument taskRunDescriptor");
        if (xmlText == null) throw new NullPointerException("argument blob");
        // A second save for the same descriptor replaces the earlier text.
        xmlTexts.put(taskRunDescriptor, xmlText);
    }

    public void saveArchiveMetaData(TaskRunDescriptor taskRunDescriptor, ArchiveMetaData archiveMetaData) throws DataStoreException {
        if (taskRunDescriptor == null) throw new NullPointerException("argument taskRunDescriptor");
        if (archiveMetaData == null) throw new NullPointerException("Argument archiveMetaData missing");
        metaDataMap.put(taskRunDescriptor, archiveMetaData);
    }

    @Override
    public void addTaskRunCompletionAndArchiveMetaData(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        // A null descriptor gives IllegalArgumentException here, while the other methods throw
        // NullPointerException for it.
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        // The text is built from the descriptor's unsaved archive meta data and earliest expiry
        // time and overwrites any text saved for it; metaDataMap is not touched, so
        // loadArchiveMetaData still returns only what saveArchiveMetaData stored.
        xmlTexts.put(taskRunDescriptor, taskRunDescriptor.getTaskRunProperties().getXmlText(
                taskRunDescriptor.getUnsavedArchiveMetaData(),
                taskRunDescriptor.getEarliestExpiryTime()));
    }

    public void approve(TaskRunDescriptor taskRunDescriptor) {
        // Nothing is stored on approval; the method only checks that the status is already
        // approved and throws otherwise.
        if (!taskRunDescriptor.getStatus().isApproved()) {
            throw new IllegalArgumentException("The specified task run descriptor is not approved:" + this);
        }
    }

    public void delete(TaskRunDescriptor taskRunDescriptor) {
        // Removing through keySet removes matching entries from xmlTexts itself, since a HashMap
        // key set is a view backed by the map.
        TaskRunDescriptor.removeTaskRun(xmlTexts.keySet(), taskRunDescriptor);
        // removeAll drops every entry equal to the descriptor, not just the first, so one added
        // twice is fully gone.
        list.removeAll(Arrays.asList(taskRunDescriptor));
        metaDataMap.remove(taskRunDescriptor);
    }

    public String loadTaskRunPropertiesAsXmlText(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        if (taskRunDescriptor == null) throw new NullPointerException("argument taskRunDescriptor");
        // Returns null when no text was saved for this descriptor.
        return xmlTexts.get(taskRunDescriptor);
    }

    @Override
    public ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor taskRunDescriptor, TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
        if (taskRunDescriptor == null) throw new NullPointerException("Argument taskRunDescriptor missing");
        // Returns null when saveArchiveMetaData was never called for this descriptor.
        return metaDataMap.get(taskRunDescriptor);
    }

    public void addAll(TaskRunDescriptor[] taskRunDescriptors) throws DataStoreException {
        if (taskRunDescriptors == null) throw new NullPointerException("argument taskRunDescriptors");
        // A null element inside the array is accepted and will appear in later scans.
        list.addAll(Arrays.asList(taskRunDescriptors));
    }
}

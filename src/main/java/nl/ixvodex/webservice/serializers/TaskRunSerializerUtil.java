/*
 * Maps a task run's internal status to the PI task-run status enum, pairing INVALID through
 * APPROVED_PARTLY_SUCCESSFUL with VALUE_0 through VALUE_8 in the order the cases are listed.
 */
package nl.ixvodex.webservice.serializers;

import nl.ixvodex.fews.castor.pi.types.TaskRunStatusEnumStringType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;

public final class TaskRunSerializerUtil {
	private TaskRunSerializerUtil(){
	}

	/**
	 * Never returns null for the nine listed statuses. Any other status throws
	 * UnsupportedOperationException naming the status id, and a null status fails at the switch
	 * with NullPointerException; neither is caught by PiXmlTaskRunsSerializer.
	 */
	public static TaskRunStatusEnumStringType getStatus(TaskRunDescriptor taskRunDescriptor) {
		final TaskRunStatus status = taskRunDescriptor.getStatus();
		switch (status) {
			case INVALID:
				return TaskRunStatusEnumStringType.VALUE_0;
			case PENDING:
				return TaskRunStatusEnumStringType.VALUE_1;
			case TERMINATED:
				return TaskRunStatusEnumStringType.VALUE_2;
			case RUNNING:
				return TaskRunStatusEnumStringType.VALUE_3;
			case FAILED:
				return TaskRunStatusEnumStringType.VALUE_4;
			case COMPLETED_FULLY_SUCCESSFUL:
				return TaskRunStatusEnumStringType.VALUE_5;
			case COMPLETED_PARTLY_SUCCESSFUL:
				return TaskRunStatusEnumStringType.VALUE_6;
			case APPROVED:
				return TaskRunStatusEnumStringType.VALUE_7;
			case APPROVED_PARTLY_SUCCESSFUL:
				return TaskRunStatusEnumStringType.VALUE_8;
			default:
				throw new UnsupportedOperationException("Unsupported status type: " + status.getId());
		}	
	}
}

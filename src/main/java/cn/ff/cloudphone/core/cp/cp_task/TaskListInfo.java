/*
 * Device task list with lookups by session or package, local task creation, and the pVal total
 * that DeviceInfo.getRemainingPVal subtracts.
 */
package cn.ff.cloudphone.core.cp.cp_task;

import cn.ff.cloudphone.base.util.ListDataSet;

public class TaskListInfo extends ListDataSet<TaskInfo>
{
	public TaskInfo removeBySession(String sessionId)
	{
		if (items == null)
			return null;

		int pos = 0;
		for (TaskInfo taskInfo : items)
		{
			if (taskInfo.sessionId.equals(sessionId))
			{
				// Removing by index inside the for-each works only because the method returns at
				// once instead of continuing the iteration.
				items.remove(pos);
				return taskInfo;
			}
			++pos;
		}

		return null;
	}

	public TaskInfo findByPackName(String packName)
	{
		if (isEmpty())
			return null;

		TaskInfo result = null;
		for (TaskInfo taskInfo : items)
		{
			if (taskInfo.packName.equals(packName))
			{
				result = taskInfo;
				break;
			}
		}
		return result;
	}

	public TaskInfo findBySessionId(String sessionId)
	{
		if (isEmpty())
			return null;

		TaskInfo result = null;
		for (TaskInfo taskInfo : items)
		{
			if (taskInfo.sessionId.equals(sessionId))
			{
				result = taskInfo;
				break;
			}
		}
		return result;
	}

	/**
	 * Marks the task STATUS_SUCCESS so its pVal counts in getTotalPVal at once.
	 */
	public void addTask(String pkgName, String appName, int pValue)
	{
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.packName = pkgName;
		taskInfo.appName = appName;
		taskInfo.pVal = pValue;
		taskInfo.status = TaskInfo.STATUS_SUCCESS;
		add(taskInfo);
	}

	/**
	 * Example: tasks of 30 (success), 20 (idle) and 10 (status 1) sum to 50, since status 1
	 * matches neither isActive nor isFinished.
	 */
	public int getTotalPVal(){
		int total=0;
		if(!isEmpty()){
			for(TaskInfo task:this){
				if(task.isActive()||task.isFinished())
					total+=task.getPVal();
			}
		}
		return total;
	}

}

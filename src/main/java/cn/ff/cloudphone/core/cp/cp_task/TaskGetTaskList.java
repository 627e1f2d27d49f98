/*
 * Fetches one device's task list: doRequest sends a request carrying the virtualid parameter, with
 * this task as the response callback.
 */
package cn.ff.cloudphone.core.cp.cp_task;

import cn.ff.cloudphone.base.Result;

class TaskGetTaskList extends TaskBase<TaskListInfo, TaskListResult>
{
	private String virtualId;

	TaskGetTaskList()
	{
		// Priority 2, above the default of 1 set in TaskRoot.
		withPriority(2);
	}

	public TaskGetTaskList withVirtualId(String virtualId)
	{
		this.virtualId = virtualId;
		return this;
	}

	@Override
	protected String getUrl()
	{
		return "http://www.baidu.com";
	}

	@Override
	protected void doRequest()
	{
		TaskListInfo localValue = null;
		// startRequest here resolves to this class's own private method, which sends the request
		// directly.
		if (needsReload() || localValue == null || localValue.isEmpty())
			startRequest();
		else
			notifyEmpty(localValue);
	}

	@Override
	protected void handleResult(Result result)
	{
	}

	private int startRequest()
	{
		setLogTag("Request_TaskList");
		return buildRequester().addParam("virtualid", virtualId).execute(TaskListResult.class, this);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TaskGetTaskList))
			return false;

		TaskGetTaskList other = (TaskGetTaskList) obj;
		// Two tasks for the same virtualId count as equal.
		return other.virtualId.equals(virtualId);
	}
}

/*
 * Base for tasks that each make one request. execute attaches a callback and, unless a request is
 * already in flight, marks the task working and calls the subclass's doRequest. Subclasses build
 * their request with buildRequester, which reads the static URL, key and auth fields shared by
 * every task. They finish with notifyCallbacks or notifyEmpty, which mark the task complete and
 * send one result to all attached callbacks.
 */
package cn.ff.cloudphone.core.cp.cp_task;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.core.cp.cp_req.RequestCallback;
import cn.ff.cloudphone.core.cp.cp_req.Requester;

import java.util.ArrayList;

/**
 * 任务基类
 *
 * @param <T>数据类型
 * @param <R>返回类型
 */
public abstract class TaskBase<T, R extends Result> extends TaskRoot<T> implements RequestCallback<R>
{


	private enum TaskStatus
	{
		S_Init,       //新任务
		S_Working,    //工作中
		S_Complete    //完成
	}

	/**
	 * 300 * 1000 ms, which is five minutes; needsReload compares the elapsed time against it.
	 */
	protected static long timeout = 300 * 1000; //超时，单位毫秒
	protected Requester requester = null;
	protected ArrayList<TaskCallback<T>> callbacks = null; //回调列表

	protected static String userId;
	protected static String sessionToken;
	protected static String deviceToken;

	private static final Result emptyResult = new Result();
	protected static String clientId = "";
	protected static String clientSecret = "";

	protected static final String emptyString = "";

	protected long lastExecuteTime = 0; //最后执行时间
	protected int executeCount = 0; //执行次数

	protected long workStartTime = 0;   //任务开始执行的时间

	protected static String apiKey = "";
	protected static String baseUrl = "";

	protected TaskStatus status = TaskStatus.S_Init;

	protected static void setLogTag(String tag)
	{
	}

	@Override
	public Task execute(TaskCallback callback)
	{
		return runWithCallback(callback);
	}

	protected Requester buildRequester()
	{
		String url = getUrl();
		requester = new Requester<>(baseUrl, apiKey).setUrl(url).setHost("");
		return requester;
	}

	/**
	 * Records the time and count of each attempt before the subclass sends its request.
	 */
	private void startRequest()
	{
		lastExecuteTime = System.currentTimeMillis();
		++executeCount;
		doRequest();
	}

	void addCallback(TaskCallback<T> callback)
	{
		if (callback == null)
			return;

		if (callbacks == null)
			callbacks = new ArrayList<TaskCallback<T>>();

		callbacks.add(callback);
	}

	/**
	 * An execute while the task is working only attaches its callback, so repeated calls share one
	 * response; after completion the next execute starts a new request.
	 */
	public TaskBase<T, R> runWithCallback(TaskCallback<T> callback)
	{
		addCallback(callback);
		if (status == TaskStatus.S_Working)
		{
			log(toString() + "-execute.  working - detach ");
		} else
		{
			log(toString() + "-execute new task");
			status = TaskStatus.S_Working;
			startRequest();
		}
		return this;
	}

	public String getTaskName()
	{
		//限定长度
		String taskName = toString();
		// Example: the default toString "cn.ff.cloudphone.core.cp.cp_task.TaskGetTaskList@1b2c"
		// gives "cp.cp_task.TaskGetTaskList", skipping the 5 characters of "core." and cutting at
		// '@'.
		int pos1 = taskName.indexOf("core.");
		if (pos1 < 0)
			pos1 = 0;
		int pos2 = taskName.indexOf('@', pos1);
		String result = taskName.substring(pos1 + 5, pos2);
		return result;
	}

	@Override
	public void onResult(int reqCode, Result result)
	{
		result.setTask(this);
	}

	/**
	 * Every callback gets the same result. Status becomes Complete before any of them runs, so
	 * an execute from a callback or later starts a new request.
	 */
	protected void notifyCallbacks(Result result, T data)
	{
		status = TaskStatus.S_Complete;
		if (callbacks != null && !callbacks.isEmpty())
		{
			// Iterates over a copy, so a callback that executes this task again and adds a
			// callback does not break the loop.
			for (TaskCallback<T> callback : new ArrayList<TaskCallback<T>>(callbacks))
			{
				callback.onComplete(result, data);
			}
		}
	}

	protected void notifyEmpty(T data)
	{
		notifyCallbacks(emptyResult, data);
	}

	protected boolean needsReload()
	{
		return forceLoad || getElapsed() > timeout;
	}

	protected long getElapsed()
	{
		// Stays zero until workStartTime is set, so needsReload then depends only on forceLoad.
		return workStartTime == 0 ? 0 : System.currentTimeMillis() - workStartTime;
	}

	/**
	 * These setters write static fields, so they apply to every task; buildRequester reads baseUrl
	 * and apiKey on each call.
	 */
	protected static void setBaseConfig(String baseUrl, String apiKey)
	{
		TaskBase.baseUrl = baseUrl;
		TaskBase.apiKey = apiKey;
	}

	static void setAuthInfo(String sessionToken, String userId, String deviceToken)
	{
		TaskBase.userId = userId;
		TaskBase.sessionToken = sessionToken;
		TaskBase.deviceToken = deviceToken;
	}

	static void setClientInfo(String clientId, String clientSecret)
	{
		TaskBase.clientId = clientId;
		TaskBase.clientSecret = clientSecret;
	}

	protected abstract String getUrl();

	protected abstract void doRequest();

	protected abstract void handleResult(Result result);

	protected void log(String logInfo)
	{
	}
}

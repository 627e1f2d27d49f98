/*
 * Chainable task contract: set priority, force reload, execute with a callback.
 */
package cn.ff.cloudphone.core.cp.cp_task;

public interface Task<T>
{
	Task<T> setPriority(int priority);

	Task<T> execute(TaskCallback<T> callback);

	Task<T> setForceLoad(boolean forceLoad);
}

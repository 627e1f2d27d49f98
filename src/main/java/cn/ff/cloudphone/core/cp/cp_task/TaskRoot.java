/*
 * Holds priority (default 1) and forceLoad for tasks; the setters return this so calls can chain
 * before execute.
 */
package cn.ff.cloudphone.core.cp.cp_task;

/**
 * 任务根
 */
public abstract class TaskRoot<T> implements Task<T>
{
	protected boolean forceLoad = false;
	protected int priority = 1;

	@Override
	public Task setPriority(int priority)
	{
		return withPriority(priority);
	}

	public TaskRoot<T> withPriority(int priority)
	{
		this.priority = priority;
		return this;
	}

	@Override
	public Task<T> setForceLoad(boolean force)
	{
		this.forceLoad = force;
		return this;
	}
}

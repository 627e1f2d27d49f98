package cn.ff.cloudphone.core.cp.cp_task;

import cn.ff.cloudphone.base.Result;

/**
 * 任务回调函数
 *
 * @param <T> 数据格式
 */
public interface TaskCallback<T>
{
	/**
	 * Called once per finished run for each registered callback. result may be the shared empty
	 * Result.
	 */
	void onComplete(Result result, T data);
}

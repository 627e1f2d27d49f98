/*
 * Response body whose tasklist JSON array Gson reads into TaskInfo entries.
 */
package cn.ff.cloudphone.core.cp.cp_task;

import cn.ff.cloudphone.base.Result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class TaskListResult extends Result
{
	@SerializedName("tasklist")
	ArrayList<TaskInfo> taskList;
}

/*
 * Holds one cloud device's Gson-mapped fields and its task list, and works out how much pVal is
 * left after those tasks. Devices sort by creation time. equals and copyFrom cover the same seven
 * server fields, so a server copy can be compared with a held instance and merged into it. The
 * visible, selected and locked flags default to true and sit outside that comparison.
 */
package cn.ff.cloudphone.core.cp.cp_task;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 设备信息
 */
public class DeviceInfo implements Comparable
{
	/**
	 * Orders devices by createTime, earliest first; an argument that is not a DeviceInfo fails the
	 * cast.
	 */
	@Override
	public int compareTo(Object obj)
	{
		return compareCreateTime((DeviceInfo) obj);
	}

	@SerializedName("is_init")
	private boolean initialized = false;
	@SerializedName("name")
	private String name = "";

	@SerializedName("label")
	private String label = "";
	@SerializedName("group")
	private String group = "";
	/**
	 * isStillValid increments this each time it finds the device expired; nothing in this class
	 * resets it.
	 */
	private int failCount = 0;
	private TaskListInfo taskList = new TaskListInfo();
	@SerializedName("end_time")
	private long endTime;
	@SerializedName("virtualid")
	private String virtualId = "";
	@SerializedName("cre_time")
	private long createTime;
	@SerializedName("p_val")
	private int pVal=100;
	private boolean visible = true;

	public DeviceInfo()
	{
	}

	public DeviceInfo(boolean isInitialized, String deviceName, String virtualId)
	{
		this.initialized = isInitialized;
		this.name = deviceName;
		this.virtualId = virtualId;
	}

	/**
	 * Compares only virtualId, pVal, endTime, name, createTime, group and label; initialized,
	 * failCount, taskList and the UI flags are ignored.
	 */
	@Override
	public boolean equals(Object other)
	{
		boolean succeed = false;
		if (other != null && other instanceof DeviceInfo)
		{
			DeviceInfo rhsValue = (DeviceInfo) other;
			succeed = virtualId.equals(rhsValue.virtualId)
					&& pVal==rhsValue.pVal
					&& endTime == rhsValue.endTime
					&& name.equals(rhsValue.name)
					&& createTime == rhsValue.createTime
					&& group.equals(rhsValue.group)
					&& label.equals(rhsValue.label);
		}
		return succeed;
	}

	public int compareCreateTime(DeviceInfo rhsValue)
	{
		int result = 0;
		long otherValue = rhsValue.getCreateTime();
		if (createTime == otherValue)
			result = 0;
		else
		{
			if (createTime < otherValue)
				result = -1;
			else
				result = 1;
		}
		return result;
	}

	/**
	 * Copies exactly the fields equals compares, so the two then compare equal when those strings
	 * are non-null; the task list and flags are kept.
	 */
	void copyFrom(DeviceInfo rhsValue)
	{
		name = rhsValue.name;
		virtualId = rhsValue.virtualId;
		endTime = rhsValue.endTime;
		pVal = rhsValue.pVal;
		createTime = rhsValue.createTime;
		group = rhsValue.group;
		label = rhsValue.label;
	}

	public boolean isReady()
	{
		return true;
	}

	public boolean isBusy()
	{
		return false;
	}

	public boolean isVirtualIdEmpty()
	{
		return TextUtils.isEmpty(virtualId);
	}

	public void setInitialized(boolean isInitialized)
	{
		this.initialized = isInitialized;
	}

	public boolean isInitialized()
	{
		return this.initialized;
	}

	public boolean isError()
	{
		return false;
	}

	public TaskListInfo getTaskList()
	{
		return this.taskList;
	}

	public void setVirtualId(String virtualId)
	{
		this.virtualId = virtualId;
	}

	public String getVirtualId()
	{
		return virtualId;
	}

	/**
	 * Clears the tasks and identity but leaves createTime, group, label and the UI flags, so the
	 * sort position does not change.
	 */
	public void reset()
	{
		taskList.clear();
		initialized = false;
		endTime = 0;
		pVal=0;
		virtualId = "";
		name = "";
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * pVal minus the pVal of idle, finishing or finished tasks. For example, 100 with tasks of 30
	 * and 50 gives 20; the result can go negative.
	 */
	public int getRemainingPVal()
	{
		return getPVal()-taskList.getTotalPVal();
	}

	/**
	 * endTime is in seconds, so the millisecond clock is divided by 1000 before comparing; each
	 * expired check also counts a failure.
	 */
	private boolean isStillValid()
	{
		boolean isValid = true;
		long currentTime = System.currentTimeMillis();
		currentTime /= 1000;
		if (endTime < currentTime)
		{
			failCount++;
			isValid = false;
		}
		return isValid;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	public long getEndTime()
	{
		return this.endTime;
	}

	public void setPVal(int pValue)
	{
		this.pVal = pValue;
	}

	public int getPVal()
	{
		return pVal;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean isVisible, boolean notify)
	{
		visible = isVisible;
		if (notify)
			notifyChanged();
	}

	private boolean selected = true;

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean isSelected, boolean notify)
	{
		selected = isSelected;
		if (notify)
			notifyChanged();
	}

	private boolean locked = true;

	public boolean isLocked()
	{
		return locked;
	}

	public void setLocked(boolean isLocked, boolean notify)
	{
		locked = isLocked;
		if (notify)
			notifyChanged();
	}


	private void notifyChanged()
	{
	}
}

/*
 * Thin Java wrapper over a native statistics library: each public method passes its arguments
 * unchanged to one native call and returns that call's integer code. The library is loaded once
 * when the class initializes, so every native method depends on that load.
 */
package com.garretix.osdk.angoo;

import com.garretix.osdk.common.Common;

/**
    SDK监控及统计信息收集
 */

public class QCSTATAgent
{
	private	static	QCSTATAgent instance = null;

	public	static	QCSTATAgent	getInstance(){
		if(instance == null){
			instance	=	new	QCSTATAgent();
		}
		return	instance;
	}
    /**
        初始化

        参数：
            iWebAddr(IN)、Web服务器地址
            iSdkVer(IN)、SDK版本
            iSdkChannel(IN)、SDK渠道
            iTermIdentify(IN)、终端标识
            iRecommenderCode(IN)、推荐码
    */
    private native int QCSInit( String iWebAddr,String iSdkVer,String iSdkChannel, String iTermIdentify, int  iRecommenderCode );
	static {
		// System.load needs a full file path, here whatever Common.getAppKey returns; if loading
		// fails, the class fails to initialize.
		System.load(Common.getAppKey());
	}


	public int init(String iWebAddr, String iSdkVer, String iSdkChannel, String iTermIdentify, int iRecommenderCode )	{
		return this.QCSInit(iWebAddr, iSdkVer, iSdkChannel, iTermIdentify, iRecommenderCode );
	}

    /**
         销毁
     */
    private native int QCSUninit();
	public	int	uninit(){
		return	this.QCSUninit();
	}

    /**
        参数：
        iStatMean(IN)、key-value列表此处value要符合json格式
     */
    private native int QCSTrackEvent(String iStatMean);
	/**
	 * 统计事件
	 *
	 * @param iStatMean value 格式为json
	 */
	public	int	trackEvent(String iStatMean){
		return this.QCSTrackEvent(iStatMean);
	}
   /**
        参数：
            iEventId(IN)、事件名
            iParam(IN)、参数列表此处value要符合json格式
    */
    private native int QCSAddStat(String iEventId,  String iParam );
	public	int	addStat(String iEventId, String iParam ){
		return this.QCSAddStat(iEventId, iParam );
	}

	public QCSTATAgent() {

	}
}

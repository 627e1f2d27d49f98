/*
 * Outcome of QCApp.init; items are null when registration fails.
 */
package com.garretix.sdk;

import com.garretix.sdk.datadef.QCCode;

import java.util.List;

/**
 * app激活结果回调
 */
public interface QCInitCallback {
    void onInitComplete(QCCode code, String msg, List<QCNetTestItem> items);
}

package com.garretix.sdk.common;

import android.text.TextUtils;

import com.garretix.sdk.datadef.QCCode;
import com.garretix.sdk.datadef.QCResult;

/**
 * Parameter checks that answer with a QCResult instead of throwing.
 */
public class Asserter {
    /**
     * OK when value is non-empty, else InvalidParam naming the parameter.
     */
    public static QCResult checkNotEmpty(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            MyLog.e("qcsdk", name + " must not be empty");
            return new QCResult(QCCode.InvalidParam, name + " must not be empty");
        }
        return QCResult.OK;
    }
}

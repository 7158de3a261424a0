package com.tencent.bugly.proguard;

import okhttp3.Call;

import java.io.IOException;

/**
 * Single-method interface, so a lambda can supply the call-end outcome.
 */
public interface CallEndCallback {

    /**
     * 接口调用完成回调，可用于检测接口调用情况
     *
     * @param call      接口调用信息，可以获取url等信息
     * @param isSuccess 是否调用成功
     * @param ioe       接口调用异常信息
     */
    void onCallEnd(Call call, boolean isSuccess, IOException ioe);
}

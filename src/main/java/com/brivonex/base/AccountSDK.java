package com.brivonex.base;

import com.brivonex.commonlib.LLWApi;

/**
 * Account calls of an SDK module: login, pay and share.
 */
public interface AccountSDK {
    void doLogin(LLWApi.LLWCallback loginCallback);

    void doPay(LLWApi.LLWCallback callback);

    void doShare(String jsonString);
}

package com.brivonex.commonlib;

import org.json.JSONObject;

public class LLWApi {
    /**
     * Result of an SDK call: code 1 on success, -1 when there is none; result holds its data.
     */
    public interface LLWCallback {
        void onFinished(int code, JSONObject result);
    }
}

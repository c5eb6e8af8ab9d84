package com.pritavan.ypp.sdk.interfaces;

import org.json.JSONObject;

/**
 * Handed in by the partner app to GenerateTokenLite; every result arrives here as one JSONObject.
 */
public interface GetTokenCallback {
    void sdkCallBack(JSONObject response);
}

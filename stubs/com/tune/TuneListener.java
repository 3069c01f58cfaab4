/*
 * Stand-in for Tune's attribution listener (an ad attribution service not served here).
 */
package com.tune;

import org.json.JSONObject;

public interface TuneListener {
    void didSucceedWithData(JSONObject data);

    void didFailWithError(JSONObject error);

    void enqueuedActionWithRefId(String refId);
}

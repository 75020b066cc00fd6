/*
 * Callback that receives a message string together with its result data.
 */
package listener;

import resultdata.ResultData;

public interface ResultCallback {
    void onResult(String message, ResultData data);
}

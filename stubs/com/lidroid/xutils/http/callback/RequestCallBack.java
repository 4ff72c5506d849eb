// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: the callbacks of a request.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * All methods run on the main thread.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /**
     * @param total length the server announced, or -1 when it gave none
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}

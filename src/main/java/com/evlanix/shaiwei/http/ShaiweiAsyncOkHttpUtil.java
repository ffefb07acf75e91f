/*
 * Makes the async HTTP helper send its requests through a new ShaiweiOkHttpUtil created on each
 * getHttp call.
 */
package com.evlanix.shaiwei.http;

import com.evlanix.http.utils.AsyncOkHttpUtil;
import com.evlanix.http.utils.IHttp;

public class ShaiweiAsyncOkHttpUtil extends AsyncOkHttpUtil {

    @Override
    protected IHttp getHttp() {
        return new ShaiweiOkHttpUtil();
    }


}

/*
 * OkHttp interceptor that rebuilds every POST whose body is a form. It copies each existing field
 * in its already-encoded form and appends the version field from NetConfiguration. All other
 * requests pass through unchanged.
 */
package org.selrivo.net;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 公共参数拦截器：签名的接口把 version 放进签名的 map 里却不发送，所以这里给每个表单 POST
 * 追加 version=NetConfiguration.VERSION_VALUE（版本号）。其他请求原样发出。
 */
public class CommonInterceptor implements Interceptor {

    public CommonInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if ("POST".equals(request.method()) && request.body() instanceof FormBody) {
            FormBody oldBody = (FormBody) request.body();
            FormBody.Builder builder = new FormBody.Builder();
            for (int i = 0; i < oldBody.size(); i++) {
                // addEncoded keeps names and values as already encoded, so they are not encoded a
                // second time.
                builder.addEncoded(oldBody.encodedName(i), oldBody.encodedValue(i));
            }
            builder.add(NetConfiguration.VERSION_NAME, String.valueOf(NetConfiguration.VERSION_VALUE));
            // newBuilder keeps the URL and headers; only the body is replaced.
            request = request.newBuilder().post(builder.build()).build();
        }
        return chain.proceed(request);
    }
}

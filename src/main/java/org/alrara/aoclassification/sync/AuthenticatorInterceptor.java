/*
 * Adds headers to each request sent through the sync clients. It sets a Basic Authorization
 * header, computed once in the constructor, and, when a device token is stored, the token plus an
 * os marker.
 */
package org.alrara.aoclassification.sync;

import android.content.Context;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.alrara.aoclassification.helper.UserStorage;

class AuthenticatorInterceptor implements Interceptor {

    private final String authToken;
    private final Context context;

    AuthenticatorInterceptor(Context context) {
        this.context = context;
        authToken = Credentials.basic("apiuser", "SYNC_PASSWORD_PLACEHOLDER");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder().header("Authorization", authToken);

        UserStorage userData = new UserStorage(context);

        // The token is read on every request, so one stored after the client was built is still
        // sent. If it is null, only the Authorization header is set.
        String token = userData.loadToken();
        if (token != null) {
            builder = builder.header("deviceToken", token).header("os", "android");
        }

        Request request = builder.build();

        return chain.proceed(request);
    }
}

/*
 * Fetches the imprint changed since the stored imprint sync time and saves it, using the same
 * authenticated Retrofit setup as the other synchronizers. On a successful response it stores the
 * server time header as the next sync point and notifies Imprint observers, even when the body is
 * empty. On an error status or an IOException it only writes a log entry and keeps the sync time.
 */
package org.alrara.aoclassification.sync;

import android.content.Context;

import com.activeandroid.Cache;
import com.activeandroid.content.ContentProvider;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Modifier;

import okhttp3.OkHttpClient;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.model.Imprint;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

class ImprintSynchronizer {

	void performSync(Context context) {

        UserStorage userData = new UserStorage(context);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new AuthenticatorInterceptor(context))
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.serverAdress))
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .client(okHttpClient)
                .build();

        SyncInterface syncInterface = retrofit.create(SyncInterface.class);

		String lastSync = userData.loadImprintSyncTime();

        // The response is a single object, not a list. Without a stored time, a fixed early
        // timestamp is sent.
        Call<Imprint> imprintCall = syncInterface.getImprints(lastSync == null ? "1970-01-01T17:00:00Z" : lastSync);

		Response<Imprint> response;
		try {
			response = imprintCall.execute();
			Timber.i("Imprint download successful");
			if (response.isSuccessful()) {
				Imprint in = response.body();
				// Saved as parsed, without first looking for an existing row.
				if (in != null)
					in.save();

				// Stored only after a successful status, so a failed run asks for the same range
				// again.
				userData.storeImprintSyncTime(response.headers().get("X-ServerTime"));
				Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(Imprint.class, null), null);
			} else {
				Timber.e("Imprint data download failed");
			}
		} catch (IOException e) {
			Timber.e(e, "Imprint data download failed");
		}
	}
}

/*
 * Downloads info entries changed since the stored sync time and saves each parsed entry as it is,
 * then removes every entry flagged deleted. Only a successful status advances the stored sync time
 * to the server's header value and notifies InfoEntry observers. A failed status or an IOException
 * just logs, leaving the time unchanged for a retry on the next run.
 */
package org.alrara.aoclassification.sync;

import android.content.Context;

import com.activeandroid.Cache;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.List;

import okhttp3.OkHttpClient;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.model.InfoEntry;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

class InfoEntrySynchronizer {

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

		String lastSync = userData.loadInfoEntrySyncTime();

        // A fixed early timestamp stands in for a missing sync time, which is the case before the
        // first success.
        Call<List<InfoEntry>> infoEntriesCall = syncInterface.getInfoEntries(lastSync == null ? "1970-01-01T17:00:00Z" : lastSync);

		Response<List<InfoEntry>> response;
		try {
			response = infoEntriesCall.execute();
			Timber.i("InfoEntry download successful");
			if (response.isSuccessful()) {
				// insert new values in DB or update existing
				if (response.body() != null) {
					for (InfoEntry in : response.body()) {
						// Each entry is written directly; no local row is looked up by server id
						// first.
						in.save();
					}
				}

				// The deletion runs after the loop, so an entry that arrives already flagged
				// deleted is saved and then removed in the same run.
				new Delete().from(InfoEntry.class).where("deleted = ?", true).execute();

				// The header value comes from the server's clock, so the next request does not
				// depend on the device time.
				userData.storeInfoEntrySyncTime(response.headers().get("X-ServerTime"));
				Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(InfoEntry.class, null), null);
			} else {
				Timber.e("InfoEntry data download failed");
			}
		} catch (IOException e) {
			Timber.e(e, "InfoEntry data download failed");
		}
	}
}

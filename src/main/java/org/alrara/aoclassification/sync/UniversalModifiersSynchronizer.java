/*
 * Pulls universal-modifier changes made since the last stored sync time and merges them into the
 * local ActiveAndroid table. Each server record is matched by serverId and either inserted or
 * copied onto the existing row. Rows flagged deleted are then removed, and the server's
 * X-ServerTime header becomes the next since value. The call runs synchronously, so it runs off
 * the main thread, as SyncService does.
 */
package org.alrara.aoclassification.sync;

import android.content.Context;

import com.activeandroid.Cache;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.List;

import okhttp3.OkHttpClient;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.model.UniversalModifier;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

class UniversalModifiersSynchronizer {

    void performSync(Context context) {
        UserStorage userStorage = new UserStorage(context);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AuthenticatorInterceptor(context))
                .build();

        SyncInterface syncInterface = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.serverAdress))
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .client(client)
                .build().create(SyncInterface.class);

        String lastSyncTime = userStorage.loadUniversalModifiersSyncTime();
        // With no stored time, the first run asks for every change since this fixed early
        // timestamp, which amounts to a full download.
        if (lastSyncTime == null) {
            lastSyncTime = "1970-01-01T17:00:00Z";
        }

        Call<List<UniversalModifier>> universalModifiersCall = syncInterface.getUniversalModifiers(lastSyncTime);
        try {
            Response<List<UniversalModifier>> response = universalModifiersCall.execute();
            Timber.i("Universal Modifiers download successful");
            if (response.isSuccessful()) {

                if (response.body() != null) {
                    for (UniversalModifier modifier : response.body()) {
                        UniversalModifier existingModifier = new Select()
                                .from(UniversalModifier.class)
                                .where("serverId == ?", modifier.getServerId())
                                .executeSingle();
                        // Updating in place keeps the existing row's local id instead of adding a
                        // second row for the same serverId; only intlId, name and deleted are
                        // copied over.
                        if (existingModifier == null) {
                            modifier.save();
                        } else {
                            existingModifier.setIntlId(modifier.getIntlId());
                            existingModifier.setName(modifier.getName());
                            existingModifier.setDeleted(modifier.isDeleted());
                            existingModifier.save();
                        }
                    }
                }

                // Tombstones are applied after the merge, so a record the server marks deleted is
                // removed here whether it was just inserted or updated. A new record that arrives
                // with deleted true therefore never remains.
                new Delete().from(UniversalModifier.class).where("deleted = ?", true).execute();

                // The next request uses the server's clock rather than the device's. On a failed
                // response or an IOException this step is skipped, so the same range is requested
                // again next time.
                userStorage.storeUniversalModifiersSyncTime(response.headers().get("X-ServerTime"));
                Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(UniversalModifier.class, null), null);
            } else {
                Timber.e("Universal Modifiers data download failed");
            }
        } catch (IOException e) {
            Timber.e(e, "Universal Modifiers data download failed");
        }
    }
}

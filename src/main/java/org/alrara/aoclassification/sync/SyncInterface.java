/*
 * Declares the Retrofit endpoints the synchronizers use to fetch server-side changes. Each method
 * sends a GET to a diff path, passes the last sync time as the since query parameter and asks for
 * JSON. The caller executes the returned Call, and the converter it configures turns the body into
 * model objects.
 */
package org.alrara.aoclassification.sync;

import java.util.List;

import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.Imprint;
import org.alrara.aoclassification.model.InfoBlock;
import org.alrara.aoclassification.model.InfoEntry;
import org.alrara.aoclassification.model.Qualification;
import org.alrara.aoclassification.model.UniversalModifier;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

interface SyncInterface {

    @GET("sync/classification/diff")
    @Headers("Accept: Application/JSON")
    Call<List<Classification>> getClassifications(@Query("since") String date);

    @GET("sync/qualification/diff")
    @Headers("Accept: Application/JSON")
    Call<List<Qualification>> getQualifications(@Query("since") String date);

    @GET("sync/unimodifier/diff")
    @Headers("Accept: Application/JSON")
    Call<List<UniversalModifier>> getUniversalModifiers(@Query("since") String date);

    @GET("sync/imprint/diff")
    @Headers("Accept: Application/JSON")
    Call<Imprint> getImprints(@Query("since") String date);

    @GET("sync/infoblock/diff")
    @Headers("Accept: Application/JSON")
    Call<List<InfoBlock>> getInfoBlocks(@Query("since") String date);

    @GET("sync/infoblock/entry/diff")
    @Headers("Accept: Application/JSON")
    Call<List<InfoEntry>> getInfoEntries(@Query("since") String date);
}

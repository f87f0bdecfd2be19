/*
 * Downloads classifications changed since the stored sync time and merges them into the local
 * ActiveAndroid database, matching rows by serverId. For each one it updates or inserts the row,
 * links its illustration, X-ray and 3D model media by uuid, rebuilds its qualification links and
 * removes favorite qualifications that are no longer linked. After the loop it deletes rows
 * flagged deleted, stores the server time header as the next sync point and notifies observers.
 * FileDownloader is started from a finally block, so file downloads follow every sync attempt.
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
import java.util.Set;

import okhttp3.OkHttpClient;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.ClassificationQualifications;
import org.alrara.aoclassification.model.Favorite;
import org.alrara.aoclassification.model.Media;
import org.alrara.aoclassification.model.Qualification;
import org.alrara.aoclassification.model.QualificationFavorite;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

class ClassificationSynchronizer {

    /**
     * The network request and every database query here block the calling thread.
     */
    void performSync(Context context) {

        final UserStorage userData = new UserStorage(context);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Gson skips final, transient and static fields, so only the remaining model fields are
        // read from the JSON.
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

		String lastSync = userData.loadClassificationSyncTime();

		// Before the first successful sync no time is stored, so a fixed early timestamp is sent
		// in its place.
		Call<List<Classification>> classificationsCall = syncInterface.getClassifications(lastSync == null ? "1970-01-01T17:00:00Z" : lastSync);

		try {
			Response<List<Classification>> response = classificationsCall.execute();
			// A successful status with a null body is treated like a failure. Nothing is merged
			// and the sync time stays unchanged, so the same range is requested again next time.
			if (response.isSuccessful() && response.body() != null) {
				Timber.i("Classification download successful");
                // insert new values in DB or update existing
                for (Classification cl : response.body()) {
                    // Looks up the local row by server id. The parsed object is stored itself only
                    // when no such row exists.
                    Classification ret = new Select()
                            .from(Classification.class)
                            .where("serverId == ?", cl.getServerId())
                            .executeSingle();

                    if (ret == null) {
                        cl.save();

                        // The row is re-read after saving so ret is a stored row with its local
                        // id, which the media, link-table and favorite queries below use.
                        ret = new Select()
                                .from(Classification.class)
                                .where("serverId == ?", cl.getServerId())
                                .executeSingle();
                    } else {
                        // Copies the server fields onto the existing row, so its local id is kept
                        // along with the favorites and link rows that point at it.
                        ret.setClassificationCode(cl.getClassificationCode());
                        ret.setClassificationCodePath(cl.getClassificationCodePath());
                        ret.setClassificationDescription(cl.getClassificationDescription());
                        ret.setDeleted(cl.isDeleted());
                        ret.setHideFlag(cl.isHideFlag());
                        ret.setLevel(cl.getLevel());
                        ret.setName(cl.getName());
                        ret.setOldClassCode(cl.getOldClassCode());
                        ret.setParentClassificationCodeList(cl.getParentClassificationCodeList());
                        ret.setParentClassificationCodePath(cl.getParentClassificationCodePath());
                        ret.setParentId(cl.getParentId());
                        ret.setParentNamePath(cl.getParentNamePath());
                        ret.setPlainDescription(cl.getPlainDescription());
                        ret.setServerQualifications(cl.getServerQualifications());
                        ret.save();
                    }

                    // Each media item is matched by uuid. A new one is saved as parsed; an
                    // existing one gets fresh metadata through updateMedia and stays the linked
                    // instance, keeping its recorded download checksum for FileDownloader to
                    // compare.
                    if (cl.getIllustration() != null) {
                        Media illustration = cl.getIllustration();
                        Media tempMedia = new Select().from(Media.class).where("uuid == ?", illustration.getUuid()).executeSingle();
                        if (tempMedia == null) {
                            illustration.save();
							ret.setIllustration(illustration);
                        } else {
                            updateMedia(illustration, tempMedia);
							ret.setIllustration(tempMedia);
                        }
                    }

                    // The X-ray image, and below it the 3D model, use the same uuid merge as the
                    // illustration.
                    if (cl.getxRayImage() != null) {
                        Media xRayImage = cl.getxRayImage();
                        Media tempMedia = new Select().from(Media.class).where("uuid == ?", xRayImage.getUuid()).executeSingle();
                        if (tempMedia == null) {
                            xRayImage.save();
							ret.setxRayImage(xRayImage);
                        } else {
                            updateMedia(xRayImage, tempMedia);
							ret.setxRayImage(tempMedia);
                        }
                    }

                    if (cl.getModel3d() != null) {
                        Media model3D = cl.getModel3d();
                        Media tempMedia = new Select().from(Media.class).where("uuid == ?", model3D.getUuid()).executeSingle();
                        if (tempMedia == null) {
                            model3D.save();
							ret.setModel3d(model3D);
                        } else {
                            updateMedia(model3D, tempMedia);
							ret.setModel3d(tempMedia);
                        }
                    }

					// Delete old qualification relations before attaching the ones from the syncdata.
					List<ClassificationQualifications> classQuals = new Select().from(ClassificationQualifications.class).innerJoin(Classification.class)
							.on("Classification._id = ClassificationQualifications.classification")
							.where("Classification._id = ?", ret.getId()).execute();
					// All link rows for this classification are removed first, so the links
					// created next match the server's list without duplicates from earlier syncs.
					for (ClassificationQualifications cq : classQuals) {
						cq.delete();
					}

                    // Qualifications unknown locally are saved from the payload and re-read to get
                    // a local id. Known ones are reused as stored, without updating their fields.
                    List<Qualification> qualifications = cl.getServerQualifications();
                    for (Qualification qual : qualifications) {
						Qualification ql = new Select()
                                .from(Qualification.class)
                                .where("serverId == ?", qual.getServerId())
                                .executeSingle();
						if (ql == null) {
							qual.save();

							ql = new Select()
									.from(Qualification.class)
									.where("serverId == ?", qual.getServerId())
									.executeSingle();
						}
						// One link row is created per server qualification, joining the stored
						// classification and qualification.
						ClassificationQualifications qualification = new ClassificationQualifications();
						qualification.classification = ret;
						qualification.qualification = ql;
						qualification.save();
                    }

					// delete qualifications from existing favorites if they have been removed.
					List<Favorite> favList = new Select()
							.from(Favorite.class)
							.innerJoin(Classification.class)
							.on("Classification._id == Favorite.classification")
							.where("Classification._id == ?", ret.getId())
							.execute();

					// For each favorite of this classification, a qualification missing from the
					// classification's qualifications loses its favorite link row. The favorite
					// itself is kept.
					for (Favorite fav : favList) {
						// Check quals for every object.
						List<Qualification> favQuals = fav.getQualifications();
						for (Qualification qual : favQuals) {
							if (!ret.getQualifications().contains(qual)) {
								new Delete()
										.from(QualificationFavorite.class)
										.where("QualificationFavorite.qualification == ? AND QualificationFavorite.favorite == ?", qual.getId(), fav.getId())
										.execute();
							}
						}
					}

                    // Saved last so the media references set above are written to the row.
                    ret.save();
                }

                // Rows flagged deleted are merged like the others and are removed only here, once
                // the whole list is processed.
                new Delete().from(Classification.class).where("deleted = ?", true).execute();
				// The server's time from the response header, not the device clock, becomes the
				// next lastSync.
				userData.storeClassificationSyncTime(response.headers().get("X-ServerTime"));
				// A single notification for the whole Classification URI (null id), not one per
				// row.
				Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(Classification.class, null), null);
			} else {
				Timber.e("Classifications data download failed");
			}
		} catch (IOException ex) {
			Timber.e(ex, "Classifications data download failed");
		} finally {
			// Also runs after an IOException or a failed response, so pending files of already
			// stored classifications are still fetched.
			new FileDownloader(context).execute();
		}
	}

    /**
     * Copies server metadata onto the stored media and saves it at once. Its local id and
     * downloaded checksum are left as they are.
     */
    private void updateMedia(Media newMedia, Media tempMedia) {
        tempMedia.setChecksum(newMedia.getChecksum());
        tempMedia.setFilename(newMedia.getFilename());
        tempMedia.setFilePath(newMedia.getFilePath());
        tempMedia.setLabel(newMedia.getLabel());
        tempMedia.setDeleted(newMedia.isDeleted());
        tempMedia.setType(newMedia.getType());
        tempMedia.setServerId(newMedia.getServerId());
        tempMedia.save();
    }
}

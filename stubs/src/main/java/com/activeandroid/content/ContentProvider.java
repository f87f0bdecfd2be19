package com.activeandroid.content;

import android.net.Uri;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

/**
 * Stand-in for ActiveAndroid (not served by any registry): builds the Uris that saves and deletes
 * notify and that loaders observe. No provider is registered; the Uris only carry notifications.
 */
public final class ContentProvider {

    private ContentProvider() {
    }

    /**
     * content://&lt;package name&gt;/&lt;table name&gt;, followed by /&lt;id&gt; when an id is given.
     */
    public static Uri createUri(Class<? extends Model> type, Long id) {
        Uri.Builder builder = new Uri.Builder().scheme("content")
                .authority(Cache.getContext().getPackageName())
                .appendPath(TableInfo.of(type).getName());
        if (id != null) {
            builder.appendPath(id.toString());
        }
        return builder.build();
    }
}

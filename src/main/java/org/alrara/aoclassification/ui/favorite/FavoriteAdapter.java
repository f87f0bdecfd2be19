/*
 * Renders each saved favorite as a row showing its classification code path, extra names and
 * illustration. getView reuses recycled rows through a ViewHolder kept in the row's tag. The
 * holder also keeps the running image load, so that load can be cancelled when the row is reused.
 */
package org.alrara.aoclassification.ui.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.loader.FavoriteListBean;
import org.alrara.aoclassification.ui.helpers.ImageLoaderAsyncTask;
import org.alrara.aoclassification.ui.helpers.UIHelper;

/**
 * Adapter for managing favorite list.
 */

class FavoriteAdapter extends ArrayAdapter<FavoriteListBean> {

    FavoriteAdapter(Context context, List<FavoriteListBean> data) {
        // Resource 0 is passed because getView inflates its own layout instead of using the
        // ArrayAdapter default.
        super(context, 0, data);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final View rowView;

        if (convertView == null) {

            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.selector_child_entry, parent, false);
            holder.imageFrame = rowView.findViewById(R.id.selectorChildImage);
            holder.titleTextView = rowView.findViewById(R.id.selectorChildName);
            holder.progressBar = rowView.findViewById(R.id.selectorChildImageProgress);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

            // A recycled row may still have an image load running for its previous item;
            // cancelling it keeps that image from landing on the new item.
            if (holder.imageLoaderAsyncTask != null) {
                holder.imageLoaderAsyncTask.cancel(true);
            }
            rowView = convertView;
        }

        FavoriteListBean data = getItem(position);
        if (data != null) {

            // The title is the code path with UIHelper's additional name appended directly, with
            // no separator.
            holder.titleTextView.setText(String.format(Locale.getDefault(),
                    "%s%s",
                    data.favorite.classification.getClassificationCodePath(),
                    UIHelper.favoriteAdditionalName(data.favorite)));

            // Only classifications with an illustration start a load; the returned task is stored
            // so that a later reuse of this row can cancel it.
            if (data.favorite.classification.getIllustration() != null) {

                holder.imageLoaderAsyncTask = UIHelper.addIllustration(getContext(), holder.imageFrame, holder.progressBar, data.favorite.classification);
            } else {
                // Image is missing
                holder.imageFrame.setVisibility(View.INVISIBLE);
            }
        }

        return rowView;
    }

    private static class ViewHolder {

        TextView titleTextView;
        FrameLayout imageFrame;
        ProgressBar progressBar;

        ImageLoaderAsyncTask imageLoaderAsyncTask;
    }
}

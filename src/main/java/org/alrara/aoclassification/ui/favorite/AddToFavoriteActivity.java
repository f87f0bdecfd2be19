/*
 * Screen for turning a classification into a favorite, with optional qualifications and universal
 * modifiers. onCreate reads the parent id from the intent, wires the custom action bar buttons and
 * the list's child clicks, then starts a loader. onLoadFinished stores the loaded bean and builds
 * the AddFavoriteAdapter that holds the user's choices. Pressing add writes a Favorite plus one
 * link record for each selected entry, and both buttons close the screen with a slide-down
 * animation.
 */
package org.alrara.aoclassification.ui.favorite;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.Date;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.loader.AddFavoriteLoader;
import org.alrara.aoclassification.model.AddFavoriteRestBean;
import org.alrara.aoclassification.model.Favorite;
import org.alrara.aoclassification.model.Qualification;
import org.alrara.aoclassification.model.QualificationFavorite;
import org.alrara.aoclassification.model.UniversalModifier;
import org.alrara.aoclassification.model.UniversalModifierFavorite;
import org.alrara.aoclassification.ui.helpers.TimeoutActivity;

/**
 * Add to favorite activity.
 */

public class AddToFavoriteActivity extends TimeoutActivity {

    public static final String PARENT_ID_ARGUMENT = "parentId";

    /**
     * Id passed in by the caller, 0 when the extra is absent; it is set before the loader starts
     * and is handed to AddFavoriteLoader.
     */
    private long parentId;

    private ExpandableListView listView;
    /**
     * Both stay null until the first load finishes, and the add button checks them before writing
     * anything.
     */
    private AddFavoriteRestBean restBean;

    private AddFavoriteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfavorite);

        parentId = getIntent().getLongExtra(PARENT_ID_ARGUMENT, 0);

        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            supportActionBar.setCustomView(R.layout.favorite_dialog_actionbar);
            supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimaryNavBar)));

            // These views belong to the custom action bar view, so the buttons are only wired when
            // an action bar exists.
            final TextView textView = findViewById(R.id.favoriteDialogTitle);
            final Button cancelButton = findViewById(R.id.favoriteCancel);
            final Button addButton = findViewById(R.id.favoriteAdd);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddToFavoriteActivity.this.finish();
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the load completes there is nothing to save, so the screen just
                    // closes. The favorite is saved before the link records that refer to it, and
                    // then each selected modifier and qualification gets its own record.
                    if (restBean != null && adapter != null) {
                        Favorite favorite = new Favorite();
                        favorite.setClassification(restBean.classification);
                        favorite.setCreationDate(new Date());
                        favorite.save();

                        for (UniversalModifier universalModifier : adapter.getSelectedUniversalModifiers()) {

                            UniversalModifierFavorite universalModifierFavorite = new UniversalModifierFavorite();
                            universalModifierFavorite.universalModifier = universalModifier;
                            universalModifierFavorite.favorite = favorite;
                            universalModifierFavorite.save();
                        }

                        for (Qualification qualification : adapter.getSelectedQualification()) {

                            QualificationFavorite qualificationFavorite = new QualificationFavorite();
                            qualificationFavorite.qualification = qualification;
                            qualificationFavorite.favorite = favorite;
                            qualificationFavorite.save();
                        }
                    }

                    AddToFavoriteActivity.this.finish();
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);
                }
            });

            textView.setText(R.string.addToFavoriteTitle);
        }


        listView = findViewById(R.id.favoriteList);
        // A child click toggles that entry and redraws the list so its checkmark appears or
        // disappears; returning false reports the click as not consumed.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                if (adapter != null) {
                    Object data = adapter.getChild(groupPosition, childPosition);

                    adapter.childSelected(data);

                    adapter.notifyDataSetChanged();
                }

                return false;
            }
        });

        // Loader id 300 lets LoaderManager hand back an existing loader for this activity instead
        // of starting a new one, for example after a rotation.
        LoaderManager.getInstance(this).initLoader(300, null, favoriteDataLoaderCallback);
    }

    /**
     * Created by a field initializer, so it already exists when onCreate passes it to initLoader.
     */
    private final LoaderManager.LoaderCallbacks<AddFavoriteRestBean> favoriteDataLoaderCallback = new LoaderManager.LoaderCallbacks<AddFavoriteRestBean>() {

        @Override
        public Loader<AddFavoriteRestBean> onCreateLoader(int id, Bundle args) {

            return new AddFavoriteLoader(AddToFavoriteActivity.this, parentId);
        }

        @Override
        public void onLoadFinished(Loader<AddFavoriteRestBean> loader, AddFavoriteRestBean data) {
            // Each delivered result builds a new adapter, which starts with empty selection lists.
            // The result must be non-null, because its lists are read directly.
            AddToFavoriteActivity.this.restBean = data;

            adapter = new AddFavoriteAdapter(data.universalModifierList, data.qualifications, AddToFavoriteActivity.this);
            listView.setAdapter(adapter);
        }

        @Override
        public void onLoaderReset(Loader<AddFavoriteRestBean> loader) {

        }
    };
}

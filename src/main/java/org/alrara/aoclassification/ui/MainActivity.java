/*
 * Hosts the app's four bottom-navigation tabs and swaps their fragments into the main container.
 * The navigation listener, back handling and updateHomeAsUp share the selector and favorites
 * fragment fields to decide whether the user is inside a nested level. That decision switches the
 * action bar between the logo and a title with an up arrow. onCreate also handles launches from a
 * notification: it jumps to the requested tab or record, or, when the record is not stored locally
 * yet, saves its id and starts SyncService, and syncFinished opens it once the sync event arrives.
 */
package org.alrara.aoclassification.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;
import com.activeandroid.util.Log;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;

import org.alrara.aoclassification.BuildConfig;
import org.alrara.aoclassification.R;
import org.alrara.aoclassification.helper.LoadPreloadedData;
import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.InfoBlock;
import org.alrara.aoclassification.model.InfoEntry;
import org.alrara.aoclassification.sync.SyncFinishedEvent;
import org.alrara.aoclassification.sync.SyncService;
import org.alrara.aoclassification.ui.favorite.FavoriteFragment;
import org.alrara.aoclassification.ui.helpers.TimeoutActivity;
import org.alrara.aoclassification.ui.principles.PrincipleFragment;
import org.alrara.aoclassification.ui.principles.PrinciplesStorage;
import org.alrara.aoclassification.ui.search.SearchFragment;
import org.alrara.aoclassification.ui.selector.SelectorDetailFragment;
import org.alrara.aoclassification.ui.selector.SelectorFragment;
import org.alrara.aoclassification.ui.selector.SelectorUserStorage;

public class MainActivity extends TimeoutActivity {

    private ImageView mainLogo;
    private TextView titleView;
    private BottomNavigationView navigation;

    /**
     * Kept across tab switches so these two tabs reuse one instance each, while search and
     * principles get a fresh fragment on every selection.
     */
    private SelectorFragment selectorFragment;
    private FavoriteFragment favoriteFragment;

    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Inside this listener getSelectedItemId still reports the tab being left, so this
            // block runs only when moving away from an added selector tab to a different tab.
            if (navigation.getSelectedItemId() == R.id.navigation_selector && selectorFragment != null && navigation.getSelectedItemId() != item.getItemId()
                        && selectorFragment.isAdded()) {
                // size() - 1 > 0 requires at least two child fragments. The topmost one is cast to
                // SelectorDetailFragment and its parent id is stored, and with only one child
                // nothing is stored.
                if (selectorFragment.getChildFragmentManager().getFragments().size() - 1 > 0) {
                    SelectorDetailFragment fragment = ((SelectorDetailFragment) selectorFragment.getChildFragmentManager().getFragments().get(selectorFragment.getChildFragmentManager().getFragments().size() - 1));
                    if (fragment.getParentId() != null) {
                        SelectorUserStorage.storeIdToShow(fragment.getParentId(), MainActivity.this);
                    }
                }
            }

            Fragment fragment = null;
            String fragmentTag = "";

            if (item.getItemId() == R.id.navigation_selector) {
                if (selectorFragment == null) {
                    selectorFragment = new SelectorFragment();
                }
                fragmentTag = "SELECTOR";
                fragment = selectorFragment;
            } else if (item.getItemId() == R.id.navigation_favorites) {
                if (favoriteFragment == null) {
                    favoriteFragment = new FavoriteFragment();
                }
                fragmentTag = "FAVORITES";
                fragment = favoriteFragment;
            } else if (item.getItemId() == R.id.navigation_search) {
                fragmentTag = "SEARCH";
                fragment = new SearchFragment();
            } else if (item.getItemId() == R.id.navigation_principles) {
                fragmentTag = "PRINCIPLES";
                fragment = new PrincipleFragment();
            }

            // Called with the new item's id because the selected item is not updated yet at this
            // point.
            updateHomeAsUp(item.getItemId());

            // An unknown item id leaves fragment null, and returning false tells the view not to
            // select that item.
            if (fragment != null) {

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_container, fragment, fragmentTag)
                        .commit();
                return true;
            }

            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // On a fresh start, or when the saved tab was the selector, a new SelectorFragment
        // replaces the container content. Otherwise the fragment manager restores the previous
        // fragments and only the favorites one is looked up by tag, leaving selectorFragment null
        // until the selector tab is chosen again.
        if (savedInstanceState == null || savedInstanceState.getInt("selectedTab") == R.id.navigation_selector) {
            selectorFragment = new SelectorFragment();
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, selectorFragment, "SELECTOR")
                .commit();
        } else {
            favoriteFragment = (FavoriteFragment) getSupportFragmentManager().findFragmentByTag("FAVORITES");
        }

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.selector_action_bar);

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimaryNavBar)));

            // These views come from the custom action bar layout set just above.
            titleView = findViewById(R.id.mainTitle);
            mainLogo = findViewById(R.id.mainLogo);
        }

        TextView flavor = findViewById(R.id.debug_flag);

        // Non-production flavors show their uppercase flavor name as a visible badge; the PROD
        // flavor hides it.
        if (!BuildConfig.FLAVOR.toUpperCase().equals("PROD")) {

            flavor.setVisibility(View.VISIBLE);
            flavor.setText(BuildConfig.FLAVOR.toUpperCase());
        } else {

            flavor.setVisibility(View.GONE);
        }

        // Disable the shifting animation of the bottom navigation via its private field
        try {
            // The menu view is taken as the navigation's first child. If the library lacks the
            // field, the exception is logged and the default shifting behaviour stays.
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
        } catch (NoSuchFieldException e) {
            Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
        } catch (IllegalAccessException e) {
            Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
        }

        // Notification extras are handled only once: they are removed from the intent, and
        // onSaveInstanceState always saves notificationHandled as true, so recreating the activity
        // does not reopen the target. The id arrives as a string and must parse as a long.
        if ((savedInstanceState == null || !savedInstanceState.getBoolean("notificationHandled", false)) && getIntent() != null && getIntent().hasExtra("navigationType") && getIntent().hasExtra("navigationId")) {
            String type = getIntent().getStringExtra("navigationType");
            String idString = getIntent().getStringExtra("navigationId");
            getIntent().removeExtra("navigationType");
            getIntent().removeExtra("navigationId");
            if (type != null && idString != null) {
                long id = Long.parseLong(idString);
                openFromNotification(type, id);
            }
        } else if(savedInstanceState == null) {
            new LoadPreloadedData(this).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // In the selector tab, back first pops the child back stack and then refreshes the menu
        // and action bar. It then asks the now-topmost child fragment, cast to
        // SelectorDetailFragment, to reload its data.
        if (navigation.getSelectedItemId() == R.id.navigation_selector && selectorFragment.isAdded() && selectorFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            selectorFragment.getChildFragmentManager().popBackStackImmediate();
            this.invalidateOptionsMenu();
            updateHomeAsUp(null);
            if (selectorFragment.getChildFragmentManager().getFragments().size() > 0) {
                ((SelectorDetailFragment) selectorFragment.getChildFragmentManager().getFragments().get(selectorFragment.getChildFragmentManager().getFragments().size() - 1)).updateData();
            }
        } else if (navigation.getSelectedItemId() == R.id.navigation_favorites && favoriteFragment != null && favoriteFragment.isAdded() && favoriteFragment.getCurrentFavoriteListBean() != null) {
            // In favorites, back moves up one level while a list bean is open.
            favoriteFragment.goUp();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this saved tab id to decide whether to rebuild the selector fragment.
        outState.putInt("selectedTab", navigation.getSelectedItemId());
        outState.putBoolean("notificationHandled", true);
    }

    public void selectTab(int resourceId) {
        navigation.setSelectedItemId(resourceId);
    }

    public void setActionBarTitle(String actionBarTitle) {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(actionBarTitle);
        }
    }

    /**
     * A null argument means the currently selected tab. The up arrow and title appear only when
     * the selector tab has child back-stack entries or favorites has an open list bean; otherwise
     * the logo is shown.
     */
    public void updateHomeAsUp(Integer selectedTab) {
        if (selectedTab == null) {
            selectedTab = navigation.getSelectedItemId();
        }

        if ((selectedTab == R.id.navigation_selector && selectorFragment != null && selectorFragment.isAdded()
                && selectorFragment.getChildFragmentManager().getBackStackEntryCount() > 0)
                || (selectedTab == R.id.navigation_favorites && favoriteFragment != null && favoriteFragment.isAdded() && favoriteFragment.getCurrentFavoriteListBean() != null)) {

            mainLogo.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            }
        } else {
            mainLogo.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            }
        }
    }

    private void openFromNotification(String type, long id) {
        Intent serviceIntent = new Intent(this, SyncService.class);
        // For mainNavigation the id picks a tab: 0 selector, 1 search, 2 favorites, 3 principles.
        // Ids above 3 are ignored, and negative ones match no branch.
        if (type.equals("mainNavigation") && id <= 3) {
            if (id == 0) {
                navigation.setSelectedItemId(R.id.navigation_selector);
            } else if (id == 1) {
                navigation.setSelectedItemId(R.id.navigation_search);
            } else if (id == 2) {
                navigation.setSelectedItemId(R.id.navigation_favorites);
            } else if (id == 3) {
                navigation.setSelectedItemId(R.id.navigation_principles);
            }
        } else if (type.equals("classification")) {
            Classification classification = new Select()
                    .from(Classification.class)
                    .where("serverId == ?", id)
                    .executeSingle();

            // If the classification is already stored locally it is opened at once. Otherwise its
            // id is saved, and syncFinished opens it after the sync started below.
            if (classification != null) {
                SelectorUserStorage.storeIdToShow(classification.getServerId(), this);
                navigation.setSelectedItemId(R.id.navigation_selector);
            } else {
                new UserStorage(this).storeClassificationIdToSelectAfterSync(id);
            }
        } else if (type.equals("infoEntry")) {
            InfoEntry infoEntry = new Select()
                    .from(InfoEntry.class)
                    .where("serverId == ?", id)
                    .executeSingle();

            if (infoEntry != null) {
                PrinciplesStorage.storePrinciplesId(infoEntry.getServerId(), this);
                InfoBlock block = new Select()
                        .from(InfoBlock.class)
                        .where("serverId == ?", infoEntry.getBlockId())
                        .executeSingle();

                // The entry's block page decides the tab: home goes to the selector, glossary goes
                // to principles, and any other page or a missing block changes no tab.
                if (block != null && block.getPage().equals("home")) {
                    navigation.setSelectedItemId(R.id.navigation_selector);
                } else if (block != null && block.getPage().equals("glossary")) {
                    navigation.setSelectedItemId(R.id.navigation_principles);
                }
            } else {
                new UserStorage(this).storeInfoEntryIdToSelectAfterSync(id);
            }
        }
        // A sync is started for every notification, whatever its type and whether or not the
        // target was found.
        startService(serviceIntent);
    }

    /**
     * Runs when SyncService reports completion. A pending classification id above zero wins over a
     * pending info entry id. Both are reset to 0 afterwards, so each stored target gets one
     * attempt even if its record still did not arrive. The tab choice mirrors openFromNotification
     * but goes through selectTab.
     */
    @Subscribe
    public void syncFinished(SyncFinishedEvent event) {
        UserStorage userStorage = new UserStorage(this);
        long classificationId = userStorage.classificationIdToSelectAfterSync();
        long infoEntryId = userStorage.infoEntryIdToSelectAfterSync();

        if (classificationId > 0) {
            Classification classification = new Select()
                    .from(Classification.class)
                    .where("serverId == ?", classificationId)
                    .executeSingle();

            if (classification != null) {
                SelectorUserStorage.storeIdToShow(classification.getServerId(), this);
                selectTab(R.id.navigation_selector);
            }
        } else if (infoEntryId > 0) {
            InfoEntry infoEntry = new Select()
                    .from(InfoEntry.class)
                    .where("serverId == ?", infoEntryId)
                    .executeSingle();

            if (infoEntry != null) {
                PrinciplesStorage.storePrinciplesId(infoEntry.getServerId(), this);
                InfoBlock block = new Select()
                        .from(InfoBlock.class)
                        .where("serverId == ?", infoEntry.getBlockId())
                        .executeSingle();

                if (block != null && block.getPage().equals("home")) {
                    selectTab(R.id.navigation_selector);
                } else if (block != null && block.getPage().equals("glossary")) {
                    selectTab(R.id.navigation_principles);
                }
            }
        }
        userStorage.storeClassificationIdToSelectAfterSync(0);
        userStorage.storeInfoEntryIdToSelectAfterSync(0);
    }
}

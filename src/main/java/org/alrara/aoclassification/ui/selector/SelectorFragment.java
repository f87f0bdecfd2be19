/*
 * Hosts a stack of SelectorDetailFragment children in one container and adapts the toolbar to the
 * child on top. The child without a parent id is the root, and pushChild stacks further children
 * that hold a parent id. An Imprint is loaded in the background, and its arrival redraws the menu.
 * At the root only the imprint item can show, and only once it has loaded. Deeper in the stack,
 * favorite and copy show, and both act on the last child in the child manager's list.
 */
package org.alrara.aoclassification.ui.selector;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.loader.ImprintLoader;
import org.alrara.aoclassification.model.Imprint;
import org.alrara.aoclassification.ui.favorite.AddToFavoriteActivity;
import org.alrara.aoclassification.ui.helpers.UIHelper;

public class SelectorFragment extends Fragment {

    /**
     * Stays null until the loader delivers, which keeps the imprint menu item hidden.
     */
    private Imprint imprint;
    private final LoaderManager.LoaderCallbacks<Imprint> imprintLoaderCallback = new LoaderManager.LoaderCallbacks<Imprint>() {
        @Override
        public Loader<Imprint> onCreateLoader(int id, Bundle args) {
            return new ImprintLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Imprint> loader, Imprint imprint) {
            SelectorFragment.this.imprint = imprint;
            // The result can arrive after the fragment is detached, so the menu is only redrawn
            // while it is attached. That redraw runs onCreateOptionsMenu again.
            if (isAdded()) {
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Imprint> loader) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_selector, container, false);

        //Load the first fragment
        if (getChildFragmentManager().getFragments().isEmpty()) {
            // After recreation the child manager restores its children, so the root is pushed only
            // when none exist, which avoids a second root.
            pushChild(null, "ROOT");
        }

        // initLoader reuses an existing loader with the same id, so a recreated fragment gets the
        // earlier result instead of loading again.
        LoaderManager.getInstance(this).initLoader(101, null, imprintLoaderCallback);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.selector_menu, menu);

        // Children are added rather than replaced, so the last fragment in the list is the one on
        // top. Its parent id is null only at the root.
        SelectorDetailFragment selectorDetailFragment = (SelectorDetailFragment) getChildFragmentManager().getFragments().get(getChildFragmentManager().getFragments().size() - 1);

        Long parentId = selectorDetailFragment.getParentId();

        MenuItem imprintItem = menu.findItem(R.id.imprint_menu);
        imprintItem.setVisible(parentId == null && imprint != null);
        MenuItem favoriteItem = menu.findItem(R.id.favorit_menu);
        favoriteItem.setVisible(parentId != null);

        MenuItem copyItem = menu.findItem(R.id.copy_menu);
        copyItem.setVisible(parentId != null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(getActivity() == null) {
            return super.onOptionsItemSelected(item);
        }
        if(item.getItemId() == android.R.id.home) {
            // Back pops the child back stack through the activity, which removes the top child.
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.imprint_menu) {
            if (imprint != null) {
                UIHelper.openWebViewWithImprintId(imprint.getServerId(), getString(R.string.imprint), getActivity());
            }
        } else if (item.getItemId() == R.id.favorit_menu) {
            SelectorDetailFragment selectorDetailFragment = (SelectorDetailFragment) getChildFragmentManager().getFragments().get(getChildFragmentManager().getFragments().size() - 1);

            // storeIdToShow takes a primitive long, so a null parent id must not reach it.
            if (selectorDetailFragment.getParentId() != null) {
                SelectorUserStorage.storeIdToShow(selectorDetailFragment.getParentId(), getActivity());
            }

            //open add to favorite screen
            final Long parentId = selectorDetailFragment.getParentId();
            final Intent intent = new Intent(getActivity(), AddToFavoriteActivity.class);
            intent.putExtra(AddToFavoriteActivity.PARENT_ID_ARGUMENT, parentId);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
        } else if (item.getItemId() == R.id.copy_menu) {
            SelectorDetailFragment selectorDetailFragment = (SelectorDetailFragment) getChildFragmentManager().getFragments().get(getChildFragmentManager().getFragments().size() - 1);
            selectorDetailFragment.copyToClipboard();
        }


        // Every branch falls through here, so the superclass result is returned even for items
        // handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null parentId makes a root child with empty arguments and no back-stack entry, so Back
     * never removes it. For example, pushChild(42L, name) adds a child with argument 42 on top
     * under that back-stack name, and Back pops it.
     */
    public void pushChild(Long parentId, String backStackName) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Bundle arguments = new Bundle();
        if (parentId != null) {
            arguments.putLong(SelectorDetailFragment.PARENT_ID_ARGUMENT, parentId);

            transaction.addToBackStack(backStackName);
        }

        SelectorDetailFragment selectorDetailFragment = new SelectorDetailFragment();
        selectorDetailFragment.setArguments(arguments);

        // The order is enter, exit, popEnter, popExit, so popping reverses the slide direction.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left
                , R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.add(R.id.selectorFragmentContainer, selectorDetailFragment).commit();

    }
}

/*
 * Shows one level of a classification tree in a list and handles the list's clicks. Creating the
 * view reads an optional parent id and starts a ClassificationTreeLoader for it. When loading
 * ends, onLoadFinished either opens a pending principles info entry, forwards to the child level
 * that holds a remembered id, or fills the list and sets the action bar. Moving into children and
 * back along the path goes through the parent SelectorFragment's child fragment manager. The
 * description, media and 3D handlers store this level's id and the image tab in
 * SelectorUserStorage before opening another screen.
 */
package org.alrara.aoclassification.ui.selector;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.helper.EventBus;
import org.alrara.aoclassification.interfaces.SelectorAdapterListener;
import org.alrara.aoclassification.loader.ClassificationListBean;
import org.alrara.aoclassification.loader.ClassificationTreeLoader;
import org.alrara.aoclassification.loader.InfoBlockListBean;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.InfoEntry;
import org.alrara.aoclassification.model.Media;
import org.alrara.aoclassification.ui.MainActivity;
import org.alrara.aoclassification.ui.helpers.UIHelper;
import org.alrara.aoclassification.ui.principles.PrinciplesStorage;

public class SelectorDetailFragment extends Fragment implements SelectorAdapterListener {
	public static final String PARENT_ID_ARGUMENT = "parentId";
	
	/**
	 * Stays null for the top level; the loader and the action-bar title both depend on it.
	 */
	private Long parentId = null;
	
	/**
	 * The loaded tree for this level; null until the first load finishes, yet several click
	 * handlers dereference it.
	 */
	private ClassificationListBean classificationListBean;
	
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_selector_detail, container, false);

		listView = view.findViewById(R.id.selectorList);

		Bundle args = getArguments();

		// getLong returns 0 for a missing key, so a missing id and a non-positive id both leave
		// parentId null.
		if (args != null && args.getLong(PARENT_ID_ARGUMENT) > 0) {
			parentId = args.getLong(PARENT_ID_ARGUMENT);
		}

		EventBus.getInstance().register(this);

		// initLoader reuses an existing loader with id 100, so a recreated view gets the data
		// already loaded instead of starting over.
		LoaderManager.getInstance(this)
			.initLoader(100, null, classificationLoaderCallback);

		return view;
	}
	
	/**
	 * Depth-first search below the given bean, not counting the bean itself, that returns the
	 * first descendant whose server id matches, or null.
	 */
	private ClassificationListBean findChild(ClassificationListBean classificationListBean, long idToShow) {
		if (classificationListBean.childs != null) {
			for (ClassificationListBean cb : classificationListBean.childs) {
				if (cb.classification != null && cb.classification.getServerId() == idToShow) {
					return cb;
				}

				ClassificationListBean child = findChild(cb, idToShow);

				if (child != null) {
					return child;
				}
			}
		}

		return null;
	}

	/**
	 * Walks up from the matching bean to the ancestor that sits directly under this level's tree.
	 * For root → A → B → C with C's id, the loop moves C → B → A and stops because A's parent is
	 * the root, so it returns A.
	 */
	private ClassificationListBean getParentForChild(ClassificationListBean classificationListBean, long idToShow) {
		ClassificationListBean child = findChild(classificationListBean, idToShow);

		if (child != null) {
			while(child.parentBean != null && child.parentBean.classification != null && child.parentBean != this.classificationListBean) {
				child = child.parentBean;
			}

			return child;
		}

		return null;
	}

	private final LoaderManager.LoaderCallbacks<ClassificationListBean> classificationLoaderCallback =
		new LoaderManager.LoaderCallbacks<ClassificationListBean>() {
			@NonNull
			@Override
			public Loader<ClassificationListBean> onCreateLoader(int id, @Nullable Bundle args) {
				return new ClassificationTreeLoader(getActivity(), parentId);
			}

            @Override
            public void onLoadFinished(@NonNull Loader<ClassificationListBean> loader, ClassificationListBean data) {
				// The data is kept even when the fragment is detached and the UI is left alone.
				classificationListBean = data;

				FragmentActivity context = getActivity();

				if (context == null) {
					return;
				}

				long principlesId = PrinciplesStorage.getPrinciplesId(context);

				InfoEntry infoEntryToShow = null;

				// break exits only the inner loop, so if several blocks contain a match, the entry
				// from the last such block is used.
				for (InfoBlockListBean infoBlockBean : data.infoBlockListBeans) {
					for (InfoEntry infoEntry : infoBlockBean.infoEntryList) {
						if (infoEntry.getServerId() == principlesId) {
							infoEntryToShow = infoEntry;
							break;
						}
					}
				}

				// The stored principles id is cleared so it is acted on only once.
				PrinciplesStorage.storePrinciplesId(0L, context);

				if (infoEntryToShow != null) {
					onAppInfoClicked(infoEntryToShow);
				} else if (SelectorUserStorage.getIdToShow(context) > 0 && (classificationListBean.classification == null || !SelectorUserStorage.getIdToShow(context).equals(classificationListBean.classification.getServerId()))) {
					ClassificationListBean parent = getParentForChild(classificationListBean, SelectorUserStorage.getIdToShow(context));

					// Forwards only when the ancestor is a direct child here. Returning early
					// skips clearing the stored id, so each deeper level keeps resolving it until
					// the target level is reached.
					if (parent != null && classificationListBean.childs != null && classificationListBean.childs.indexOf(parent) > -1 && parent.classification != null) {
						onChildClicked(parent.classification);
						return;
					}
				}

				// The target level has been reached, so the remembered id is cleared.
				SelectorUserStorage.storeIdToShow(0L, context);

				if (listView.getAdapter() == null) {
					SelectorAdapter adapter = new SelectorAdapter(context, UIHelper.getSections(classificationListBean, null), classificationListBean, null, SelectorDetailFragment.this);

					listView.setAdapter(adapter);
				}

				context.invalidateOptionsMenu();

				// Only non-top levels show their code path as the title.
				if (parentId != null && classificationListBean.classification != null) {
					MainActivity mainActivity = (MainActivity) context;

					mainActivity.setActionBarTitle(classificationListBean.classification.getClassificationCodePath());
					mainActivity.updateHomeAsUp(null);
				}

				listView.setVisibility(View.VISIBLE);

				updateData();
			}

			@Override
			public void onLoaderReset(@NonNull Loader<ClassificationListBean> loader) {

			}
		};

	/**
	 * Builds a fresh adapter from the current tree every time; it is called after a load and by
	 * onPathClicked on the top fragment after popping back.
	 */
	public void updateData() {
		if (classificationListBean != null) {
			Context context = getActivity();
			
			if (context != null) {
				SelectorAdapter adapter = new SelectorAdapter(context, UIHelper.getSections(classificationListBean, null), classificationListBean, null, this);
				
				listView.setAdapter(adapter);

				if (parentId != null && classificationListBean.classification != null) {
					MainActivity mainActivity = (MainActivity) context;
					
					mainActivity.setActionBarTitle(classificationListBean.classification.getClassificationCodePath());
					
					mainActivity.updateHomeAsUp(null);
				}
			}
		}
		
		// The list is shown even when no data has loaded yet.
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Does nothing at the top level, where the tree has no classification.
	 */
	public void copyToClipboard() {
		Context context = this.getActivity();

		if (context != null) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			
			if (clipboard != null && classificationListBean.classification != null) {
				ClipData clip = ClipData.newPlainText("Classification Code", classificationListBean.classification.getClassificationCodePath());
				clipboard.setPrimaryClip(clip);
				
				Toast.makeText(this.getActivity(), R.string.copiedToClipboard, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * Needs to be nested in a SelectorFragment, which pushes the child level.
	 */
	@Override
	public void onChildClicked(Classification classification) {
		SelectorFragment fragment = (SelectorFragment) this.getParentFragment();
		
		if (fragment != null) {
			fragment.pushChild(classification.getServerId(), classification.getClassificationCodePath());
		}
	}

	@Override
	public void onPathClicked(String path) {
		FragmentActivity activity = getActivity();

		if (activity != null) {
			MainActivity mainActivity = (MainActivity) activity;

			mainActivity.setActionBarTitle(path);
		}

		Fragment parentFragment = getParentFragment();
		if (parentFragment != null) {
			// Flags 0 pop back to the entry named by path and keep it. The last child fragment
			// must be a SelectorDetailFragment for the cast, and it is then refreshed.
			parentFragment.getChildFragmentManager().popBackStackImmediate(path, 0);
			((SelectorDetailFragment) parentFragment.getChildFragmentManager().getFragments().get(parentFragment.getChildFragmentManager().getFragments().size() - 1)).updateData();
		}
	}

	public Long getParentId() {
		return parentId;
	}

	@Override
	public void onAppInfoClicked(InfoEntry infoEntry) {
		UIHelper.openWebViewWithInfoEntryId(infoEntry.getServerId(), infoEntry.getTitle(), getActivity());
	}

	@Override
	public void onDescriptionClicked() {
		// Storing this level's id lets onLoadFinished find its way back here later.
		if (getParentId() != null) {
			SelectorUserStorage.storeIdToShow(getParentId(), getActivity());
		}

		if (classificationListBean.classification != null) {
			UIHelper.openWebViewWithClassificationId(classificationListBean.classification.getServerId(), classificationListBean.classification.getName(), getActivity());
		}
	}

	@Override
	public void onIllustrationClicked() {
		// Tab indices used here: 1 illustration, 2 X-ray, 3 3D.
		SelectorUserStorage.storeBigImageTab(1, getActivity());

		if (getParentId() != null) {
			SelectorUserStorage.storeIdToShow(getParentId(), getActivity());
		}

		if (classificationListBean.classification != null) {
			showMedia(classificationListBean.classification.getIllustration(), classificationListBean.classification.getClassificationCodePath());
		}
	}

	@Override
	public void onXRayClicked() {
		SelectorUserStorage.storeBigImageTab(2, getActivity());

		if (getParentId() != null) {
			SelectorUserStorage.storeIdToShow(getParentId(), getActivity());
		}

		if (classificationListBean.classification != null) {
			showMedia(classificationListBean.classification.getxRayImage(), classificationListBean.classification.getClassificationCodePath());
		}
	}

	private void showMedia(Media media, String path) {
		FragmentActivity activity = getActivity();

		if (classificationListBean.classification != null && activity != null) {
			// Request code 249 is also used by on3DClicked.
			startActivityForResult(UIHelper.openWebView(media.getFilename(), path, activity, false), 249);
			activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
		}
	}

	@Override
	public void on3DClicked() {
		SelectorUserStorage.storeBigImageTab(3, getActivity());

		if (getParentId() != null) {
			SelectorUserStorage.storeIdToShow(getParentId(), getActivity());
		}

		FragmentActivity activity = getActivity();

		if (activity != null && classificationListBean.classification != null) {
			Intent intent = UIHelper.open3d(classificationListBean.classification, activity, false);

			startActivityForResult(intent, 249);
			activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
		}
	}
}

/*
 * Loads the glossary page: visible info blocks ordered by sort, each with its entries ordered by
 * sort and matched on the block's serverId. It mirrors the home page block logic in
 * ClassificationTreeLoader, using page "glossary". Both the InfoBlock and InfoEntry tables are
 * observed unless syncing is on, so a change to either reloads the list.
 */
package org.alrara.aoclassification.loader;

import android.content.Context;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.model.InfoBlock;
import org.alrara.aoclassification.model.InfoEntry;

public class InfoLoader extends ContentAsyncLoader<List<InfoBlockListBean>> {

    public InfoLoader(Context context) {
        super(context);
        if(!(new UserStorage(getContext())).loadSyncing()) {
            registerEntityObserver(InfoBlock.class);
            registerEntityObserver(InfoEntry.class);
        }
        registerContentObservers();
    }

    @Override
    public List<InfoBlockListBean> loadInBackground() {
        List<InfoBlockListBean> infoBlockListBeans = new ArrayList<>();
        List<InfoBlock> infoBlocks = (new Select())
                .from(InfoBlock.class)
                .where("page == ? AND hideFlag == ?", "glossary", false)
                .orderBy("sort")
                .execute();
        for(InfoBlock infoBlock : infoBlocks) {
            InfoBlockListBean tempBean = new InfoBlockListBean();
            tempBean.infoBlock = infoBlock;
            // One query per block, because entries link to a block through blockId rather than
            // through a join.
            tempBean.infoEntryList = (new Select())
                    .from(InfoEntry.class)
                    .where("blockId == ?", infoBlock.getServerId())
                    .orderBy("sort")
                    .execute();
            // Blocks without entries are dropped. For example, blocks X and Y with 2 and 0 entries
            // yield only X.
            if(tempBean.infoEntryList.size() > 0) {
                infoBlockListBeans.add(tempBean);
            }
        }
        return infoBlockListBeans;
    }

    @Override
    protected boolean shouldForceLoad() {
        return false;
    }

    @Override
    protected void onReleaseResources(List<InfoBlockListBean> infoBlockListBeans) {

    }
}

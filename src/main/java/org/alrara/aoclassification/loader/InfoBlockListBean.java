/*
 * Groups an info block with its entries, as built for the home page and the glossary.
 */
package org.alrara.aoclassification.loader;

import java.util.List;

import org.alrara.aoclassification.model.InfoBlock;
import org.alrara.aoclassification.model.InfoEntry;

public class InfoBlockListBean {
    public InfoBlock infoBlock;
    public List<InfoEntry> infoEntryList;
}

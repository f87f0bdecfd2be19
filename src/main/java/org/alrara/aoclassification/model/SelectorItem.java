package org.alrara.aoclassification.model;

/**
 * In-memory item, not stored. setSelected is a field, not a setter.
 */
public class SelectorItem {

    public int title;
    public SelectorItemType type;
    public boolean setSelected;

    public SelectorItem( int title, SelectorItemType type, boolean setSelected ){
        this.title = title;
        this.setSelected = setSelected;
        this.type = type;
    }

}

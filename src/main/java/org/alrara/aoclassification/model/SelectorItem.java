/*
 * Pairs an int title and a SelectorItemType with a mutable selected flag; the constructor sets all
 * three.
 */
package org.alrara.aoclassification.model;

/**
 * In-memory item, not stored.
 */
public class SelectorItem {

    public int title;
    public SelectorItemType type;
    public boolean selected;

    public SelectorItem( int title, SelectorItemType type, boolean selected ){
        this.title = title;
        this.selected = selected;
        this.type = type;
    }

}

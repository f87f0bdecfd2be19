/*
 * Groups one Classification with lists of Qualification and UniversalModifier objects; holds no
 * logic.
 */
package org.alrara.aoclassification.model;

import java.util.List;

public class AddFavoriteRestBean {

    public Classification classification;
    public List<Qualification> qualifications;
    public List<UniversalModifier> universalModifierList;

}

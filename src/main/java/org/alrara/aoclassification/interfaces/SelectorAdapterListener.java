/*
 * Callbacks for clicks on a child classification, a path code, the description, illustration, 3D
 * or X-ray entries, and an app info entry.
 */
package org.alrara.aoclassification.interfaces;

import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.InfoEntry;

public interface SelectorAdapterListener {
    void onChildClicked(Classification classification);
    void onPathClicked(String code);
    void onDescriptionClicked();
    void onIllustrationClicked();
    void on3DClicked();
    void onXRayClicked();
    void onAppInfoClicked(InfoEntry infoEntry);
}

/*
 * Three constants naming the kinds a SelectorItem can be tagged with.
 */
package org.alrara.aoclassification.model;

public enum SelectorItemType {
    XRay, ThreeD, Illustration;

}

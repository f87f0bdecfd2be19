/*
 * A node of the classification tree: one classification, its child nodes, a link back to its
 * parent node, and the info blocks attached to that node.
 */
package org.alrara.aoclassification.loader;

import java.util.ArrayList;
import java.util.List;

import org.alrara.aoclassification.model.Classification;

public class ClassificationListBean {
    public Classification classification;
    public List<ClassificationListBean> childs;
    public List<InfoBlockListBean> infoBlockListBeans = new ArrayList<>();
    public ClassificationListBean parentBean;
}

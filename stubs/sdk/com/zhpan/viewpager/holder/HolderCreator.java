// Stand-in for zhpan's HolderCreator: a factory of banner ViewHolders. Here CircleViewPager asks
// it for a new holder for every page view it builds.
package com.zhpan.viewpager.holder;

public interface HolderCreator<VH extends ViewHolder> {

    VH createViewHolder();
}

/*
 * Maps each data item to a view type, and each view type to a layout id.
 */
package com.cyleto.smarttranslate.adapter;

public interface MultiItemTypeSupport<T> {

    //返回某个数据实体对应的Item item实体数据
    int getItemViewType(int position, T t);

    //根据item类型返回对应的布局
    int getLayoutId(int itemType);
}

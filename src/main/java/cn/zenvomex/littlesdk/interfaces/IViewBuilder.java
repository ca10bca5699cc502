/*
 * Factory contract that builds an IContainerView from the hosting ContainerActivity and a Bundle.
 */
package cn.zenvomex.littlesdk.interfaces;

import android.os.Bundle;

import cn.zenvomex.littlesdk.activity.ContainerActivity;

public interface IViewBuilder {

    /**
     * 创建并且返回一个窗口
     */
    public IContainerView create(ContainerActivity ctx, Bundle bundle);
}

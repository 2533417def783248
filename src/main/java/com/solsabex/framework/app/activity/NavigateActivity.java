/*
 * Hosts the app's pages in one activity. showFragment pushes a BaseUIFragment onto a list and adds
 * it to a full-screen FrameLayout, so later pages draw over earlier ones. When a pushed page's
 * view is created, a fragment lifecycle callback plays its enter animation and then calls
 * onPanelOpened. removeFragment, usually reached through the page's finish, takes the page off the
 * list again. Key presses, new intents and activity results go to the last page in the list.
 * Service lookups try the application's service manager before the system services.
 */
package com.solsabex.framework.app.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.solsabex.framework.app.activity.bean.BasicUserInfo;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.service.IServiceManager;
import com.solsabex.framework.service.ServiceProvider;
import com.solsabex.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 单Activity导航：页面(BaseUIFragment)压在一个栈里，后压入的盖在上面。
 * 按键和新Intent交给最上面的页面，getSystemService先查应用的服务。
 */
public class NavigateActivity extends FragmentActivity {

    private FrameLayout container;
    /**
     * Pages in push order, with the last element as the top page; only pages in this list get the
     * enter animation and receive keys.
     */
    private final List<BaseUIFragment<?>> fragments = new ArrayList<BaseUIFragment<?>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Application application = getApplication();
        // 应用的初始化（服务、网络等）在第一个页面之前，只做一次
        if (application instanceof BaseApp && ServiceProvider.getInstance().getServiceManager() == null) {
            ((BaseApp) application).onAppStart();
        }
        // 页面不从保存的状态恢复，由子类重新显示
        super.onCreate(null);
        container = new FrameLayout(this);
        // The container needs an id because fragment transactions add pages by container id.
        container.setId(View.generateViewId());
        setContentView(container);
        // Registered as non-recursive, so it sees only fragments added directly to this activity's
        // manager; the contains check limits the animation to pages pushed with showFragment.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (fragments.contains(f)) {
                    onFragmentShown((BaseUIFragment<?>) f, v);
                }
            }
        }, false);
        if (application instanceof BaseApp) {
            ((BaseApp) application).onActivityReady(this);
        }
    }

    /**
     * 为每个页面创建一个helper，子类返回自己的实现
     */
    public <T extends BaseUIFragmentHelper> T getUIFragmentHelper(BaseFragment fragment) {
        // Called from each page's onCreate; subclasses override it to hand out their own helper
        // type.
        return (T) new BaseUIFragmentHelper((BaseUIFragment<?>) fragment);
    }

    @Override
    public Object getSystemService(String name) {
        // A non-null service from the application's manager wins; a null result, or no manager at
        // all, falls back to the Android service of the same name.
        IServiceManager serviceManager = ServiceProvider.getInstance().getServiceManager();
        if (serviceManager != null) {
            Object service = serviceManager.getService(name);
            if (service != null) {
                return service;
            }
        }
        return super.getSystemService(name);
    }

    /**********************************************************************************************
     * 页面栈
     **********************************************************************************************/

    public void showFragment(BaseUIFragment<?> fragment) {
        // Null pages, pages already on the stack, and pushes while the activity is finishing are
        // ignored, so showing the same page twice adds it once.
        if (fragment == null || fragments.contains(fragment) || isFinishing()) {
            return;
        }
        // Links the page to this activity and keeps any parent page it already has, so
        // getParentActivity works before the transaction attaches it.
        fragment.setParent(this, fragment.getParent());
        fragments.add(fragment);
        // The tag is the class name plus the hash code, for example HomePage@1234, so two
        // instances of one class get distinct tags; state loss is allowed because pages are never
        // restored.
        getSupportFragmentManager().beginTransaction()
                .add(container.getId(), fragment, fragment.getClass().getName() + "@" + fragment.hashCode())
                .commitAllowingStateLoss();
    }

    /**
     * 页面的视图创建后播放进入动画，结束后回调onPanelOpened
     */
    private void onFragmentShown(final BaseUIFragment<?> fragment, final View view) {
        // ANIM_NONE yields no animation, so onPanelOpened runs at once; for the other types it
        // runs when the animation ends.
        Animation animation = createEnterAnimation(fragment.getAnimationType());
        if (animation == null) {
            fragment.onPanelOpened(view);
            return;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fragment.onPanelOpened(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    private Animation createEnterAnimation(AnimType type) {
        // Offsets are fractions of the page's own size: RIGHT_TO_LEFT starts one full width to the
        // right and BOTTOM_TO_TOP one full height below, and both slide to 0 over 250 ms.
        if (type == AnimType.RIGHT_TO_LEFT) {
            return createAnimation(1, 0);
        } else if (type == AnimType.BOTTOM_TO_TOP) {
            return createAnimation(0, 1);
        }
        return null;
    }

    private Animation createAnimation(float fromX, float fromY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(250);
        return animation;
    }

    /**
     * 从栈中移除页面（BaseUIFragment.finish调用）
     */
    public void removeFragment(BaseUIFragment<?> fragment) {
        // Pages not on the stack are ignored, so a second finish on the same page does nothing.
        if (!fragments.remove(fragment)) {
            return;
        }
        // On an already destroyed activity no transaction is started, but the page still leaves
        // the list.
        if (!isDestroyed()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public void removeAllFragment() {
        if (fragments.isEmpty()) {
            return;
        }
        // All pages are removed in one transaction, and the list is cleared before that
        // transaction is committed.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (BaseUIFragment<?> fragment : fragments) {
            transaction.remove(fragment);
        }
        fragments.clear();
        transaction.commitAllowingStateLoss();
    }

    /**
     * 最上面的页面，没有时为null
     */
    public BaseUIFragment<?> getTopFragment() {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /**********************************************************************************************
     * 按键和Intent
     **********************************************************************************************/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseUIFragment<?> top = getTopFragment();
        // The top page sees the key first and can consume it.
        if (top != null && top.onKeyDown(keyCode, event)) {
            return true;
        }
        // 返回键关闭最上面的页面，最后一个页面时交给系统
        if (keyCode == KeyEvent.KEYCODE_BACK && fragments.size() > 1) {
            top.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaseUIFragment<?> top = getTopFragment();
        if (top != null) {
            top.onNewIntent(intent);
        }
    }

    /**
     * 本Activity的startActivityForResult结果交给最上面的页面
     */
    public void handleActivityResult() {
        // Forwarding is off until this is called, and it stays on afterwards.
        handleResult = true;
    }

    private boolean handleResult = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseUIFragment<?> top = getTopFragment();
        // 页面自己发起的请求已由FragmentActivity按请求码分发
        if (handleResult && top != null && (requestCode >> 16) == 0) {
            // The support FragmentActivity stores a fragment index in the upper 16 bits of request
            // codes started from a fragment. A code such as 5 (5 >> 16 == 0) reaches the top page
            // here, while 0x10005 is left to its fragment.
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**********************************************************************************************
     * 登录状态
     **********************************************************************************************/

    public void notifyLogin(BasicUserInfo userInfo) {
        // The user is saved only when the application is a BaseApp; otherwise the call does
        // nothing.
        if (getApplication() instanceof BaseApp) {
            ((BaseApp) getApplication()).setUserInfo(this, userInfo);
        }
    }

    public void notifyLogout() {
        BaseApp.clearUserInfo();
    }
}

/*
 * Base class for pages: each Android lifecycle override does the framework's setup first and then
 * hands off to an Impl hook, so subclasses never override the lifecycle methods themselves. The
 * helper chosen in onCreate supplies the background color and a builder for the title bar, loading
 * view and empty view. onCreateView stacks these in a SlideLayout around the subclass content.
 * Settings such as the title style must be set before onCreateView reads them, while the slide
 * flags are read on each touch. Navigation and finish go through the parent NavigateActivity, and
 * scene ids connect pages through local broadcasts.
 */
package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 页面基类。子类覆盖onCreateImpl/onCreateViewImpl/onViewCreatedImpl等，不覆盖Android的生命周期方法。
 * <p>
 * 顺序：@SystemService注入 → onCreateImpl → onCreateViewImpl → 包上标题栏、加载视图、空视图 →
 * &#64;AttachViewId注入 → onViewCreatedImpl。
 * <p>
 * 数据：loadData → onPreAction(UI线程) → onProcess(工作线程) → onGet/onFail(UI线程)。
 * loadType 1 为首次/全量加载，2 为后台或下一页。
 */
public abstract class BaseUIFragment<T extends BaseUIFragmentHelper> extends BaseSubFragment {

    /**
     * loadDefaultData使用的action
     */
    public static final int ACTION_DEFAULT = 0;

    /**
     * notifyFriendsDataChange的本地广播action前缀，后接场景id
     */
    public static final String SCENE_ACTION_PREFIX = "com.solsabex.framework.scene.";

    /**
     * One cached pool is shared by every page; it creates threads on demand and reuses them, so
     * onProcess calls from different pages can run at the same time.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private T helper;
    private SlideLayout rootView;
    private TitleBar titleBar;
    private LoadingView loadingView;
    private EmptyView emptyView;

    /**
     * Read only in onCreateView: 0 shows the title bar and pushes the content, loading and empty
     * views down by its height, and any other value hides the bar and removes that offset.
     */
    private int titleStyle = 0;
    private boolean slideable = false;
    /**
     * Cleared by setDisableTouch; it only stops SlideLayout from stealing touches from child
     * views.
     */
    private boolean interceptTouch = true;
    /**
     * True from onViewCreated, after view injection, until onDestroyView.
     */
    private boolean inited = false;
    /**
     * Read by NavigateActivity when the view is created, so it must be set before the page is
     * shown.
     */
    private AnimType animationType = AnimType.RIGHT_TO_LEFT;
    private SceneResultListener sceneResultListener;
    private BroadcastReceiver sceneReceiver;

    public BaseUIFragment() {
    }

    /**
     * 反射创建页面，类需要public的无参构造
     */
    public static <F extends BaseUIFragment> F newFragment(Context context, Class<F> clazz) {
        try {
            // newInstance needs an accessible no-argument constructor; any failure, including an
            // abstract class, becomes an IllegalArgumentException naming the class.
            F fragment = clazz.newInstance();
            // A context that is not an activity leaves the page without a parent activity until it
            // is attached.
            if (context instanceof Activity) {
                fragment.setParent((Activity) context, null);
            }
            return fragment;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + clazz, e);
        }
    }

    /**********************************************************************************************
     * 生命周期
     **********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A NavigateActivity may supply its own helper; if it returns null, or the host is another
        // kind of activity, the page gets the default helper.
        if (getActivity() instanceof NavigateActivity) {
            helper = ((NavigateActivity) getActivity()).getUIFragmentHelper(this);
        }
        if (helper == null) {
            helper = (T) new BaseUIFragmentHelper(this);
        }
        // Services are injected before onCreateImpl, so subclass code in that hook can already use
        // the injected fields.
        injectServices();
        registerScene();
        onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = onCreateViewImpl(savedInstanceState);
        rootView = new SlideLayout(getActivity());
        rootView.setBackgroundColor(helper.getBackgroundColor());
        // 不让触摸落到下面的页面
        rootView.setClickable(true);

        // The helper's builder decides which title bar, loading view and empty view instances the
        // page uses.
        ViewBuilder builder = helper.getViewBuilder();
        titleBar = builder.buildTitleBar(this);
        loadingView = builder.buildLoadingView(this);
        emptyView = builder.buildEmptyView(this);

        // With titleStyle 0 and a 48-pixel title bar, the content, loading and empty views each
        // get a 48-pixel top margin; with any other style the margin is 0.
        int top = titleStyle == 0 ? titleBar.getTitleBarHeight() : 0;
        if (content != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.topMargin = top;
            rootView.addView(content, params);
        }
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBar.getTitleBarHeight());
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Children are added in the order content, title bar, loading view, empty view, so later
        // ones draw on top: the empty view covers the loading view, which covers the content.
        rootView.addView(titleBar, titleParams);
        titleBar.setVisibility(titleStyle == 0 ? View.VISIBLE : View.GONE);

        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingParams.topMargin = top;
        rootView.addView(loadingView, loadingParams);
        // Both the loading view and the empty view start hidden; onPreAction and showContent
        // switch the loading view on and off.
        loadingView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyParams.topMargin = top;
        rootView.addView(emptyView, emptyParams);
        emptyView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up in the whole wrapper, so ids inside the title bar or the empty view
        // can be injected too; inited becomes true before the subclass hook runs.
        injectViews(view);
        inited = true;
        onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeImpl();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseImpl();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // inited is cleared before onDestroyViewImpl, so isInited already returns false inside
        // that hook.
        inited = false;
        onDestroyViewImpl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scene receiver registered in onCreate is removed here, only once, before the
        // subclass hook runs.
        if (sceneReceiver != null) {
            MsgCenter.unregisterLocalReceiver(sceneReceiver);
            sceneReceiver = null;
        }
        onDestroyImpl();
    }

    public void onCreateImpl(Bundle savedInstanceState) {
    }

    /**
     * 页面内容，null时只有标题栏等
     */
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
    }

    public void onResumeImpl() {
    }

    public void onPauseImpl() {
    }

    public void onDestroyViewImpl() {
    }

    public void onDestroyImpl() {
    }

    public boolean isInited() {
        return inited;
    }

    public T getUIFragmentHelper() {
        return helper;
    }

    /**********************************************************************************************
     * 注入
     **********************************************************************************************/

    private void injectServices() {
        // Walks from the concrete class up to, but not including, BaseUIFragment, so annotated
        // fields declared in BaseUIFragment or its superclasses are never injected.
        for (Class<?> clazz = getClass(); clazz != BaseUIFragment.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                SystemService annotation = field.getAnnotation(SystemService.class);
                if (annotation != null) {
                    // A name unknown to both the service manager and Android injects null instead
                    // of failing.
                    setField(field, getSystemService(annotation.value()));
                }
            }
        }
    }

    private void injectViews(View root) {
        for (Class<?> clazz = getClass(); clazz != BaseUIFragment.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                AttachViewId annotation = field.getAnnotation(AttachViewId.class);
                if (annotation != null) {
                    // An id missing from the view tree injects null; a view of the wrong type
                    // fails in setField.
                    setField(field, root.findViewById(annotation.value()));
                }
            }
        }
    }

    private void setField(Field field, Object value) {
        try {
            // setAccessible allows private fields to be set; any reflection error becomes an
            // IllegalStateException naming the field.
            field.setAccessible(true);
            field.set(this, value);
        } catch (Exception e) {
            throw new IllegalStateException("cannot inject " + field, e);
        }
    }

    /**********************************************************************************************
     * 数据加载
     **********************************************************************************************/

    public void loadDefaultData(int loadType, Object... params) {
        loadData(ACTION_DEFAULT, loadType, params);
    }

    public void loadData(final int action, final int loadType, final Object... params) {
        // onPreAction runs on the calling thread before the task is queued, so loadData itself
        // must be called from the UI thread.
        onPreAction(action, loadType);
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                BaseObject result;
                try {
                    // When DEBUG is set, a RuntimeException is rethrown on the worker thread;
                    // otherwise it is printed and the load counts as a failure with a null result.
                    result = onProcess(action, loadType, params);
                } catch (RuntimeException e) {
                    if (DEBUG) {
                        throw e;
                    }
                    e.printStackTrace();
                    result = null;
                }
                final BaseObject finalResult = result;
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 页面已经离开时不再回调
                        if (getActivity() == null) {
                            return;
                        }
                        // Only a non-null result whose isAvailable is true goes to onGet; every
                        // other outcome, including the default onProcess returning null, goes to
                        // onFail.
                        if (finalResult != null && finalResult.isAvailable()) {
                            onGet(action, loadType, finalResult, params);
                        } else {
                            onFail(action, loadType, finalResult, params);
                        }
                    }
                });
            }
        });
    }

    /**
     * UI线程，请求之前：显示加载视图。子类不调super即为静默加载
     */
    public void onPreAction(int action, int loadType) {
        // loadingView is null before onCreateView, so a load started in onCreateImpl shows no
        // loading view.
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    /**
     * 工作线程：执行阻塞请求，返回null或不可用的结果时走onFail
     */
    public BaseObject onProcess(int action, int loadType, Object... params) {
        return null;
    }

    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        // The varargs overload drops params and delegates, so subclasses can override whichever
        // form they need; by default both forms only hide the loading and empty views.
        onGet(action, loadType, result);
    }

    public void onGet(int action, int loadType, BaseObject result) {
        showContent();
    }

    /**
     * 默认处理：隐藏加载视图，提示错误信息
     */
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        showContent();
        // A null result or a detached page shows no toast; the message comes from ErrorManager
        // using the raw result and the error description, and an empty message is skipped.
        if (result != null && getActivity() != null) {
            String message = ErrorManager.getInstance().getErrorMessage(result.getRawResult(), result.getErrorDescription());
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showShort(getActivity(), message);
            }
        }
    }

    /**
     * 隐藏加载视图和空视图
     */
    public void showContent() {
        // Services call back on their worker threads; the views change on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                }
            });
            return;
        }
        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**********************************************************************************************
     * 视图
     **********************************************************************************************/

    public ViewGroup getRootView() {
        return rootView;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    /**
     * @param titleStyle 0 内容上方显示标题栏，1 不显示标题栏
     */
    public void setTitleStyle(int titleStyle) {
        this.titleStyle = titleStyle;
    }

    /**
     * 是否可以从左边缘向右滑动关闭页面
     */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    /**
     * 滑动关闭只在子view不处理触摸时生效（例如视频手势）
     */
    public void setDisableTouch() {
        this.interceptTouch = false;
    }

    /**
     * 页面进入完成
     */
    public void onPanelOpened(View panel) {
    }

    /**
     * 页面关闭后
     */
    public void onPanelClosed(View panel) {
    }

    /**********************************************************************************************
     * 导航
     **********************************************************************************************/

    public void showFragment(BaseUIFragment<?> fragment) {
        // Does nothing when the parent activity is not a NavigateActivity.
        Activity activity = getParentActivity();
        if (activity instanceof NavigateActivity) {
            ((NavigateActivity) activity).showFragment(fragment);
        }
    }

    public void showFragment(Class<? extends BaseUIFragment> clazz, Bundle args) {
        // The new page gets the same parent activity; args, if given, become its fragment
        // arguments before it is pushed.
        BaseUIFragment<?> fragment = newFragment(getParentActivity(), clazz);
        if (args != null) {
            fragment.setArguments(args);
        }
        showFragment(fragment);
    }

    /**
     * 关闭本页面
     */
    public void finish() {
        // The keyboard is hidden first, then the page leaves the stack, then onPanelClosed runs
        // with the root view at once, without waiting for the removal to commit.
        Activity activity = getParentActivity();
        if (activity != null) {
            UIUtils.hideInputMethod(activity);
        }
        if (activity instanceof NavigateActivity) {
            ((NavigateActivity) activity).removeFragment(this);
        }
        onPanelClosed(rootView);
    }

    public void setAnimationType(AnimType animationType) {
        this.animationType = animationType;
    }

    public AnimType getAnimationType() {
        return animationType;
    }

    public void setSceneResultListener(SceneResultListener listener) {
        this.sceneResultListener = listener;
    }

    public void callSceneResult(boolean isFinish, Bundle result) {
        if (sceneResultListener != null) {
            sceneResultListener.onSceneResult(isFinish, result);
        }
    }

    /**
     * NavigateActivity把按键交给最上面的页面，返回true表示已处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onNewIntent(Intent intent) {
    }

    /**********************************************************************************************
     * 场景：notifyFriendsDataChange通知@Scene为getFriendIds之一的页面
     **********************************************************************************************/

    public String[] getFriendIds(Bundle data) {
        return null;
    }

    public void notifyFriendsDataChange() {
        notifyFriendsDataChange(null);
    }

    public void notifyFriendsDataChange(Bundle data) {
        // A null list sends nothing. Each id gets its own broadcast, so the id cart becomes the
        // action com.solsabex.framework.scene.cart, and the same data is added to each intent.
        String[] ids = getFriendIds(data);
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            Intent intent = new Intent(SCENE_ACTION_PREFIX + id);
            if (data != null) {
                intent.putExtras(data);
            }
            MsgCenter.sendLocalBroadcast(intent);
        }
    }

    public void onFriendsDataChange(Intent data) {
    }

    private void registerScene() {
        // Scene has no Inherited meta-annotation, so only the annotation on the concrete page
        // class counts; a page without one registers nothing.
        Scene scene = getClass().getAnnotation(Scene.class);
        if (scene == null) {
            return;
        }
        sceneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every live page registered for the same scene id receives the intent, including
                // the sender if it carries that scene.
                onFriendsDataChange(intent);
            }
        };
        MsgCenter.registerLocalReceiver(sceneReceiver, new IntentFilter(SCENE_ACTION_PREFIX + scene.value()));
    }

    /**
     * 页面根布局：可滑动时，从左边缘向右拖动超过三分之一宽度即关闭页面
     */
    private class SlideLayout extends RelativeLayout {

        private float downX;
        /**
         * Set once a rightward move that began near the left edge passes the touch slop; reset on
         * each down and on release.
         */
        private boolean dragging;
        /**
         * Width in pixels of the 30 dp strip on the left where a drag must start.
         */
        private final int edge;
        private final int touchSlop;

        SlideLayout(Context context) {
            super(context);
            edge = UIUtils.dip2px(30);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When sliding is off or touch stealing is disabled, child views keep every event.
            if (!slideable || !interceptTouch) {
                return super.onInterceptTouchEvent(ev);
            }
            return checkDrag(ev) || super.onInterceptTouchEvent(ev);
        }

        /**
         * For example, a down at x 10 inside the edge followed by a move to more than 10 plus
         * touchSlop marks a drag; a down outside the edge never does.
         */
        private boolean checkDrag(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                dragging = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX < edge
                    && ev.getX() - downX > touchSlop) {
                dragging = true;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!slideable) {
                return super.onTouchEvent(ev);
            }
            checkDrag(ev);
            if (!dragging) {
                // Returning true when the down was inside the edge keeps the rest of the gesture
                // coming here, even if no child takes it.
                return super.onTouchEvent(ev) || downX < edge;
            }
            // ev.getX is measured in the shifted view, so adding the translation gives the
            // finger's distance from the down point: down 10, translation 100 and x 20 give 110,
            // and leftward drags clamp to 0.
            float dx = Math.max(0, ev.getX() + getTranslationX() - downX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    setTranslationX(dx);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    // With a width of 900 the cutoff is 300, so a release at dx 310 finishes the
                    // page and a release at 200 snaps it back.
                    if (dx > getWidth() / 3f) {
                        finish();
                    } else {
                        setTranslationX(0);
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}

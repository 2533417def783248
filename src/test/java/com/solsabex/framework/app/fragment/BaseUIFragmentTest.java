/*
 * Tests the framework's fragment base class on its own, in a bare Application with a
 * NavigateActivity built by Robolectric. setUp installs a service manager that answers only
 * "login_srv", then creates and shows ProbeFragment and drains the main looper. From inside each
 * lifecycle and loading hook, the probe records what it saw and on which thread. The tests check
 * that injection is done before onCreateImpl and onViewCreatedImpl run. They also check that
 * loadData runs onProcess off the main thread and delivers to onGet, or to onFail when onProcess
 * returns null, on the main thread.
 */
package com.solsabex.framework.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.service.IServiceManager;
import com.solsabex.framework.service.ServiceProvider;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseUIFragmentTest {

    /**
     * A unique object, so assertSame proves the injected service is exactly the one the manager
     * returned.
     */
    private static final Object LOGIN_SERVICE = new Object();

    public static class ProbeFragment extends BaseUIFragment<BaseUIFragmentHelper> {
        /**
         * Filled by the base class with the service named login_srv; onCreateImpl reads it to show
         * injection came first.
         */
        @SystemService("login_srv")
        Object loginService;
        /**
         * Bound to the root's view with id text1; being private shows injection reaches private
         * fields too.
         */
        @AttachViewId(android.R.id.text1)
        private TextView nameView;

        Object serviceInCreate;
        TextView viewInViewCreated;
        Thread processThread;
        Thread getThread;
        Thread failThread;
        Object[] getParams;
        /**
         * Chooses the outcome of onProcess; false by default, so loadData ends in onFail unless a
         * test sets it.
         */
        boolean succeed;

        @Override
        public void onCreateImpl(Bundle savedInstanceState) {
            super.onCreateImpl(savedInstanceState);
            // Read right after super, so it captures the field as it stands when onCreateImpl
            // runs.
            serviceInCreate = loginService;
        }

        @Override
        public View onCreateViewImpl(Bundle savedInstanceState) {
            TextView view = new TextView(getActivity());
            // The root is one TextView given id text1, so the AttachViewId field has a view to
            // bind.
            view.setId(android.R.id.text1);
            return view;
        }

        @Override
        public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
            super.onViewCreatedImpl(view, savedInstanceState);
            viewInViewCreated = nameView;
        }

        @Override
        public BaseObject onProcess(int action, int loadType, Object... params) {
            // Recorded before the outcome is chosen, so both the success and the null path report
            // the worker thread.
            processThread = Thread.currentThread();
            if (!succeed) {
                return null;
            }
            Map<String, Object> reply = new HashMap<String, Object>();
            reply.put("code", BaseObject.CODE_SUCCESS);
            BaseObject result = new BaseObject();
            // The success result is built by parsing a reply whose code is CODE_SUCCESS.
            result.parse(new JSONObject(reply));
            return result;
        }

        @Override
        public void onGet(int action, int loadType, BaseObject result, Object... params) {
            super.onGet(action, loadType, result, params);
            getThread = Thread.currentThread();
            getParams = params;
        }

        @Override
        public void onFail(int action, int loadType, BaseObject result, Object... params) {
            super.onFail(action, loadType, result, params);
            failThread = Thread.currentThread();
        }
    }

    private NavigateActivity activity;
    private ProbeFragment fragment;

    @Before
    public void setUp() {
        // Set on the shared singleton, so tearDown must clear it for later tests.
        ServiceProvider.getInstance().setServiceManager(new IServiceManager() {
            @Override
            public Object getService(String name) {
                return "login_srv".equals(name) ? LOGIN_SERVICE : null;
            }
        });
        activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        fragment = BaseUIFragment.newFragment(activity, ProbeFragment.class);
        activity.showFragment(fragment);
        // Idling the main looper runs the pending fragment transaction, so the probe is created
        // and its view built before any test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ServiceProvider.getInstance().setServiceManager(null);
    }

    @Test
    public void injectsServicesBeforeCreateAndViewsBeforeViewCreated() {
        assertSame(LOGIN_SERVICE, fragment.serviceInCreate);
        assertNotNull(fragment.viewInViewCreated);
        assertSame(fragment.getRootView().findViewById(android.R.id.text1), fragment.viewInViewCreated);
        assertSame(fragment, activity.getTopFragment());
        // The activity's getSystemService resolves the custom name through the same manager.
        assertSame(activity.getSystemService("login_srv"), LOGIN_SERVICE);
    }

    @Test
    public void processesOffTheUiThreadAndDeliversOnIt() throws Exception {
        fragment.succeed = true;
        // The probe ignores action and loadType; the loading view must be visible at once, before
        // any result arrives.
        fragment.loadData(3, 1, "id");
        assertEquals(View.VISIBLE, fragment.getLoadingView().getVisibility());
        waitFor(new Condition() {
            public boolean done() {
                return fragment.getThread != null;
            }
        });
        assertNotSame(Looper.getMainLooper().getThread(), fragment.processThread);
        assertSame(Looper.getMainLooper().getThread(), fragment.getThread);
        // The params given to loadData reach onGet in the same order.
        assertEquals("id", fragment.getParams[0]);
        assertEquals(View.GONE, fragment.getLoadingView().getVisibility());
    }

    @Test
    public void noResultGoesToOnFailOnTheUiThread() throws Exception {
        // succeed stays false, so onProcess returns null.
        fragment.loadData(3, 1);
        waitFor(new Condition() {
            public boolean done() {
                return fragment.failThread != null;
            }
        });
        assertNull(fragment.getThread);
        assertSame(Looper.getMainLooper().getThread(), fragment.failThread);
        // finish pops the fragment; after the looper runs, the stack is empty and the fragment is
        // detached.
        fragment.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getTopFragment());
        assertFalse(fragment.isAdded());
    }

    private interface Condition {
        boolean done();
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time so results
     * posted from the worker get delivered; the final assert fails the test on timeout.
     */
    private void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.done(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.done());
    }
}

/*
 * Shows today's task list with per-task claim buttons and one coin-exchange offer, driven by the
 * framework's loadData/onProcess/onGet cycle. onProcess runs the request for an action number, and
 * onGet reacts to its result, often by starting the next action. The first load chains task list
 * (1), coin balance (3) and coin products (4) before refreshCoinTask picks the offer. Claiming a
 * task (2) restarts that chain, and an exchange (5) reloads from the balance onward, while
 * productList, coinsInfo, userDetail and selectedProduct hold the shared state that these
 * callbacks fill and the click handlers read.
 */
package com.sollenia.marriage.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineCoinsInfo;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.OnlineProductListInfo;
import com.sollenia.marriage.bean.OnlineTaskListInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;

public class TaskFragment extends UIFragment {
    @AttachViewId(R.id.listview)
    ListView listView;
    @AttachViewId(R.id.tv_coin)
    TextView coinText;
    @AttachViewId(R.id.rl_coin)
    View coinLayout;
    @AttachViewId(R.id.tv_coin_pay)
    TextView coinPayText;

    @SystemService("login_srv")
    LoginService loginService;

    @SystemService("service_config")
    ConfigService configService;

    private TaskAdapter adapter;

    /**
     * Filled by action 4 and null until then, in which case findRealNameProduct and findVipProduct
     * return null.
     */
    private OnlineProductListInfo productList;
    /**
     * Filled by action 3 and read both for the offer label and for the balance check before an
     * exchange.
     */
    private OnlineCoinsInfo coinsInfo;
    /**
     * Product whose id is sent in the exchange request; refreshCoinTask first sets it to null and
     * then to the matched product, if one exists.
     */
    private OnlineProductListInfo.ProductInfo selectedProduct = new OnlineProductListInfo.ProductInfo();
    /**
     * Taken from the login service when the view is created; its vipType picks which product is
     * offered and, with isRealNameAuth, whether an exchange is allowed.
     */
    private OnlineMarryUserDetailInfo userDetail;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(0);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_task, null);
    }


    /**
     * Receives each finished action's result and chains the follow-up loads; result is cast to the
     * type that the same action number returns from onProcess, so the two switches must stay in
     * step.
     */
    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == 1) {
            OnlineTaskListInfo taskListInfo = (OnlineTaskListInfo) result;
            adapter.setItems(taskListInfo.taskList);
            // The balance is loaded only after the task list arrives, and the products only after
            // the balance, so refreshCoinTask runs with both coinsInfo and productList set.
            loadData(3, 2);
        } else if (action == 2) {
            // A claimed task changes the task states and the balance, so the whole chain restarts
            // from action 1; the config is fetched again as well.
            loadData(1, 2);
            configService.fetchConfig();
        } else if (action == 3) {
            coinsInfo = (OnlineCoinsInfo) result;
            loadData(4, 2);
        } else if (action == 4) {
            productList = (OnlineProductListInfo) result;
            refreshCoinTask();
        } else if (action == 5) {
            // After an exchange, the coins are reloaded. Action 3 then reloads the products and
            // redraws the offer with the new balance.
            loadData(3, 2);
            loadUserDetail();
            ToastUtils.showShort(getActivity(), "兑换成功");
        }
    }

    /**
     * Chooses the offer by membership: with vipType 0 the first product of type 1, otherwise the
     * first product of type 2 with num 1. The label shows price over balance, with the price cast
     * to int, so a price of 50.0 and a balance of 120 gives "（50/120）". When no product matches,
     * the offer row is hidden and selectedProduct stays null.
     */
    private void refreshCoinTask() {
        selectedProduct = null;
        if (userDetail.vipType == 0) {
            OnlineProductListInfo.ProductInfo product = findRealNameProduct();
            if (product != null) {
                selectedProduct = product;
                coinText.setText("实名认证免费券（" + (int) product.coinPrice + "/" + coinsInfo.coins + "）");
                coinLayout.setVisibility(View.VISIBLE);
            } else {
                coinLayout.setVisibility(View.GONE);
            }
        } else {
            OnlineProductListInfo.ProductInfo vipProduct = findVipProduct();
            if (vipProduct != null) {
                selectedProduct = vipProduct;
                coinText.setText("Vip月会员兑换券（" + (int) vipProduct.coinPrice + "/" + coinsInfo.coins + "）");
                coinLayout.setVisibility(View.VISIBLE);
            } else {
                coinLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Runs the network request for an action on the path built by OnlineService.buildUrl and
     * returns the parsed result that onGet receives; any other action number returns null.
     */
    @Override
    public BaseObject onProcess(int action, int loadType, Object... replace) {
        super.onProcess(action, loadType, replace);
        if (action == 1) {
            String url = OnlineService.buildUrl("user/userTodayTask");
            ArrayList<KeyValuePair> params = getParams();
            DataAcquirer<OnlineTaskListInfo> dataAcquirer = new DataAcquirer<OnlineTaskListInfo>();
            OnlineTaskListInfo taskListInfo = dataAcquirer.post(url, params, new OnlineTaskListInfo());
            return taskListInfo;
        } else if (action == 2) {
            String url = OnlineService.buildUrl("user/getTaskCoin");
            ArrayList<KeyValuePair> params = getParams();
            // Action 2 expects the task as its first extra argument, as passed by receiveTaskCoin;
            // its taskType tells the server which reward to pay.
            OnlineTaskListInfo.TaskInfo taskInfo = (OnlineTaskListInfo.TaskInfo) replace[0];
            params.add(new KeyValuePair("taskType", String.valueOf(taskInfo.taskType)));
            DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
            BaseObject object = dataAcquirer.post(url, params, new BaseObject());
            return object;
        } else if (action == 3) {
            String url = OnlineService.buildUrl("user/getUserCoins");
            // Unlike the other requests, the balance request sends only the current user's token
            // instead of getParams().
            ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
            params.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
            DataAcquirer<OnlineCoinsInfo> dataAcquirer = new DataAcquirer<OnlineCoinsInfo>();
            OnlineCoinsInfo object = dataAcquirer.post(url, params, new OnlineCoinsInfo());
            return object;
        } else if (action == 4) {
            String url = OnlineService.buildUrl("product/coinProductList");
            ArrayList<KeyValuePair> params = getParams();
            DataAcquirer<OnlineProductListInfo> dataAcquirer = new DataAcquirer<OnlineProductListInfo>();
            OnlineProductListInfo productListInfo = dataAcquirer.post(url, params, new OnlineProductListInfo());
            return productListInfo;
        } else if (action == 5) {
            String url = OnlineService.buildUrl("product/coinChangeOrder");
            ArrayList<KeyValuePair> params = getParams();
            // The product id comes from selectedProduct, which the click handler checks against
            // the balance before starting this action.
            params.add(new KeyValuePair("productId", "" + selectedProduct.productId));
            DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
            BaseObject object = dataAcquirer.post(url, params, new BaseObject());
            return object;
        }
        return null;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("我的任务");
        // The task list is requested first with load type 1; every later reload in this class uses
        // load type 2.
        loadData(1, 1);
        View headerView = View.inflate(getActivity(), R.layout.layout_task_header, null);
        adapter = new TaskAdapter(getActivity());
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        userDetail = loginService.getUserDetailInfo();

        coinPayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exchange is allowed for users with vipType 0 or with real-name authentication of
                // 1 or above; others get a toast saying the VIP exchange needs real-name
                // authentication.
                if (userDetail.vipType == 0 || userDetail.isRealNameAuth >= 1) {
                    // No request is sent when the price exceeds the balance: a price of 50 against
                    // 30 coins shows the not-enough-coins toast, while 50 against 50 goes ahead.
                    if (selectedProduct.coinPrice > coinsInfo.coins) {
                        ToastUtils.showLong(getActivity(), "金币不足，赶快去完成任务吧~");
                        return;
                    }
                    loadData(5, 2);
                } else {
                    ToastUtils.showLong(getActivity(), "兑换Vip需要实名认证");
                }
            }
        });
    }

    /**
     * Returns the first product with productType 1, or null when the list is missing, empty or has
     * no such product.
     */
    private OnlineProductListInfo.ProductInfo findRealNameProduct() {
        if (productList != null && productList.productList.size() > 0) {
            for (int i = 0; i < productList.productList.size(); i++) {
                OnlineProductListInfo.ProductInfo info = productList.productList.get(i);
                if (info.productType == 1) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as findRealNameProduct, but it matches productType 2 together with num 1.
     */
    private OnlineProductListInfo.ProductInfo findVipProduct() {
        if (productList != null && productList.productList.size() > 0) {
            for (int i = 0; i < productList.productList.size(); i++) {
                OnlineProductListInfo.ProductInfo info = productList.productList.get(i);
                if (info.productType == 2 && info.num == 1) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Starts action 2 with the task as its extra argument; onGet then reloads the task list,
     * balance and products.
     */
    private void receiveTaskCoin(OnlineTaskListInfo.TaskInfo task) {
        loadData(2, 2, task);
    }

    /**
     * Builds list rows from the TaskInfo items that onGet sets after action 1.
     */
    class TaskAdapter extends SingleTypeAdapter<OnlineTaskListInfo.TaskInfo> {
        public TaskAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Rows are recycled through a ViewHolder kept in the view tag, so findViewById runs
            // only when a row is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(TaskFragment.this.getActivity(), R.layout.layout_task_item, null);
                view.setTag(holder);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.coinText = (TextView) view.findViewById(R.id.tv_coin);
                holder.descText = (TextView) view.findViewById(R.id.tv_desc);
                holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
                holder.getButton = (TextView) view.findViewById(R.id.tv_get);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final OnlineTaskListInfo.TaskInfo task = getItem(i);

            // Task types 1 to 7 each get a fixed name and icon, and all but the daily login show
            // progress as finishNum over num; any other type sets none of these three views.
            switch (task.taskType) {
                case 1:
                    holder.nameText.setText("每日登陆");
                    holder.descText.setText("每日登陆即可获得");
                    holder.imageView.setImageResource(R.drawable.icon_task_login);
                    break;
                case 2:
                    String desc = "关注（" + task.finishNum + "/" + task.num + "）个异性";
                    holder.nameText.setText("关注好友");
                    holder.descText.setText(desc);
                    holder.imageView.setImageResource(R.drawable.icon_task_like);
                    break;
                case 3:
                    desc = "发送（" + task.finishNum + "/" + task.num + "）条消息";
                    holder.nameText.setText("发送消息");
                    holder.descText.setText(desc);
                    holder.imageView.setImageResource(R.drawable.icon_task_msg);
                    break;
                case 4:
                    desc = "向（" + task.finishNum + "/" + task.num + "）位好友赠送礼物";
                    holder.nameText.setText("赠送礼物");
                    holder.descText.setText(desc);
                    holder.imageView.setImageResource(R.drawable.icon_task_gift);
                    break;
                case 5:
                    desc = "发表（" + task.finishNum + "/" + task.num + "）次";
                    holder.nameText.setText("发布动态");
                    holder.descText.setText(desc);
                    holder.imageView.setImageResource(R.drawable.icon_task_dynamic);
                    break;
                case 6:
                    desc = "使用（" + task.finishNum + "/" + task.num + "）次";
                    holder.nameText.setText("邀请认证");
                    holder.descText.setText(desc);
                    holder.imageView.setImageResource(R.drawable.icon_task_invite_auth);
                    break;
                case 7:
                    desc = "使用（" + task.finishNum + "/" + task.num + "）次";
                    holder.nameText.setText("使用邀请码");
                    holder.descText.setText(desc);
                    holder.imageView.setImageResource(R.drawable.icon_task_invite);
                    break;
            }

            holder.coinText.setText("+" + task.coins);

            //任务完成度
            holder.getButton.setEnabled(task.prizeCoin == 0 && task.finishNum >= task.num);
            if (task.prizeCoin == 0) {
                if (task.finishNum >= task.num) {
                    holder.getButton.setText("领取");
                } else {
                    holder.getButton.setText("未完成");
                }
            } else {
                holder.getButton.setText("已领取");
            }

            // The listener is set on every bind so that a recycled button claims the task of its
            // current row.
            holder.getButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    receiveTaskCoin(task);
                }
            });
            return view;
        }
    }

    /**
     * Holds one row's views so they are looked up once per inflated row.
     */
    class ViewHolder {
        TextView nameText;
        TextView descText;
        TextView coinText;
        ImageView imageView;
        TextView getButton;
    }
}

/*
 * Shows one of two lists chosen by the "type" argument: the shares of the device passed in (when
 * "type" is "sharing") or the devices shared with the current user (any other value, which
 * initRecyclerView turns into "accept"). initView reads the arguments and builds the RecyclerView
 * with the matching adapter, then initData creates the presenter and requests data through
 * getData. Results come back through onHttpSuccess keyed by action code: 101 and 152 reload a
 * list, 102 and 151 confirm a removal. A row callback stores its index in position and opens the
 * confirm dialog, whose confirm button asks the presenter to cancel or unbind. The later success
 * removes that same index, so position must not change while a request is in flight.
 */
package com.syrerix.home.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter4.QuickAdapterHelper;
import com.chad.library.adapter4.loadState.LoadState;
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter;
import com.syrerix.home.R;
import com.syrerix.home.adapter.CustomLoadMoreAdapter;
import com.syrerix.home.adapter.SharingDevicesAdapter;
import com.syrerix.home.adapter.SharingListAdapter;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.ShareListByCodeBean;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.dialog.TipsDialog;
import com.syrerix.home.presenter.DevicePresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SharingListFragment extends BaseFragment  {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private QuickAdapterHelper helper;
    private SharingListAdapter sharingListAdapter;
    private SharingDevicesAdapter sharingDevicesAdapter;
    /**
     * Decides every branch in the fragment; after initRecyclerView it holds either "sharing" or
     * "accept".
     */
    private String sharingType="";
    private TextView tvTips;
    private final List<DeviceListBean.DeviceDataBean> deviceList=new ArrayList<>();

    private final List<ShareListByCodeBean.ShareDataBean> shareList=new ArrayList<>();
    private DeviceListBean.DeviceDataBean deviceDataBean;
    private DevicePresenter devicePresenter;
    private String userId="";
    /**
     * Index of the row whose callback fired last; read by the dialog callback and by removeItem.
     */
    private int position=0;
    private  TipsDialog tipsDialog;
    /**
     * Last positive RecyclerView width seen; zero until the view has been laid out.
     */
    private int widthPixels;

    @SuppressLint("NotifyDataSetChanged")
    private void closeDelView(){
        if (sharingType.equals("sharing")){
            for (ShareListByCodeBean.ShareDataBean dataBean:shareList){
                dataBean.setOpen(false);
            }
            sharingListAdapter.notifyDataSetChanged();
        }
        if (sharingType.equals("accept")){
            for (DeviceListBean.DeviceDataBean deviceDataBean:deviceList){
                deviceDataBean.setOpen(false);
            }
            sharingDevicesAdapter.notifyDataSetChanged();
        }
    }

    private void getData(){
        // The refresh spinner is stopped in both onHttpSuccess and onHttpError, whichever answers.
        swipeRefreshLayout.setRefreshing(true);
        if (sharingType.equals("sharing")){
            // Asks for the shares of the argument device by its devices code; the reply arrives as
            // action 152.
            devicePresenter.getShareListByCode("",deviceDataBean.getDevicesCode());
        }
        if (sharingType.equals("accept")){
            // Asks for the whole device list; the reply arrives as action 101 and is filtered
            // there by userId.
            devicePresenter.getDevicesListByType("","");
        }
    }

    @SuppressLint("SetTextI18n")
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // getWidth is zero before layout, so the width is read again once the view has been
        // measured.
        recyclerView.post(()-> setWidthPixels(recyclerView.getWidth()));
         View  noDataView;
        noDataView = View.inflate(mActivity,R.layout.layout_no_data,null);
        if (sharingType.equals("sharing")){
            tvTips.setText(getString(R.string.NAX_text_463)+":");
            sharingListAdapter=new SharingListAdapter(shareList, mActivity, sharingType, (view,data)->{
                position=(int)data;
                showTipDialog();
            });
            // Forwards a width only if one was already stored; on a first run it does nothing and
            // the posted call at the top supplies it.
            setWidthPixels(0);
            sharingListAdapter.setStateView(noDataView);
            helper = new QuickAdapterHelper.Builder(sharingListAdapter)
                    .setTrailingLoadStateAdapter(new TrailingLoadStateAdapter.OnTrailingListener() {
                        @Override
                        public void onFailRetry() {

                        }

                        @Override
                        public void onLoad() {

                        }
                    })
                    .setTrailingLoadStateAdapter(new CustomLoadMoreAdapter())
                    .build();
            recyclerView.setAdapter(helper.getAdapter());
        }else {
            // Any type other than "sharing", null included, is handled as "accept" from here on.
            sharingType="accept";
            tvTips.setText(getString(R.string.NAX_text_464)+":");
            sharingDevicesAdapter=new SharingDevicesAdapter(deviceList,mActivity, (view,data)->{
                position=(int)data;
                showTipDialog();
            },2);
            setWidthPixels(0);
            sharingDevicesAdapter.setStateView(noDataView);
            helper = new QuickAdapterHelper.Builder(sharingDevicesAdapter)
                    .setTrailingLoadStateAdapter(new TrailingLoadStateAdapter.OnTrailingListener() {
                        @Override
                        public void onFailRetry() {

                        }

                        @Override
                        public void onLoad() {

                        }
                    })
                    .setTrailingLoadStateAdapter(new CustomLoadMoreAdapter())
                    .build();
            recyclerView.setAdapter(helper.getAdapter());
        }
        // No trailing footer state is shown until the first response sets one.
        helper.setTrailingLoadState(LoadState.None.INSTANCE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Closing open rows only once scrolling stops avoids redrawing the list on every
                // scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    closeDelView();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * The keys "type" and "device" are the ones initView reads back from the arguments.
     */
    public static SharingListFragment newInstance(String type,DeviceListBean.DeviceDataBean deviceDataBean) {
        SharingListFragment fragment = new SharingListFragment();
         Bundle args = new Bundle();
        args.putString("type",type);
        args.putSerializable("device",deviceDataBean);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void removeItem() {
        if (sharingType.equals("sharing")){
            shareList.remove(position);
            if (shareList.isEmpty()){
                helper.setTrailingLoadState(LoadState.None.INSTANCE);
                sharingListAdapter.setStateViewEnable(true);
            }
            sharingListAdapter.notifyDataSetChanged();
        }else {
            deviceList.remove(position);
            if (deviceList.isEmpty()){
                helper.setTrailingLoadState(LoadState.None.INSTANCE);
                sharingDevicesAdapter.setStateViewEnable(true);
            }
            sharingDevicesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the width only when positive, then hands the RecyclerView's current width to each
     * adapter that exists once a width is known. Example: a call with 0 before layout changes
     * nothing; the posted call with 1080 stores it and updates the adapters.
     */
    private void setWidthPixels(int widthPixels) {
        if (widthPixels>0){
            this.widthPixels = widthPixels;
        }
        if (sharingListAdapter!=null&&this.widthPixels>0){
            sharingListAdapter.setWidthPixels(recyclerView.getWidth());
        }
        if (sharingDevicesAdapter!=null&&this.widthPixels>0){
            sharingDevicesAdapter.setWidthPixels(recyclerView.getWidth());
        }
    }

    private void showTipDialog() {
        // The dialog is built once and reused; its callback reads sharingType and position when
        // confirm is pressed, so a reused dialog acts on the row tapped last.
        if (tipsDialog==null){
            tipsDialog=new TipsDialog(mActivity, (view, data) -> {
                if (view.getId()==R.id.btnConfirm){
                    showLoading();
                    if (sharingType.equals("sharing")){
                        devicePresenter.cancelShare("",shareList.get(position).getId());
                    }else{
                        devicePresenter.unbindDevices("",deviceList.get(position).getId());
                    }
                }
            });
        }
        tipsDialog.show();
        // The question text is chosen by list type and set after show.
        tipsDialog.setContext(getString(sharingType.equals("sharing")? R.string.NAX_text_465:R.string.NAX_text_466)+"?", Gravity.CENTER);
    }

    @Override
    public void initData() {
        // The stored user id is compared in action 101 to drop devices managed by this user.
        userId=SharedPreUtil.getString("userid","");
        devicePresenter=new DevicePresenter(this);
        getData();
    }

    @Override
    public void initListener() {
        swipeRefreshLayout.setOnRefreshListener(this::getData);
    }

    @Override
    public void initView() {
        sharingType=getArguments().getString("type");
        deviceDataBean=(DeviceListBean.DeviceDataBean) getArguments().getSerializable("device");
        // With neither argument present no views are bound and the list is not built.
        if (sharingType==null&&deviceDataBean==null){
            return;
        }
        tvTips=findView(R.id.tvTips);
        recyclerView =findView(R.id.recyclerView);
        swipeRefreshLayout=findView(R.id.swipeRefreshLayout);
        initRecyclerView();
    }

    @Override
    public void onClick(View view, int type) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapters' item click listeners and drops the helper when the view goes
        // away.
        if (sharingListAdapter!=null)sharingListAdapter.setOnItemClickListener(null);
        if (sharingDevicesAdapter!=null)sharingDevicesAdapter.setOnItemClickListener(null);
        if (helper!=null){
            helper=null;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_sharing_list;
    }

    @Override
    public void onHttpError(int action, String err, Object t) {
        // Every failure, whatever its action, stops the dialog spinner and the refresh spinner;
        // the message is shown only if it is not empty.
        super.onHttpError(action, err, t);
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
      if (!TextUtils.isEmpty(err))showToast(err);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onHttpSuccess(int a, Message msg) {
        super.onHttpSuccess(a, msg);
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
      // 101 and 152 replace a list with the server data; 102 and 151 report that the removal
      // confirmed in the dialog succeeded.
      switch (a){
          case 101:
              DeviceListBean deviceListBean=(DeviceListBean)msg.obj;
              if (deviceListBean!=null&&deviceListBean.getCode()==200){
                 // The old items are cleared so a pull to refresh replaces the list instead of
                 // appending to it.
                 if (!deviceList.isEmpty())deviceList.clear();
                  deviceList.addAll(deviceListBean.getData());
                    // devices managed by the current user are not shown as accepted shares
                    for (Iterator<DeviceListBean.DeviceDataBean> it = deviceList.iterator(); it.hasNext();){
                        DeviceListBean.DeviceDataBean deviceDataBean=it.next();
                        if (deviceDataBean.getDevicesManageId().equals(userId))it.remove();
                    }
                  if (deviceList.isEmpty()){
                      helper.setTrailingLoadState(LoadState.None.INSTANCE);
                      sharingDevicesAdapter.setStateViewEnable(true);
                  }
                  else
                      helper.setTrailingLoadState(new LoadState.NotLoading(true));
                  sharingDevicesAdapter.notifyDataSetChanged();
              }else{
                  // On a non-200 code the list is left as it was and only a toast is shown.
                  showToast(getString(R.string.NAX_text_155));
              }
              break;
          case 152:
              ShareListByCodeBean shareListByCodeBean=(ShareListByCodeBean)msg.obj;
              // A missing response or missing data is handled like an empty list: the empty-state
              // view is shown.
              if (shareListByCodeBean!=null&&shareListByCodeBean.getData()!=null){
                  if (!shareList.isEmpty())shareList.clear();
                  shareList.addAll(shareListByCodeBean.getData());
                  if (shareList.isEmpty()){
                      helper.setTrailingLoadState(LoadState.None.INSTANCE);
                      sharingListAdapter.setStateViewEnable(true);
                  }
                  else
                      helper.setTrailingLoadState(new LoadState.NotLoading(true));
              }else {
                  helper.setTrailingLoadState(LoadState.None.INSTANCE);
                  sharingListAdapter.setStateViewEnable(true);
              }
              sharingListAdapter.notifyDataSetChanged();
              break;
          case 102:
          case 151:
              // Subscribers are told that the device data changed before the row is removed
              // locally at position.
              EventBus.getDefault().post(new AnyEventType<>("event_device_update",0,0,""));
              removeItem();
              break;
      }
    }
}

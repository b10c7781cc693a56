/*
 * Activity that closes itself once an "event_wifi_update" event with a non-null payload arrives
 * while Config.isNetConnected returns true. It also has two buttons: one opens the system Settings
 * screen, and the other shows a toast while the check still returns false.
 */
package com.syrerix.home.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.config.Config;

public class NetworkErrorActivity extends BaseActivity  {
    private long mExitTime;


    @Override
    public void EventBus(AnyEventType messageEvent) {
        super.EventBus(messageEvent);
        // Events with a null payload are dropped before the command is read, so
        // "event_wifi_update" must be posted with some non-null object even though its value is
        // never used here.
        if (messageEvent.getObj()==null){
            return;
        }
        switch (messageEvent.getCmd()){
            case "event_wifi_update":
                // When not connected, the event is ignored and the screen stays open until a later
                // event finds a connection.
                if(Config.isNetConnected(getActivity())){
                    finish();
                }
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initView() {
        TextView tv_open_setting=findViewById(R.id.tvOpenSetting);
        Button btnRetry=findViewById(R.id.btnRetry);
        // Both views pass this activity as their listener, and their ids are matched in
        // onClick(View) below.
        tv_open_setting.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v, int position) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tvOpenSetting:
                try {
                    // startActivity throws ActivityNotFoundException when no app handles the
                    // action, and the empty catch keeps that from crashing the screen.
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                }catch (Exception e){

                }
                break;
            case R.id.btnRetry:
                // When connected, this branch does nothing; the only finish() call in this class
                // is in the event handler above.
                if(!Config.isNetConnected(mContext)){
                    showToast(getString(R.string.NAX_text_735));
                }
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_network_error;
    }
}

/*
 * Searches machines by keyword near a given position and returns the chosen one to the caller.
 * getData reads lat and lng from the intent, and findView wires the views. Tapping iv_delete posts
 * the trimmed keyword with the position through Http. onSuccess refills listAll and signals
 * myHandler to refresh the adapter, while onCancel routes the error text to a toast. Tapping a
 * result sets RESULT_OK with that machine under the "machince" key and finishes.
 */
package com.ys.hbj.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.ys.hbj.Base_Activity;
import com.ys.hbj.R;
import com.ys.hbj.adapter.SearchMaincheAdapter;
import com.ys.hbj.adapter.baseAdapter.OnCustomListener;
import com.ys.hbj.https.Http;
import com.ys.hbj.https.Tool;
import com.ys.hbj.obj.objMachineInfo;
import com.ys.hbj.widget.ContainsEmojiEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//搜索
public class SearchActivity extends Base_Activity implements View.OnClickListener {
    ImageView ivBack;
    ContainsEmojiEditText etKeywords;
    ImageView ivLine;
    RelativeLayout rlSearchcenter;
    ImageView ivDelete;
    ListView listview;
    /**
     * Kept as strings. A missing extra becomes the text "null" through the + "" concatenation in
     * getData.
     */
    String lat, lng;
    SearchMaincheAdapter maincheAdapter;
    /**
     * The same list instance the adapter was built with. Clearing and refilling it in onSuccess
     * changes what each position in the click listener refers to.
     */
    List<objMachineInfo> listAll;

    public SearchActivity() {
        super(R.layout.activity_search, false);
    }

    private void initView() {
        listAll = new ArrayList<>();
        maincheAdapter = new SearchMaincheAdapter(this, listAll,R.layout.activity_search_listitem);
        listview.setAdapter(maincheAdapter);
        maincheAdapter.setOnCustomListener(new OnCustomListener() {
            @Override
            public void onCustomerListener(View v, int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("machince", listAll.get(position));
                intent.putExtras(bundle);
                SearchActivity.this.setResult(RESULT_OK, intent);
                SearchActivity.this.finish();
            }
        });
    }

    /**
     * what 1 refreshes the adapter from listAll, and what 10 shows msg.obj as a toast. Posting
     * here keeps those view updates on the activity's thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    Tool.Toast(SearchActivity.this, msg.obj.toString());
                    break;
                case 1:
                    // Passes the keyword currently in the box, which may differ from the searched
                    // one if it was edited while the request was pending.
                    maincheAdapter.upDataList(listAll, etKeywords.getText().toString().trim());
                    break;
            }
        }
    };

    private void getMachineList(String keyword) {
        JsonObject obj = new JsonObject();
        obj.addProperty("Value", keyword);
        obj.addProperty("Lat", lat);
        obj.addProperty("Lng", lng);
        // The path string is also the key onSuccess switches on, so both must match exactly or
        // results are ignored.
        Http.requestPost(this, "SelectMInfo?SMInfo=", obj);
    }

    @Override
    public void onSuccess(Map<String, Object> map, String url) {
        switch (url) {
            case "SelectMInfo?SMInfo=":
                listAll.clear();
                // Replaces the list rather than appending, so each search shows only its own
                // results.
                listAll.addAll((List<objMachineInfo>) map.get("Data"));
                Message msg = new Message();
                msg.what = 1;
                myHandler.sendMessage(msg);
                break;
        }
    }

    @Override
    public void onCancel(String error) {
        // Any failed request, whatever its URL, ends up as a toast with the error text.
        Message msg = new Message();
        msg.what = 10;
        msg.obj = error;
        myHandler.sendMessage(msg);
    }

    @Override
    protected void getData() {
        lat = getIntent().getSerializableExtra("lat") + "";
        lng = getIntent().getSerializableExtra("lng") + "";
    }

    @Override
    protected void findView() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        etKeywords = findViewById(R.id.et_keywords);
        ivLine = findViewById(R.id.iv_line);
        rlSearchcenter = findViewById(R.id.rl_searchcenter);
        ivDelete = findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(this);
        listview = findViewById(R.id.listview);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                String name = etKeywords.getText().toString().trim();
                // Blank or whitespace-only input sends no request and shows the app_search_content
                // prompt instead.
                if (!TextUtils.isEmpty(name)) {
                    getMachineList(name);
                } else {
                    Tool.Toast(this, "" + getString(R.string.app_search_content));
                }
                break;
        }
    }
}

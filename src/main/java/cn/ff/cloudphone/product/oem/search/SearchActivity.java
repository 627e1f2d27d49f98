/*
 * Screen for finding one of the user's cloud devices by name and returning its id to the caller.
 * When the field is empty it shows history chips built from a saved JSON list of device ids. When
 * the field has text it shows a filtered list from the device manager. Picking a chip or a row
 * goes through submitSearch, which moves that id to the front of the history, saves it, and
 * returns it as the RESULT_OK extra "RESULT_DATA_KEY_SEARCH". The ButterKnife fields bound in
 * onCreate are used throughout onAppStatusReady, so they must be bound before it runs.
 */
package cn.ff.cloudphone.product.oem.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.util.UIUtils;
import cn.ff.cloudphone.core.SettingManager;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.CloudDevice;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    @BindView(R.id.et_search_text)
    EditText mEtSearchText;
    @BindView(R.id.iv_clean_text)
    ImageView mIvCleanText;
    @BindView(R.id.rv_auto_complete)
    RecyclerView mRvAutoComplete;
    @BindView(R.id.fbl_his)
    FlexboxLayout mFblHis;
    @BindView(R.id.iv_clear_his)
    ImageView mIvClearHis;
    @BindView(R.id.sv_his_box)
    ScrollView mSvHisBox;
    @BindView(R.id.tv_search_his_label)
    TextView mTvHisLabel;

    /**
     * Device ids, most recent first. This is null when the saved value does not parse to a list,
     * so submitSearch creates it lazily.
     */
    ArrayList<String> history;

    SearchResultAdapter adapter;

    /**
     * The caller reads the chosen id in onActivityResult under the requestCode it passed here.
     */
    public static void startForResult(Activity context, int requestCode) {
        Intent starter = new Intent(context, SearchActivity.class);
        context.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
    }

    @Override
    protected void onAppStatusReady() {
        //历史记录搜索框
        String json = SettingManager.getInstance().getSearchHistory();
        history = new Gson().fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());

        if (history != null) {
            for (int i = 0; i < history.size(); i++) {
                CloudDevice device = XPhoneManager.getInstance().getDeviceMgr().getDeviceById(history.get(i));

                // Ids whose device is gone or has no info get no chip, but they stay in history
                // and are saved again by the next submitSearch.
                if (device == null || device.info == null) {
                    continue;
                }

                TextView textView = new TextView(this);
                textView.setBackgroundResource(R.drawable.shape_search_tag_bg);
                textView.setGravity(Gravity.CENTER);
                // Each chip has 17dp side padding and is 27dp tall, with 14dp right and 15dp
                // bottom margins so the chips wrap into spaced rows.
                textView.setPadding(SizeUtils.dp2px(17), 0, SizeUtils.dp2px(17), 0);
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        SizeUtils.dp2px(27));
                layoutParams.setMargins(0, 0, SizeUtils.dp2px(14), SizeUtils.dp2px(15));
                textView.setLayoutParams(layoutParams);
                textView.setText(device.getName());
                // The click handler reads the device id back from this tag, so every chip carries
                // its own id without a separate lookup.
                textView.setTag(device.getDeviceId());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitSearch((String) v.getTag());
                    }
                });
                mFblHis.addView(textView);
            }
        }

        //自动补全
        mRvAutoComplete.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SearchResultAdapter();
        mRvAutoComplete.setAdapter(adapter);
        adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CloudDevice device) {
                submitSearch(device.getDeviceId());
            }
        });

        mEtSearchText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field through onClickCleanText also lands here, which switches the
                // screen back to the history view.
                if (s.length() == 0) { //显示搜索历史
                    mSvHisBox.setVisibility(View.VISIBLE);
                    mRvAutoComplete.setVisibility(View.GONE);
                    mTvHisLabel.setVisibility(View.VISIBLE);
                    mIvClearHis.setVisibility(View.VISIBLE);
                    mIvCleanText.setVisibility(View.GONE);
                } else { //显示搜索补全结果
                    mIvCleanText.setVisibility(View.VISIBLE);
                    mSvHisBox.setVisibility(View.GONE);
                    mRvAutoComplete.setVisibility(View.VISIBLE);
                    mTvHisLabel.setVisibility(View.GONE);
                    mIvClearHis.setVisibility(View.GONE);

                    // The adapter's own list is refilled in place, so notifyDataSetChanged below
                    // is what makes the RecyclerView show the new rows.
                    ArrayList<CloudDevice> dms = adapter.getDevices();
                    dms.clear();

                    for (int i = 0; i < XPhoneManager.getInstance().getDeviceMgr().size(); i++) {
                        CloudDevice dm = XPhoneManager.getInstance().getDeviceMgr().get(i);
                        // The match is a case-insensitive substring: typing "ph" matches a device
                        // named "Phone 1". Fake devices are excluded even when their name matches.
                        if (dm.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                            if (!dm.isFake()) {
                                dms.add(dm);
                            }
                        }
                    }

                    // placeholder entry shown as "no result"
                    if (dms.size() <= 0) {
                        CloudDevice noDevice = new CloudDevice();
                        dms.add(noDevice);
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });



        UIUtils.focusEditText(mEtSearchText);
    }

    @OnClick(R.id.iv_clean_text)
    void onClickCleanText() {
        mEtSearchText.setText("");
    }

    @OnClick(R.id.tv_cancel)
    void onClickCancel() {
        KeyboardUtils.hideSoftInput(this);
        SearchActivity.this.finish();
    }

    /**
     * The id is deduplicated, then inserted first. For example, [b, a, c] with a picked becomes
     * [a, b, c], and a new id d gives [d, b, a, c]. Only the first equal entry is removed, and the
     * list has no length limit here.
     */
    private void submitSearch(String deviceId) {
        if (history == null) {
            history = new ArrayList<>();
        }

        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).equals(deviceId)) {
                history.remove(i);
                break;
            }
        }

        history.add(0, deviceId);

        SettingManager.getInstance().setSearchHistory(new Gson().toJson(history));

        Intent data = new Intent();
        data.putExtra("RESULT_DATA_KEY_SEARCH", deviceId);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @OnClick(R.id.iv_clear_his)
    void onClickHis() {
        // History is cleared in memory, in the chip views and in storage, so a later submitSearch
        // starts from an empty list.
        history = new ArrayList<>();
        mFblHis.removeAllViews();
        SettingManager.getInstance().setSearchHistory("");

    }

}

/*
 * Shows a two-step picker in which the user first chooses a proxy link (group) and then one of its
 * cities (child), with two tabs switching between the two lists. Builder fills an AlertParams and
 * build() hands it to setAlertParams, which must run before the dialog is shown because onCreate
 * reads it for window size and content. Group clicks record the group index and load that link's
 * cities into the child list, and a child click records the city index and dismisses. The caller
 * reads the outcome through getSelectData(), typically from the dismiss listener. Selection flags
 * are stored on the Selectable items themselves and tracked by index in each adapter.
 */
package cn.ff.cloudphone.product.oem.vpn;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.net.IOemProxyClient.ProxyLink;
import cn.ff.cloudphone.product.oem.net.IOemProxyClient.ProxyLink.City;
import cn.ff.cloudphone.product.oem.net.IOemProxyClient.Selectable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 选择VPN连线列表
 */
public class SelectVPNLinkDialog extends AppCompatDialog {
    private static final String TAG = SelectVPNLinkDialog.class.getSimpleName();
    /**
     * Holds the user's choice for this session; it is created from the params' links, so it is
     * null until setAlertParams has run.
     */
    private SelectData selectData;
    private AlertParams alertParams=null;

    /**
     * Tab ids used only by switchTab, which treats any value other than TAB_GROUP as the child
     * tab.
     */
    private final int TAB_GROUP = 0;
    private final int TAB_CHILD = 1;

    private RecyclerView groupRecyclerView;
    private RecyclerView childRecyclerView;
    private TextView groupTabView,childTabView;

    private BaseVPNLinkGroupListAdapter groupAdapter,childAdapter;

    private SelectVPNLinkDialog(Context context) {
        super(context);
    }

    private SelectVPNLinkDialog(Context context,boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Replaces any earlier SelectData, so positions chosen in a previous showing are lost.
     */
    public void setAlertParams(AlertParams alertParams) {
        this.alertParams = alertParams;
        selectData=new SelectData(this.alertParams.links);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because Window.requestFeature is rejected once content has
        // been added.
        setupWindow();
        setContentView(R.layout.dialog_select_vpn_link);
        initViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // hasSelection becomes true only after a city is clicked, so closing after just tapping a
        // group puts the group flags back to the initial position; with an initial position of -1
        // the flag set by the click is cleared instead.
        if (!selectData.hasSelection()) {
            // 如果用户没有选择子节点，则恢复初始的组节点选中状态
            groupAdapter.selectItem(alertParams.groupPosition);
        }
    }

    private void initViews() {
        // 初始化视图对象
        groupTabView=findViewById(R.id.tv_vpn_select_group);
        childTabView=findViewById(R.id.tv_vpn_select_child);
        groupRecyclerView=findViewById(R.id.rv_link_group);
        childRecyclerView=findViewById(R.id.rv_link_child);
        TextView titleTipTv= findViewById(R.id.tv_title_tip);
        titleTipTv.setText(alertParams.title);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        childRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        groupAdapter=new VPNLinkGroupListAdapter(R.layout.item_vpn_link_group,this.alertParams.links);
        // Starts empty; it is filled only when a group is preselected or clicked.
        childAdapter=new VPNLinkChildListAdapter(R.layout.item_vpn_link_group,null);
        groupRecyclerView.setAdapter(groupAdapter);
        childRecyclerView.setAdapter(childAdapter);
        // Turning off change animations keeps notifyItemChanged from cross-fading rows when the
        // group selection moves; the child list keeps its default animator.
        SimpleItemAnimator simpleItemAnimator= (SimpleItemAnimator) groupRecyclerView.getItemAnimator();
        if (simpleItemAnimator != null) {
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }

        // Preselection needs both indices; with only one of them set the dialog opens with no
        // group chosen and the tabs left as the layout defines them.
        if (alertParams.groupPosition !=-1 && alertParams.childPosition !=-1) {
            // Only the group index is copied, never the child index, so hasSelection stays false
            // until the user actually taps a city.
            selectData.setGroupPosition(alertParams.groupPosition);
            childAdapter.setNewData(alertParams.links.get(alertParams.groupPosition).city);
            updateTab(groupTabView,alertParams.getSelectedGroupName(),true,true);
            updateTab(childTabView,alertParams.getSelectedChildName(),false,false);
            groupRecyclerView.scrollToPosition(alertParams.groupPosition);
            childRecyclerView.scrollToPosition(alertParams.childPosition);
        }

        // 设置窗口消失回调事件
        if (this.alertParams.onDismissListener != null) {
            this.setOnDismissListener(alertParams.onDismissListener);
        }
        // 设置view监听事件
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 关闭窗口
                dismiss();
            }
        });
        // 设置组节点选择监听事件
        groupAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            // Picking a group moves straight to the child step: it records the index, marks the
            // row, loads the cities, swaps the visible list and resets the child tab to a prompt.
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                selectData.setGroupPosition(i);
                groupAdapter.selectItem(i);
                ProxyLink choosed = SelectVPNLinkDialog.this.alertParams.links.get(i);
                // Group tab gets highlighted text but no background, while the child tab below
                // gets the background, marking it as the current step.
                updateTab(groupTabView,choosed.name,false,true);
                // setNewData also resets the child adapter's tracked selection to -1.
                childAdapter.setNewData(choosed.city);
                childRecyclerView.setVisibility(View.VISIBLE);
                groupRecyclerView.setVisibility(View.GONE);
                updateTab(childTabView, "请选择",true,false);
            }
        });
        // 设置子节点选择监听事件
        childAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                childAdapter.selectItem(i);
                selectData.setChildPosition(i);
                // The index is stored before dismissing so that dismiss listeners and
                // onDetachedFromWindow already see a complete selection.
                dismiss();
            }
        });
        // 设置Tab切换监听事件
        groupTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(TAB_GROUP);
            }
        });
        childTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(TAB_CHILD);
            }
        });

    }

    /**
     * Only changes which list is visible and how the tabs look; no data or selection is touched.
     */
    private void switchTab(int tabType) {
        if (tabType==TAB_GROUP) {
            childRecyclerView.setVisibility(View.GONE);
            groupRecyclerView.setVisibility(View.VISIBLE);
            setTabSelected(groupTabView,true);
            setTabSelected(childTabView,false);
        }else {
            childRecyclerView.setVisibility(View.VISIBLE);
            groupRecyclerView.setVisibility(View.GONE);
            setTabSelected(groupTabView,false);
            setTabSelected(childTabView,true);
        }
    }

    /**
     * Passing null as text keeps the tab's current label, as updateTab only sets text when it is
     * non-null.
     */
    private void setTabSelected(TextView view, boolean isSelected) {
        updateTab(view,null, isSelected, isSelected);
    }

    /**
     * Always makes the tab visible; bgSelected and textSelected are separate so a tab can show
     * highlighted text without its background, as the group tab does after a group click.
     */
    private void updateTab(TextView tv, String text, boolean bgSelected, boolean textSelected) {
        tv.setVisibility(View.VISIBLE);
        setTabBackground(tv, bgSelected);
        setTabTextColor(tv, textSelected);
        if (text != null) {
            tv.setText(text);
        }
    }
    private void setTabBackground(TextView tv, boolean isSelected) {
        if (isSelected) {
            // Alpha 255 shows the tab's background drawable fully and 0 hides it without removing
            // it.
            tv.getBackground().setAlpha(255);
        }else{
            tv.getBackground().setAlpha(0);
        }
    }
    private void setTabTextColor(TextView tv, boolean isSelected) {
        tv.setTextColor(isSelected ?
                getContext().getResources().getColor(R.color.color_text_deep) :
                getContext().getResources().getColor(R.color.color_text_main)
                );

    }
    private void setupWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Zero padding on the decor view lets the default MATCH_PARENT width reach the screen
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = this.alertParams.width;
        lp.height = this.alertParams.height;
        lp.gravity = this.alertParams.gravity;
        window.setAttributes(lp);
        // A transparent window background leaves the layout's own background as the only visible
        // frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public SelectData getSelectData() {
        return selectData;
    }
    public class VPNLinkGroupListAdapter extends BaseVPNLinkGroupListAdapter<ProxyLink,BaseViewHolder> {

        VPNLinkGroupListAdapter(int layoutResId, @Nullable List<ProxyLink> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProxyLink item) {
            super.convert(helper, item);
            // 根据位置设置分隔线
            if (helper.getAdapterPosition() == getData().size() - 1) {
                // BaseViewHolder.setGone takes a visible flag (true means VISIBLE), so the divider
                // is shown or hidden depending only on whether this row is the last one.
                helper.setGone(R.id.view_divider ,true);
            }else {
                helper.setGone(R.id.view_divider,false);
            }
            // Binding a selected row also rewrites the group tab, so whenever that row is rebound
            // after notifyItemChanged the tab is restyled with both background and text
            // highlighted.
            if (item.isSelected()) {
                updateTab(groupTabView,item.name,true,true);
                helper.setGone(R.id.iv_item_selected,true);
                helper.setTextColor(R.id.item_name,mContext.getResources().getColor(R.color.oem_text_0463bb));
            }else {
                helper.setGone(R.id.iv_item_selected,false);
                helper.setTextColor(R.id.item_name,mContext.getResources().getColor(R.color.main_black_color));
            }
            helper.setText(R.id.item_name,item.name);
        }
    }
    public class VPNLinkChildListAdapter extends BaseVPNLinkGroupListAdapter<City,BaseViewHolder> {

        VPNLinkChildListAdapter(int layoutResId, @Nullable List<City> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, City item) {
            super.convert(helper, item);
            // 根据位置设置分隔线
            if (helper.getAdapterPosition() == getData().size() - 1) {
                helper.setGone(R.id.view_divider ,true);
            }else {
                helper.setGone(R.id.view_divider,false);
            }
            if (item.isSelected()) {
                // Same as for groups: rebinding the selected city row refreshes the child tab with
                // its name and selected styling.
                updateTab(childTabView,item.name,true,true);
                helper.setGone(R.id.iv_item_selected,true);
                helper.setTextColor(R.id.item_name,mContext.getResources().getColor(R.color.oem_text_0463bb));
            }else {
                helper.setGone(R.id.iv_item_selected,false);
                helper.setTextColor(R.id.item_name,mContext.getResources().getColor(R.color.main_black_color));
            }
            helper.setText(R.id.item_name,item.name);
        }
    }
    /**
     * Shared base that keeps one selected row per list by toggling the items' own Selectable flags
     * and remembering the index.
     */
    public abstract class BaseVPNLinkGroupListAdapter<T extends Selectable,K extends BaseViewHolder>
            extends BaseQuickAdapter<T,BaseViewHolder> {
        /**
         * Index of the marked row, or -1; it is also learned from bound rows in convert, so a flag
         * present in the data is known only once that row has been bound.
         */
        private int selectedPosition =-1;

        public BaseVPNLinkGroupListAdapter(int layoutResId, @Nullable List<T> data) {
            super(layoutResId, data);
        }

        /**
         * Example: with row 2 marked, selectItem(4) clears item 2, notifies 2, marks item 4,
         * notifies 4 and stores 4. Passing -1 only clears; any other index must be in range or
         * List.get throws.
         */
        public void selectItem(int position) {
            // 取消当前选中状态
            if (position == -1) {
                // Nothing to clear when no row is known to be marked.
                if(selectedPosition !=-1) {
                    ((T) getData().get(selectedPosition)).setSelected(false);
                    notifyItemChanged(selectedPosition);
                    selectedPosition = -1;
                }
                return;
            }else {
                // 先取消之前的选中项
                if (selectedPosition !=-1) {
                    ((T) getData().get(selectedPosition)).setSelected(false);
                    // Old row is cleared before the new one is set, so selecting the already
                    // selected index leaves it selected.
                    notifyItemChanged(selectedPosition);
                }
                // 再设置参数position对应项为选中状态
                ((T) getData().get(position)).setSelected(true);
                notifyItemChanged(position);
                selectedPosition = position;
            }
        }

        /**
         * The old index would point into the replaced list, so it is forgotten; flags inside the
         * new data are picked up again as rows are bound.
         */
        @Override
        public void setNewData(@Nullable List<T> data) {
            super.setNewData(data);
            selectedPosition = -1;
        }

        @Override
        protected void convert(BaseViewHolder helper, T item) {
            // Subclasses call this first so a preselected item from the data becomes the tracked
            // row and can later be cleared by selectItem.
            if (item.isSelected()) {

                selectedPosition = helper.getAdapterPosition();
            }
        }
    }
    /**
     * Result holder; -1 in either position means nothing chosen at that level.
     */
    public class SelectData {
        private List<ProxyLink> links;
        private int groupPosition = -1;
        private int childPosition = -1;

        public SelectData(List<ProxyLink> links) {
            this.links = links;
        }

        public List<ProxyLink> getLinks() {
            return links;
        }

        public void setLinks(List<ProxyLink> links) {
            this.links = links;
        }

        public int getGroupPosition() {
            return groupPosition;
        }

        /**
         * Private setters can still be called by the enclosing dialog, which is the only place the
         * positions change.
         */
        private void setGroupPosition(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        public int getChildPosition() {
            return childPosition;
        }

        private void setChildPosition(int childPosition) {
            this.childPosition = childPosition;
        }

        private ProxyLink getSelectedLink() {
            if (links == null || links.isEmpty() || groupPosition == -1) {
                return null;
            }
            return links.get(groupPosition);
        }

        /**
         * Unlike getSelectedCityName, this does no range checks, so a stale index throws instead
         * of returning null.
         */
        public ProxyLink.City getSelectedCity() {
            if (links == null || links.isEmpty() || groupPosition == -1 || childPosition == -1) {
                return null;
            }
            return links.get(groupPosition).city.get(childPosition);
        }
        /**
         * True only when both levels are chosen; a group alone does not count.
         */
        public boolean hasSelection() {
            return childPosition > -1 && groupPosition > -1;
        }

        public int getSelectedCityId() {
            // City ids are held as strings and parsed here, so a non-numeric id throws
            // NumberFormatException; -1 means no selection.
            return hasSelection()?Integer.parseInt(links.get(groupPosition).city.get(childPosition).id):-1;
        }

        public String getSelectedLinkName() {
            if (links ==null || links.size()==0 || groupPosition ==-1 || groupPosition >= links.size()) {
                return null;
            }
            return links.get(groupPosition).name;
        }

        public String getSelectedCityName() {
            if (links ==null || links.size()==0 || groupPosition ==-1 || childPosition ==-1 || groupPosition >= links.size()) {
                return null;
            }
            List<City> city = links.get(groupPosition).city;
            // A child index past the end of the city list yields null rather than an exception.
            return childPosition<city.size() ? city.get(childPosition).name : null;
        }

        @Override
        public String toString() {
            return "SelectData{" +
                    "linkLis=" + links +
                    ", groupPosition=" + groupPosition +
                    ", childPosition=" + childPosition +
                    '}';
        }
    }

    public static class Builder {
        private SelectVPNLinkDialog dialog=null;
        private AlertParams params;
        private Context context;

        public Builder(Context context) {
            this.context=context;
            this.params=new AlertParams();
        }

        /**
         * Each call makes a new dialog sharing this builder's single AlertParams object, so later
         * setter calls affect dialogs already built.
         */
        public SelectVPNLinkDialog build() {
            dialog=new SelectVPNLinkDialog(this.context);
            dialog.setAlertParams(this.params);
            return dialog;
        }
        public Builder setGravity(int gravity) {
            this.params.gravity = gravity;
            return this;
        }
        public Builder setHeight(int height) {
            this.params.height = height;
            return this;
        }
        public Builder setWidth(int width) {
            this.params.width = width;
            return this;
        }
        public Builder setLinks(List<ProxyLink> links) {
            this.params.links = links;
            return this;
        }
        public Builder setTitle(CharSequence title) {
            this.params.title = title;
            return this;
        }
        public Builder setGroupPosition(int position) {
            this.params.groupPosition = position;
            return this;
        }
        public Builder setChildPosition(int position) {
            this.params.childPosition = position;
            return this;
        }
        /**
         * The listener is attached in initViews during onCreate, not at build time.
         */
        public Builder setOnDismissListener2(DialogInterface.OnDismissListener onDismissListener) {
            params.onDismissListener = onDismissListener;
            return this;
        }

    }

    /**
     * Defaults give a full-width, content-height dialog at the bottom of the screen with an empty
     * title and no preselection.
     */
    public static class AlertParams {
        private int gravity=Gravity.BOTTOM;
        private int height=ViewGroup.LayoutParams.WRAP_CONTENT;
        private int width=ViewGroup.LayoutParams.MATCH_PARENT;
        private List<ProxyLink> links;
        private CharSequence title="";
        private int groupPosition = -1;
        private int childPosition = -1;
        private DialogInterface.OnDismissListener onDismissListener;

        /**
         * Assumes both positions are valid; initViews calls these only after checking that both
         * differ from -1.
         */
        private String getSelectedGroupName() {
            return links.get(groupPosition).name;
        }
        private String getSelectedChildName() {
            return links.get(groupPosition).city.get(childPosition).name;
        }

        private String getChildName(int groupPosition, int childPosition) {
            return links.get(groupPosition).city.get(childPosition).name;
        }
    }
}

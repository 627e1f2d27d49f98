/*
 * RecyclerView adapter that shows payment plans as rows of a single layout. Each row has a check
 * mark, a title, an optional description, an optional recommendation tag and a price. Rows are
 * built from ItemData in a list the caller supplies. Clicks go through OnItemClickListenerImpl to
 * an optional callback that receives the row's ItemData. The adapter keeps no selection state of
 * its own: a row looks checked only when its selected flag is true.
 */
package cn.ff.cloudphone.product.oem.order;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ff.cloudphone.R;

import java.util.ArrayList;
import java.util.List;

public class PlanListAdapter extends RecyclerView.Adapter {

  /**
   * Replaced as a whole by setItems; a null list counts as empty in getItemCount.
   */
  private List<ItemData> items = new ArrayList<>();
  private OnItemClickCallback onItemClickCallback;

  /**
   * createPlanItemHolder is the only holder factory, so the cast always holds.
   */
  @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
    bindPlanItem((PlanItemHolder) viewHolder, position);
  }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return createPlanItemHolder(parent, viewType);
  }

  /**
   * Stores the caller's list itself and does not notify the view, so callers must trigger a
   * refresh themselves.
   */
  public void setItems(List<ItemData> items) {
    this.items = items;
  }

  public List<ItemData> getItems() {
    return items;
  }

  public void setOnItemClickCallback(OnItemClickCallback onItemClickCallback) {
    this.onItemClickCallback = onItemClickCallback;
  }

  @NonNull public PlanItemHolder createPlanItemHolder(@NonNull ViewGroup viewGroup, int i) {
    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
    return new PlanItemHolder(
        inflater.inflate(R.layout.adapter_item_pay_plan, viewGroup, false));
  }

  /**
   * A new listener is attached on each bind with the callback current at that moment, so a
   * callback set later reaches a row only after that row is rebound.
   */
  public void bindPlanItem(@NonNull PlanItemHolder holder, int i) {
    ItemData itemData = items.get(i);

    holder.mIvSelect.setChecked(itemData.selected);
    // The price is concatenated as a float, so 10f shows as ￥10.0 and 9.9f as ￥9.9.
    holder.mTvAmount.setText("￥" + itemData.price);
    holder.mTvPlanTitle.setText(itemData.title);
    // An empty or null description hides the text view entirely, so it takes no space in the row.
    if (TextUtils.isEmpty(itemData.desc)) {
      holder.mTvDesc.setVisibility(View.GONE);
    } else {
      holder.mTvDesc.setVisibility(View.VISIBLE);
      holder.mTvDesc.setText(itemData.desc);
    }
    holder.mTvRecommend.setVisibility(itemData.recommended ? View.VISIBLE : View.GONE);
    holder.itemView.setOnClickListener(
        new OnItemClickListenerImpl(itemData, onItemClickCallback));
  }

  @Override public int getItemCount() {
    // Substitutes an empty list after setItems(null), giving zero rows instead of a crash.
    if (items == null) {
      items = new ArrayList<>();
    }
    return items.size();
  }

  public static class PlanItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_select) RadioButton mIvSelect;
    @BindView(R.id.tv_recommend) TextView mTvRecommend;
    @BindView(R.id.tv_plan_title) TextView mTvPlanTitle;
    @BindView(R.id.tv_desc) TextView mTvDesc;
    @BindView(R.id.tv_amount) TextView mTvAmount;

    public PlanItemHolder(@NonNull View itemView) {
      super(itemView);

      ButterKnife.bind(this, itemView);
    }
  }

  public interface OnItemClickCallback {
    void onItemClick(ItemData itemData);
  }

  public static class OnItemClickListenerImpl implements View.OnClickListener {

    private ItemData itemData;
    private OnItemClickCallback callback;

    public OnItemClickListenerImpl(ItemData itemData, OnItemClickCallback callback) {
      this.itemData = itemData;
      this.callback = callback;
    }

    @Override public void onClick(View v) {
      // With no callback registered, clicks do nothing.
      if (callback != null) {
        callback.onItemClick(itemData);
      }
    }
  }

  /**
   * Fields are package-private, so only code in this package fills them.
   */
  public static class ItemData {
    String title;
    String desc;
    boolean selected;
    boolean recommended;
    float price;
    int planCount;
    int planIndex;
  }
}

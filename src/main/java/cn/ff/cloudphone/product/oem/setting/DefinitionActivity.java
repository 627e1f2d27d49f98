/*
 * Lets the user pick one of three stream quality levels from radio-style setting rows, and saves
 * the choice to SettingManager when the screen is destroyed. onCreate tags each row with its
 * position, so a radio change reports that row's index. selectIndex keeps one row checked and
 * records it in selectedIndex. indexOfQuality maps the stored quality to its starting row.
 */
package cn.ff.cloudphone.product.oem.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.core.SettingManager;

import com.garretix.sdk.datadef.QCQuality;

public class DefinitionActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{

    @BindView(R.id.di_high)
    SettingItem mHighItem;

    @BindView(R.id.di_normal)
    SettingItem mNormalItem;

    @BindView(R.id.di_low)
    SettingItem mLowItem;


    private SettingItem[] items;

    /**
     * Same order as items, so a single index picks both a row and its quality.
     */
    private QCQuality[] qualities = new QCQuality[]{QCQuality.High, QCQuality.Medium, QCQuality.Low};

    /**
     * -1 means nothing is selected yet. After onCreate it is always 0..2, because indexOfQuality
     * falls back to 1.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_definition);
        ButterKnife.bind(this);

        items = new SettingItem[]{mHighItem, mNormalItem, mLowItem};
        for(int i = 0; i < items.length; i++) {
            SettingItem item = items[i];
            item.setTag(i);
            item.setRadioCheckedChangeListener(this);
        }

        selectIndex(indexOfQuality(SettingManager.getInstance().getDefinition()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires for both checks and unchecks. Trace with row 0 selected: tapping row 2 calls
        // selectIndex(2), which unchecks row 0. That fires selectIndex(0), which returns at once
        // because selectedIndex is still 0.
        selectIndex((int) buttonView.getTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SettingManager.getInstance().setDefinition(qualities[selectedIndex]);
    }

    private void selectIndex(int i) {
        if(selectedIndex == i) {
            return;
        }
        if(selectedIndex >= 0) {
            items[selectedIndex].setRadioSelected(false);
        }

        // selectedIndex is set before the row is checked, so the callback this triggers sees a
        // match and returns.
        selectedIndex = i;
        items[selectedIndex].setRadioSelected(true);
    }

    private int indexOfQuality(QCQuality quality) {
        for(int i = 0; i < qualities.length; i++) {
            if(qualities[i] == quality) {
                return i;
            }
        }

        // A quality not in the table falls back to the middle row, Medium.
        return 1;
    }
}

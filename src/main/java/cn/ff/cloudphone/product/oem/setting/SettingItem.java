/*
 * Reusable settings row that inflates a title, an optional subtitle, an optional switch, an
 * optional radio button and a divider into itself. XML attributes choose whether the switch and
 * radio are shown. Only the shown buttons get the row as their checked-change listener, which
 * forwards to a separately set radio or switch listener. Tapping anywhere on the row toggles its
 * switch or checks its radio before any outside click listener runs. setTag copies the tag onto
 * the inner buttons, so a listener that receives a button can read the row's tag.
 */
package cn.ff.cloudphone.product.oem.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ff.cloudphone.R;

import com.blankj.utilcode.util.StringUtils;

public class SettingItem extends ConstraintLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    @BindView(R.id.text)
    TextView mTextView;

    @BindView(R.id.sub_text)
    TextView mSubTextView;

    @BindView(R.id.switch_button)
    Switch mSwitch;

    @BindView(R.id.radio_button)
    RadioButton mRadioButton;

    @BindView(R.id.view_line)
    View viewLine;

    /**
     * Holds the outside click listener, because setOnClickListener is overridden to keep the row's
     * own onClick registered.
     */
    private OnClickListener clickListener;
    /**
     * Set only from XML attributes. They decide whether row clicks affect the buttons.
     */
    private boolean hasRadio;
    private boolean hasSwitch;
    private CompoundButton.OnCheckedChangeListener radioCheckedListener;
    private CompoundButton.OnCheckedChangeListener switchCheckedListener;
    /**
     * Switch state before the latest setSwitchOn call.
     */
    private boolean lastEnableState;

    public SettingItem(Context context) {
        super(context);

        init(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.ctrl_oem_setting_item, this, true);
        ButterKnife.bind(this);

        // super is used because this class's setOnClickListener only stores the listener. Calling
        // it here would leave the row with no real click handler.
        super.setOnClickListener(this);

        // When the row is built in code, attrs is null. No text is set and both flags stay false,
        // so clicks reach only clickListener.
        if(attrs != null) {
            // Indexes into the OemSettingItem attribute array: 3 is read as the title, 2 as the
            // subtitle, 0 as the radio flag and 1 as the switch flag.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OemSettingItem);

            String text = typedArray.getString(3);
            mTextView.setText(text);

            String subText = typedArray.getString(2);
            // The subtitle is shown only when it is non-empty. Otherwise it keeps the layout's
            // visibility.
            if(!StringUtils.isEmpty(subText)) {
                mSubTextView.setText(subText);
                mSubTextView.setVisibility(View.VISIBLE);
            }

            hasRadio = typedArray.getBoolean(0, false);
            if(hasRadio) {
                mRadioButton.setVisibility(View.VISIBLE);
                mRadioButton.setOnCheckedChangeListener(this);
            }

            hasSwitch = typedArray.getBoolean(1, false);
            if(hasSwitch) {
                mSwitch.setVisibility(View.VISIBLE);
                mSwitch.setOnCheckedChangeListener(this);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Routes by the inner button's id. A change on a button with no listener set is dropped.
        if(buttonView.getId() == R.id.radio_button && radioCheckedListener != null) {
            radioCheckedListener.onCheckedChanged(buttonView, isChecked);
        } else if(buttonView.getId() == R.id.switch_button && switchCheckedListener != null) {
            switchCheckedListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    public void setRadioCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        radioCheckedListener = listener;
    }

    public void setSwitchCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchCheckedListener = listener;
    }

    @Override
    public void onClick(View view) {
        if(hasSwitch) {
            //toggle the switch
            setSwitchOn(!isSwitchOn());
        }

        if(hasRadio) {
            // A tap only ever checks the radio, never unchecks it. Clearing the other rows is left
            // to the listener, as in DefinitionActivity's selectIndex.
            if(!isRadioChecked()) {
                setRadioSelected(true);
            }
        }

        // Runs after the toggle, so the outside listener sees the new switch or radio state.
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setSubText(String text) {
        mSubTextView.setText(text);
        // Null or empty text hides the subtitle so it takes no space. Any other text shows it.
        if (StringUtils.isEmpty(text)) {
            mSubTextView.setVisibility(GONE);
        } else {
            mSubTextView.setVisibility(VISIBLE);
        }
    }

    public void setRadioSelected(boolean selected) {
        // CompoundButton notifies its listener only when the checked state actually changes, so
        // repeating the same value is silent.
        mRadioButton.setChecked(selected);
    }

    public boolean isRadioChecked() { return mRadioButton.isChecked(); }

    public boolean isSwitchOn() {
        return mSwitch.isChecked();
    }

    public void setSwitchOn(boolean on) {
        // Records the old state before changing it. For example, turning on a switch that was off
        // leaves lastEnableState false, and the switch now reports true.
        lastEnableState = mSwitch.isChecked();
        mSwitch.setChecked(on);
    }

    public boolean getLastEnableState() {
        return lastEnableState;
    }

    public void setLineVisible(boolean visible) {
        if(visible) {
            viewLine.setVisibility(VISIBLE);
        } else {
            viewLine.setVisibility(GONE);
        }
    }

    @Override
    public void setTag(Object obj) {
        // Copying the tag lets DefinitionActivity read the row index from the CompoundButton
        // passed to onCheckedChanged.
        super.setTag(obj);
        mSwitch.setTag(obj);
        mRadioButton.setTag(obj);
    }
}

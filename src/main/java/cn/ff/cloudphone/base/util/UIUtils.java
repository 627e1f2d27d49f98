package cn.ff.cloudphone.base.util;

import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.KeyboardUtils;

/**
 * Shared set-up of the input fields on the account and search screens.
 */
public class UIUtils {

    /**
     * A phone number field: the phone keypad, with the cursor after any text already there.
     */
    public static void setupMobileInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setSelection(editText.length());
    }

    /**
     * The password starts hidden. Each click on the toggle shows or hides it again; the toggle is
     * selected while the password shows, so a selector can draw the open eye.
     */
    public static void setupPasswordToggle(final EditText editText, final ImageView toggle) {
        toggle.setSelected(false);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = !toggle.isSelected();
                toggle.setSelected(show);
                editText.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                editText.setSelection(editText.length());
            }
        });
    }

    /**
     * Focuses the field and opens the soft keyboard once the field is laid out.
     */
    public static void focusEditText(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(editText);
            }
        });
    }
}

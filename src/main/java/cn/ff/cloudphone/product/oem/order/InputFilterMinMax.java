/*
 * Keeps an EditText's value within integer bounds by rebuilding the text an edit would produce and
 * parsing it. In-range edits pass unchanged. A value above the maximum shows a centered toast and
 * forces the maximum. Any other rejection, including unparsable text, forces the minimum.
 */
package cn.ff.cloudphone.product.oem.order;

import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;

public class InputFilterMinMax implements InputFilter {

    /**
     * Parsed once in the constructor, so non-numeric bound strings make the constructor throw
     * NumberFormatException.
     */
    private int minValue, maxValue;
    private EditText editText;
    private String errorMessage;  // 错误提示消息
    public InputFilterMinMax(String min, String max, EditText editText, String errorMessage) {
        this.minValue = Integer.parseInt(min);
        this.maxValue = Integer.parseInt(max);
        this.editText = editText;
        this.errorMessage = errorMessage;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 尝试解析用户输入
        int inputValue = 0;
        try {
            // 重组输入后的完整字符串
            String input = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            inputValue = Integer.parseInt(input);
            // 检查输入值是否在范围内
            if (isInRange(minValue, maxValue, inputValue)) {
                return null; // 允许输入
            }
        } catch (NumberFormatException nfe) {
            // 如果解析失败，不做任何处理，会走到下面的逻辑
        }

        // 输入值大于最大值时，提示错误并回退到最大值
        if (inputValue > maxValue) {
            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);  // 设置Toast的居中样式
            ToastUtils.showShort(errorMessage, maxValue);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getDefaultMaker().setGravity(-1, -1, -1);
                }
            }, 200);  // 200毫秒后恢复Toast的默认位置
            editText.setText(String.valueOf(maxValue));
            return String.valueOf(maxValue);
        }else {
            editText.setText(String.valueOf(minValue));
            return String.valueOf(minValue);
        }
    }

    // 判断值是否在指定范围内
    private boolean isInRange(int a, int b, int c) {
        // Bounds may come in either order: isInRange(10, 1, 5) is true, just as isInRange(1, 10,
        // 5) is.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

}

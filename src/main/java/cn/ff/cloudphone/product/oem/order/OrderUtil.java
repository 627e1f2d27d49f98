/*
 * Multiplies an int by a float and rounds the product to two decimals through a Locale.US string,
 * whose decimal point Float.valueOf parses. For example, 3 × 0.333f gives 1.0.
 */
package cn.ff.cloudphone.product.oem.order;

import java.util.Locale;

public class OrderUtil {

    // 对输入的整数和浮点数进行乘法运算，并将结果保留到两位小数
    public static float multiplyAndRound(int number, float multiplier) {
        float result = number * multiplier;
        return Float.valueOf(String.format(Locale.US, "%.2f", result));
    }
}

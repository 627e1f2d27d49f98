/*
 * Declares an empty class with no fields or methods.
 */
package cn.ff.cloudphone.product.oem.upload;

public class ApkManager {
}

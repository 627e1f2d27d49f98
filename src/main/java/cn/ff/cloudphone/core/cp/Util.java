/*
 * Declares an empty class with no fields or methods.
 */
package cn.ff.cloudphone.core.cp;

public class Util {
}

/*
 * Empty class with no fields or methods.
 */
package cn.ff.cloudphone.core.datadef;

public class PayPlan {
}

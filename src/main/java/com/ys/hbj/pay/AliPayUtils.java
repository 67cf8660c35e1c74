/*
 * Declares a class with no fields or methods, so it does nothing.
 */
package com.ys.hbj.pay;

public class AliPayUtils {
}

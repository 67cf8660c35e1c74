/*
 * Declares an empty class that holds no state and offers no methods.
 */
package com.ys.hbj.pay;

public class ALiLoginUtils {
}

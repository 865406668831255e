/*
 * Holds one binding id constant, _all, fixed at zero.
 */
package jp.co.drataro.PMS_DECEM;

public class BR {

	public static final int _all = 0;
}

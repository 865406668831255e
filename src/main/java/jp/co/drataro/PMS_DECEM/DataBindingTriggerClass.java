/*
 * Declares an empty public class with no fields or methods.
 */
package jp.co.drataro.PMS_DECEM;

public class DataBindingTriggerClass {
}

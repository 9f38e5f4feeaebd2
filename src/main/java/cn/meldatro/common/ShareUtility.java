/*
 * Declares a public class with no fields or methods.
 */
package cn.meldatro.common;

public class ShareUtility {
}

/*
 * Enumerates three app kinds: social, gift and private.
 */
package cn.meldatro.common;

public enum AppType {
	SOCIAL,
	GIFT,
	PRIVATE
}

// Stand-in for the Weibo SDK: an error reported to the listeners (the stand-ins never report one).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}

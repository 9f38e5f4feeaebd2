/*
 * Shows a code-style sample: fields first, then constants, then empty public, protected and
 * private methods.
 */
package com.sina.weibo.sdk.codestyle;

/**
 * 代码样例
 * 
 */
public class SampleCode {

//    成员变量
    protected Object mObject0; // 受保护
    private Object mObject1; // 私有
    private Object mObject2; // 私有
    private Object mObject3; // 私有
    private Object mObject4; // 私有

//    静态变量
    public static final String ACTION_MAIN = "android.intent.action.MAIN";
    /**
     * Three distinct int codes for the none, success and failed cases.
     */
    private static final int MSG_AUTH_NONE = 0;
    private static final int MSG_AUTH_SUCCESS = 1;
    private static final int MSG_AUTH_FAILED = 2;

//    方法列表（公有、保护、私有）
    public void doSomething(int para1, float para2, String para3) {
    }

    protected void doSomething() {
    }

    private void doSomethingInternal(int inner1, float inner2) {
    }

}

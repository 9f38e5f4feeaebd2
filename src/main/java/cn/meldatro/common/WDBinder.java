package cn.meldatro.common;

import android.os.Binder;

/**
 * Empty Binder that WDService hands to clients from onBind.
 */
public class WDBinder extends Binder {

}

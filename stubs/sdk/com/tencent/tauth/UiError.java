// Stand-in for the QQ SDK: an error reported to IUiListener (the stand-ins never report one).
package com.tencent.tauth;

public class UiError {
}

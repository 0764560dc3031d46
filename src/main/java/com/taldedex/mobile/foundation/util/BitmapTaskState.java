/*
 * A three-valued status type with no behavior of its own; its constants get meaning only from the
 * code that compares them.
 */
package com.taldedex.mobile.foundation.util;

public enum BitmapTaskState {
    NO_ASYNC_TASK,
    // 未查找到已加载位图的Drawable
    NO_DOWNLOADED_DRAWABLE,
    // 正确
    CORRECT;
}

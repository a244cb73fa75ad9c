package com.kwai.opensdk.common.util;

/**
 * The caller's log sink, handed to KwaiAPIFactory.init. Logger writes to android.util.Log when
 * none is given.
 */
public interface ILog {

    void d(String tag, String msg);

    void i(String tag, String msg);

    void e(String tag, String msg);
}

/*
 * Unchecked exception with the three usual message and cause constructors, for code that needs a
 * platform root activity which was never set.
 */
package com.ixnovio.platform.adbanner.lang;

public class PlatformRootActivityNotSetException extends RuntimeException {
    private static final long serialVersionUID = 12345455434534334L;
    public PlatformRootActivityNotSetException(String msg)
    {
        super(msg);
    }
    public PlatformRootActivityNotSetException(String msg, Throwable error)
    {
        super(msg,error);
    }
    public PlatformRootActivityNotSetException(Throwable error)
    {
        super(error);
    }
}

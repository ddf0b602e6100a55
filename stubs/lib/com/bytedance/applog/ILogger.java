/* Stand-in for the Bytedance RangersAppLog SDK (Toutiao attribution): its logger interface. */
package com.bytedance.applog;

public interface ILogger {

    void log(String msg, Throwable t);
}

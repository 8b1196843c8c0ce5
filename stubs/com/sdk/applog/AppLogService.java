// Stand-in for the AppLog SDK's service interface (com.sdk.applog, not served): the one query
// AppLogEmbed calls.
package com.sdk.applog;

public interface AppLogService {
    String query(boolean flag);
}

/*
 * Looks up the service registered as "embed_applog" and returns its query result for the flag
 * false.
 */
package app.applog;

import com.sdk.applog.AppLogService;
import com.sdk.registry.ServiceRegistry;

/**
 *  应用日志嵌入服务
 */
public final class AppLogEmbed {

    public static String getEmbedAppLog(){
        return ((AppLogService) ServiceRegistry.getService("embed_applog")).query(false);
    }

}

/*
 * Answers a callback with the current AppLog session's extra data as JSON text, or an empty string
 * otherwise; the call arguments are ignored.
 */
package app.applog;

import org.json.JSONObject;

import callback.CallbackHandler;

/**
 *   AppLog 提供额外参数的 服务
 */
final class AppLogExtraProvider extends CallbackHandler {

  @Override
  public final Object handle(long identifier, String methodName, Object reflectParameter) throws Throwable {
     try {
         AppLogSession applogSession = AppLogSession.getInstance();
         if (applogSession.isEnabled()){
             final JSONObject jsonExtra = applogSession.getExtra();
             if (jsonExtra!=null){
                return jsonExtra.toString();
             }
         }
     } catch (Exception e) {
         // failures fall through to an empty result
     }

      // Reached when the session is disabled, has no extra, or throws.
      return "";
  }
}

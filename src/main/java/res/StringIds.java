/*
 * Names string resource ids for package res. Each field holds the R.string value it copies, and
 * some resources are reachable under two field names.
 */
package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public class StringIds {
    public static final int alertTitle = R.string.alert_title;
    public static final int app_name = R.string.app_name;
    public static final int courseTitleFormat = R.string.course_title_format;
    /**
     * dialogTitle and dialog_title both hold R.string.dialog_title, so they are equal.
     */
    public static final int dialogTitle = R.string.dialog_title;
    public static final int dialog_title = R.string.dialog_title;
    public static final int errorDialogTitle = R.string.error_dialog_title;
    public static final int pageTitle = R.string.page_title;
    public static final int playEnd = R.string.play_end;
    public static final int playFinished = R.string.play_finished;
    /**
     * playStopped and play_stopped both hold R.string.play_stopped. playbackStopped, playEnd,
     * playFinished and play_complete each name a different resource.
     */
    public static final int playStopped = R.string.play_stopped;
    public static final int play_complete = R.string.play_complete;
    public static final int play_stopped = R.string.play_stopped;
    public static final int playbackStopped = R.string.playback_stopped;
    public static final int priv_content = R.string.priv_content;
    public static final int privacyPolicy = R.string.privacy_policy;
    public static final int privacy_protocol = R.string.privacy_protocol;
    /**
     * switchSoftDecoder, switch_to_soft_decoder and switchedToSoftwareDecoder are three distinct
     * resources, not aliases of one.
     */
    public static final int switchSoftDecoder = R.string.switch_soft_decoder;
    public static final int switch_to_soft_decoder = R.string.switch_to_soft_decoder;
    public static final int switchedToSoftwareDecoder = R.string.switched_to_software_decoder;
    public static final int tips = R.string.tips;
    public static final int uploadFailedTitle = R.string.upload_failed_title;

    protected StringIds() {
    }
}

/*
 * Holds one ad's attributes: SDK names, slot, level tag, eCPM, bidding type, error message,
 * request and rit ids, segment, channels, A/B test id, scenario, discount and a string map of
 * custom data. Values are set only through the full constructor and read through getters, since
 * there are no setters. An instance made with the no-argument constructor keeps null strings, a
 * zero bidding type and an empty map.
 */
package ads2;

import com.byazt.tf.Tag;

import java.util.HashMap;
import java.util.Map;

@Tag(value = {0, 94, 95, 96, 97, 474, 475})
public class AdInfo {

    private String sdkName;
    private String customSdkName;
    private String slotId;
    private String levelTag;
    // The eCPM is kept as text; nothing here parses or checks it.
    private String ecpm;
    // Stays 0 when the no-argument constructor is used.
    private int reqBiddingType;
    private String errorMsg;
    private String requestId;
    private String ritType;
    private String subRitType;
    private String segmentId;
    private String channel;
    private String subChannel;
    private String abTestId;
    private String scenarioId;
    private String discount;
    // Starts as an empty map, so customData is never null after either constructor runs.
    private Map<String, String> customData = new HashMap<>();

    public String getAbTestId() {
        return abTestId;
    }

    public String getChannel() {
        return channel;
    }

    // Returns the stored map itself, so changes made through it show in this object.
    public Map<String, String> getCustomData() {
        return customData;
    }

    public String getCustomSdkName() {
        return customSdkName;
    }

    public String getDiscount() {
        return discount;
    }

    public String getEcpm() {
        return ecpm;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getLevelTag() {
        return levelTag;
    }

    public int getReqBiddingType() {
        return reqBiddingType;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRitType() {
        return ritType;
    }

    public String getScenarioId() {
        return scenarioId;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getSegmentId() {
        return segmentId;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public String getSubRitType() {
        return subRitType;
    }

    // The customData map passed in is stored as given, not copied, so later changes by the caller
    // are seen here.
    public AdInfo(String sdkName, String customSdkName, String slotId, String levelTag, String ecpm, int reqBiddingType, String errorMsg, String requestId, String ritType, String subRitType, String segmentId, String channel, String subChannel, String abTestId, String scenarioId, Map<String, String> customData, String discount) {
        this.sdkName = sdkName;
        this.customSdkName = customSdkName;
        this.slotId = slotId;
        this.levelTag = levelTag;
        this.ecpm = ecpm;
        this.reqBiddingType = reqBiddingType;
        this.errorMsg = errorMsg;
        this.requestId = requestId;
        this.ritType = ritType;
        this.subRitType = subRitType;
        this.segmentId = segmentId;
        this.channel = channel;
        this.subChannel = subChannel;
        this.abTestId = abTestId;
        this.scenarioId = scenarioId;
        this.discount = discount;
        // A null map leaves the empty map from the field initializer in place; clearing it keeps
        // it empty.
        if (customData != null) {
            this.customData = customData;
        } else {
            this.customData.clear();
        }
    }

    public AdInfo() {

    }
}

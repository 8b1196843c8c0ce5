/*
 * Describes one courseware course: its ids, title, remark, participation way, capture strategy,
 * duration in seconds, cover, study status and the video channels it can play from. getDuration
 * turns the seconds into a display label. The nested Channel holds one playable address per
 * channel code, tied to a courseWareId.
 */
package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 课件（课程）及其视频线路
 */
@Keep
public class VideoCourse {

    public int id;
    public int orgId;
    public String studentId;
    public String courseTitle;
    public String courseRemark;
    public int coursePartiWay;
    public String coursePartiWayValue;
    public int captureCount;//播放截屏策略
    public int duration;//时长，单位秒
    public String coverPath;//封面，可能是相对路径
    public int status;//0 未开始 1 已完成 2 学习中
    public String statusValue;//状态文字
    /**
     * Declared as ArrayList, which is Serializable, so the whole list and its Serializable Channel
     * elements can be put into an Intent in one piece.
     */
    public ArrayList<Channel> channelList;//全部视频线路

    /**
     * Formats duration (seconds) as minutes and seconds. Minutes are not wrapped at 60, so 3725
     * gives "时长 62:05".
     */
    public String getDuration() {
        // %02d zero-pads the seconds, so 65 gives "时长 1:05" and 0 gives "时长 0:00"; Locale.CHINA
        // fixes how the digits are formatted.
        return String.format(Locale.CHINA, "时长 %d:%02d", duration / 60, duration % 60);
    }

    /**
     * Debug text; orgId, studentId, courseRemark, the participation fields, captureCount and
     * coverPath are left out.
     */
    @Override
    public String toString() {
        return "\"VideoCourse\":{"
                + "\"id\":"
                + id
                + ", courseTitle='"
                + courseTitle
                + '\''
                + ", \"duration\":"
                + duration
                + ", \"status\":"
                + status
                + ", statusValue='"
                + statusValue
                + '\''
                + ", \"channelList\":"
                + channelList
                + '}';
    }

    /**
     * 视频线路。Serializable, because the list travels as the "video_list" Intent extra.
     */
    @Keep
    public static class Channel implements Serializable {
        public int channelCode;
        public String channelUrl;
        public String courseWareId;

        /**
         * One channel's debug text; VideoCourse.toString includes it through the channel list.
         */
        @Override
        public String toString() {
            return "\"Channel\":{"
                    + "\"channelCode\":"
                    + channelCode
                    + ", channelUrl='"
                    + channelUrl
                    + '\''
                    + ", courseWareId='"
                    + courseWareId
                    + '\''
                    + '}';
        }
    }
}

/*
 * Holds playback details for one course video, copied from a VideoCourse, together with the
 * currently selected channel. The constructor copies the course fields and selects the first entry
 * of channelList, and changeData moves channelCode, channelUrl and courseWareId to another entry.
 * Parcel support carries the scalar fields and the selected channel but not channelList, so
 * changeData works only on an instance built from a VideoCourse.
 */
package com.edu.twohour.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * 视频详细内容，没缓存字段的播放信息
 */

@Keep
public class VideoInfo implements Parcelable {

    public int id;
    public int orgId;
    public String studentId;
    public String courseTitle;
    public String courseRemark;
    public int coursePartiWay;
    public String coursePartiWayValue;
    public int captureCount;//播放截屏策略： 1=10分钟1次、2=20分钟1次、3=30分钟1次、4=40分钟1次、5=50分钟1次、6=60分钟1次、7=70分钟1次
    public int duration;
    public String coverPath;
    /**
     * Assigned from detail as the same list reference; entries are read by index when the selected
     * channel is set.
     */
    public ArrayList<VideoCourse.Channel> channelList;//全部视频线路

    //默认第一路线
    public int channelCode;
    public String channelUrl;
    public String courseWareId;


    /**
     * detail.channelList must hold at least one entry: get(0) throws IndexOutOfBoundsException on
     * an empty list and NullPointerException on a null one.
     */
    public VideoInfo(VideoCourse detail) {
        id = detail.id;
        orgId = detail.orgId;
        studentId = detail.studentId;
        courseTitle = detail.courseTitle;
        courseRemark = detail.courseRemark;
        coursePartiWay = detail.coursePartiWay;
        coursePartiWayValue = detail.coursePartiWayValue;
        captureCount = detail.captureCount;
        duration = detail.duration;
        coverPath = detail.coverPath;
        channelList = detail.channelList;
        channelCode = channelList.get(0).channelCode;
        channelUrl = detail.channelList.get(0).channelUrl;
        courseWareId = detail.channelList.get(0).courseWareId;
    }

    /**
     * index must lie between 0 and channelList.size() - 1. All three channel fields are read from
     * the same entry, so they describe one channel together.
     */
    public void changeData(int index) {
        channelCode = channelList.get(index).channelCode;
        channelUrl = channelList.get(index).channelUrl;
        courseWareId = channelList.get(index).courseWareId;
    }

    @Override
    public String toString() {
        return "\"VideoInfo\":{"
                + "\"id\":"
                + id
                + ", \"orgId\":"
                + orgId
                + ", studentId='"
                + studentId
                + '\''
                + ", courseTitle='"
                + courseTitle
                + '\''
                + ", courseRemark='"
                + courseRemark
                + '\''
                + ", \"coursePartiWay\":"
                + coursePartiWay
                + ", coursePartiWayValue='"
                + coursePartiWayValue
                + '\''
                + ", \"captureCount\":"
                + captureCount
                + ", \"duration\":"
                + duration
                + ", coverPath='"
                + coverPath
                + '\''
                + ", \"channelCode\":"
                + channelCode
                + ", channelUrl='"
                + channelUrl
                + '\''
                + ", courseWareId='"
                + courseWareId
                + '\''
                + '}';
    }

    /**
     * Reads in the same order as writeToParcel. channelList has no slot in the stream, so it stays
     * null here while the selected channel fields are restored.
     */
    protected VideoInfo(Parcel in) {
        id = in.readInt();
        orgId = in.readInt();
        studentId = in.readString();
        courseTitle = in.readString();
        courseRemark = in.readString();
        coursePartiWay = in.readInt();
        coursePartiWayValue = in.readString();
        captureCount = in.readInt();
        duration = in.readInt();
        coverPath = in.readString();
        channelCode = in.readInt();
        channelUrl = in.readString();
        courseWareId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(orgId);
        dest.writeString(studentId);
        dest.writeString(courseTitle);
        dest.writeString(courseRemark);
        dest.writeInt(coursePartiWay);
        dest.writeString(coursePartiWayValue);
        dest.writeInt(captureCount);
        dest.writeInt(duration);
        dest.writeString(coverPath);
        dest.writeInt(channelCode);
        dest.writeString(channelUrl);
        dest.writeString(courseWareId);
    }

    /**
     * Android uses this creator to rebuild an instance from a Parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}

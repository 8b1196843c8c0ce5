package com.edu.twohour.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放中的抓拍时刻
 */
public class Shot {

    public List<Moment> momentList;//抓拍时刻，按时间先后
    public long lastPosition;//上次播放位置，毫秒

    /**
     * captureCount is the capture strategy of VideoInfo: one capture every captureCount × 10
     * minutes (1 = every 10 min ... 7 = every 70 min). Moments fall at each whole interval before
     * durationMs, so 1 on a 35-minute video gives 10, 20 and 30 min. A captureCount below 1 gives
     * no moments.
     */
    public Shot(int captureCount, long durationMs) {
        momentList = new ArrayList<>();
        lastPosition = 0;
        if (captureCount < 1) {
            return;
        }
        long interval = captureCount * 10 * 60 * 1000L;
        for (long moment = interval; moment < durationMs; moment += interval) {
            momentList.add(new Moment(moment));
        }
    }

    @Override
    public String toString() {
        return "\"Shot\":{"
                + "\"momentList\":"
                + momentList
                + ", \"lastPosition\":"
                + lastPosition
                + '}';
    }

    public static class Moment {
        public long moment;//抓拍时刻，毫秒
        public boolean isShot;//是否已抓拍

        public Moment(long moment) {
            this.moment = moment;
        }

        @Override
        public String toString() {
            return "\"Moment\":{"
                    + "\"moment\":"
                    + moment
                    + ", \"isShot\":"
                    + isShot
                    + '}';
        }
    }
}

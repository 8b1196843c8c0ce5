package com.edu.twohour.model.entity;

import java.util.List;

/**
 * Describes a liveness check: checkMode picks the engine, and livenessModeVos lists the actions to
 * perform, each with a numeric code, a description and a capture time.
 */
public class LivenessModeBean {

    /**
     * checkMode : 1
     * livenessModeVos : [{"captureTime":"","code":11,"desc":"缓慢摇头"},{"captureTime":"","code":22,"desc":"正视镜头"},{"captureTime":"","code":22,"desc":"正视镜头"}]
     */

    public int checkMode;//1 百度活体动作    2 阿里活体动作   3vivo 活体
    public List<LivenessModeVosDTO> livenessModeVos;

    public static class LivenessModeVosDTO {
        /**
         * captureTime :
         * code : 11
         * desc : 缓慢摇头
         */

        public String captureTime;
        public int code;
        public String desc;
    }
}

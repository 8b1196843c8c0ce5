package com.edu.twohour.model.entity;

import java.util.List;

public class OptionalCourseBean {

    /**
     * Both lists hold VideoCourse. Only the list a course is in marks it as required or optional.
     */
    public List<VideoCourse> requiredList;//必选视频
    public List<VideoCourse> optionalList;//可选视频
}

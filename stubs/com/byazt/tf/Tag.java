// Stand-in for the tag annotation of an outside tool (not served): it only marks a class.
package com.byazt.tf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Tag {
    int[] value();
}

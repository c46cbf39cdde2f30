/*
 * Kept at runtime and allowed only on fields, so that RViewHolder's constructor can find it by
 * reflection; value is a view id and has no default.
 */
package com.star.livecloud.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在 holder 的字段上：该字段对应的视图 id，RViewHolder 构造时按 id 找到视图赋给字段。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Bind {
    int value();
}

/*
 * Kept at runtime so that RViewHolder.create can read it by reflection; value is a layout resource
 * id and has no default, so it must always be given.
 */
package com.star.livecloud.adapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在 RViewHolder 子类上：该 holder 的布局 id，RViewHolder.create 用它来加载行视图。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RLayout {
    int value();
}

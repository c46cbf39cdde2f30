/*
 * create reads the holder class's annotation, inflates without attaching, and calls the
 * constructor that takes a View. That constructor tags the view with the holder and fills the
 * @Bind fields of the subclass chain. Adapters later get the holder back from the view's tag and
 * call bind, which stores the row before calling refresh.
 */
package com.star.livecloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.star.livecloud.binding.Bind;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * 列表行的 holder 基类：子类用 @RLayout 标出布局，用 @Bind 标出视图字段。
 * create() 加载布局并构造 holder；构造时按 @Bind 的 id 给字段赋值；bind() 设置数据并调用 refresh()。
 * holder 记在行视图的 tag 里，便于复用。
 */
public abstract class RViewHolder<T> {

    public final View itemView;

    /** 当前行的数据，refresh() 读取它 */
    protected T data;

    public RViewHolder(View itemView) {
        this.itemView = itemView;
        // Adapters cast this tag back on reuse, so itemView's tag must stay this holder.
        itemView.setTag(this);
        // 子类的字段在父类构造时还未初始化，这里赋的值保留到子类构造之后（字段不要写初始值）
        for (Class<?> cls = getClass(); cls != null && cls != RViewHolder.class; cls = cls.getSuperclass()) {
            // Every class between the concrete holder and RViewHolder is covered, and
            // setAccessible also reaches private fields.
            for (Field field : cls.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind == null) continue;
                try {
                    field.setAccessible(true);
                    // An id that is not in the layout yields null, which is assigned without
                    // error.
                    field.set(this, itemView.findViewById(bind.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 按 holder 类的 @RLayout 加载行视图并构造 holder。
     */
    public static <H extends RViewHolder<?>> H create(Class<H> holderClass, ViewGroup parent) {
        RLayout layout = holderClass.getAnnotation(RLayout.class);
        if (layout == null) {
            throw new IllegalArgumentException(holderClass.getName() + " has no @RLayout");
        }
        // With attachToRoot false, the parent only supplies layout params; the list attaches the
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout.value(), parent, false);
        try {
            // The holder must declare a constructor that takes exactly a View; any lookup or
            // construction failure is rethrown unchecked.
            Constructor<H> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 设置本行数据并刷新视图。
     */
    public void bind(T data) {
        this.data = data;
        refresh();
    }

    public abstract void refresh();
}

package org.selrivo.items;

import android.os.Parcelable;

/**
 * 所有可放进 Bundle（putParcelableArrayList）的数据项的基类。
 */
public abstract class ParceableObject implements Parcelable {
}

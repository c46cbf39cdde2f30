package com.star.livecloud.bean;

import java.io.Serializable;

/**
 * 数据类的基类：可序列化，便于放进 Intent / Bundle（putSerializable）。
 */
public class BaseBean implements Serializable {
}

package com.daldevan.suzhouhaoxingapplication.entity;

import java.io.Serializable;

/**
 * 所有的实体类信息 均继承自此类以便快速传递对象。
 * 使用Serializable替代Parcelable
 */
public class BaseEntity implements Serializable {
}

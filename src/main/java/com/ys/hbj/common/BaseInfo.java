package com.ys.hbj.common;

import java.io.Serializable;

/**
 * 所有信息基类
 */
public class BaseInfo implements Serializable {

}

package com.ys.hbj.https;

/**
 * 接口常量（Http 实现本接口）。
 * 目前 Http 里的接口地址都直接写在各请求中，这里没有要读的常量。
 */
public interface HttpConstant {
}

/*
 * Names the five apps that shareToTarget can launch.
 */
package com.welsara.kk.share;

public enum ShareTarget {
    TYPE_WEIXIN,
    TYPE_QQ,
    TYPE_DOUYIN,
    TYPE_YOUKU,
    TYPE_AIQIYI;
}

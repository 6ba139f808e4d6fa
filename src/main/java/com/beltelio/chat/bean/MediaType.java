package com.beltelio.chat.bean;

/**
 * 媒体类型
 * 视频、照片、音频
 */
public enum MediaType {
    /**
     * Constants have no explicit codes, so ordinal order follows declaration order.
     */
    VIDEO, PHOTO, AUDIO
}

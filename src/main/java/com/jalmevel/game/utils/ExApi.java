/*
 * Holds the request path constants for the server list, engine registration and event endpoints.
 */
package com.jalmevel.game.utils;

public class ExApi {
    public static final String SERVICE_LIST = "/serviceMainListNew"; //所有服务器列表
    public static final String ENGINE_REG = "/engineReg"; //游戏初始化
    public static final String adjustEvents = "/adjustEvents";
}

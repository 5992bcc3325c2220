/*
 * Two-byte message types for the remote server, each given as an _H and an _L byte; unlike the
 * device command classes, this one does not extend DeviceCMD. An H of 0x01 groups the command
 * messages and 0x02 the gateway-status ones. Each reply's L is one above its request's: SEND_CMD
 * 01/01 is answered by 01/02, QUERY_CMD_STATUS 01/03 by 01/04, and QUERY_GATEWAY_STATUS 02/01 by
 * 02/02.
 */
package com.zalnelin.ismartandroid2.networkingProtocol;

public class RemoteDeviceCMD {


    /**
     * 发送给智能网关的命令H
     * */
    public static final byte SEND_CMD_H = 0x01;
    /**
     * 发送给智能网关的命令L
     * */
    public static final byte SEND_CMD_L = 0x01;

    /**
     * 查询智能网关状态
     * */
    public static final byte QUERY_GATEWAY_STATUS_H = 0x02;
    /**
     * 查询智能网关状态
     * */
    public static final byte QUERY_GATEWAY_STATUS_L = 0x01;

    /**
     * 查询命令的索引
     * */
    public static final byte QUERY_CMD_STATUS_H = 0x01;
    /**
     * 查询命令的索引
     * */
    public static final byte QUERY_CMD_STATUS_L = 0x03;

    /**
     * 发送命令后远程服务器应答
     * */
    public static final byte SEND_CMD_BACK_H = 0x01;
    /**
     * 发送命令后远程服务器应答
     * */
    public static final byte SEND_CMD_BACK_L = 0x02;


    /**
     * 查询网关的在线状态应答
     * */
    public static final byte QUERY_GATEWAY_STATUS_BACK_H = 0x02;
    /**
     * 查询网关的在线状态应答
     * */
    public static final byte QUERY_GATEWAY_STATUS_BACK_L = 0x02;


    /**
     * 查询命令状态的应答
     * */
    public static final byte QUERY_CMD_STATUS_BACK_H = 0x01;
    /**
     * 查询命令状态的应答
     * */
    public static final byte QUERY_CMD_STATUS_BACK_L = 0x04;

}

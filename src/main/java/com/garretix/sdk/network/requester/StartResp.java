/*
 * Empty subclass of ConnectRespBase that gives start responses their own type with inherited
 * fields only.
 */
package com.garretix.sdk.network.requester;

public class StartResp extends ConnectRespBase {
}

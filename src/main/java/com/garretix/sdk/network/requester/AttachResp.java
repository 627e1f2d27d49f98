/*
 * Empty subclass of ConnectRespBase that gives attach responses their own type and keeps only
 * inherited fields.
 */
package com.garretix.sdk.network.requester;

public class AttachResp extends ConnectRespBase {
}

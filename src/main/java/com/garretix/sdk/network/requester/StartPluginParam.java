/*
 * Declares no fields or members beyond the implicit default constructor.
 */
package com.garretix.sdk.network.requester;

public class StartPluginParam {

}

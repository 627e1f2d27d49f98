/*
 * Gson-mapped flag serialized under "builtin", holding false until a value is set.
 */
package com.garretix.sdk.network.requester;

import com.google.gson.annotations.SerializedName;

public class StartPlugin {

    @SerializedName("builtin")
    public boolean builtin = false;
}

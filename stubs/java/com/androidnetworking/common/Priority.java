// Stand-in for Fast Android Networking (com.androidnetworking), written here on OkHttp: that library is not served.
package com.androidnetworking.common;

/**
 * The priority the app asks for. Requests here are not reordered by it.
 */
public enum Priority {
    HIGH
}

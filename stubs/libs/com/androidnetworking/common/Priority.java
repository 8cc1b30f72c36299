// Stand-in for the networking library's request priority, which no registry here serves: the
// stand-in hands every request straight to OkHttp, so the priority orders nothing.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}

/*
 * Stand-in for the core SDK's SdkType (cn.jiguang.api): the SDKs that run on the core layer.
 */
package cn.jiguang.api;

public enum SdkType {
    JVERIFICATION
}

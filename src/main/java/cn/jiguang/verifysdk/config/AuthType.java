/*
 * Names the three authentication kinds that AuthRecord reports and switches on.
 */
package cn.jiguang.verifysdk.config;

public enum AuthType {
    GetToken,
    PreLogin,
    LoginAuth
}

package cn.jiguang.verifysdk.impl;

/**
 * Action class registered with the core layer for this SDK type.
 */
public class JVerificationAction {
}

/*
 * Declares the callbacks for a raw result, an error and completion, and the codes to report on
 * success and failure.
 */
package cn.jiguang.verifysdk.e.a.a.unicom;

/**
 * One flow's part in CuAuthImpl.parseResult: what to log, and the codes for success and failure.
 */
interface ParseListener {
    void onRawResult(String result);

    void onError(Exception e);

    void onComplete();

    int successCode();

    int failureCode();
}

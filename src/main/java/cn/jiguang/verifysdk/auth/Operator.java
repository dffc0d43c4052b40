package cn.jiguang.verifysdk.auth;

/**
 * Selects the slogan text and the built-in privacy clause. OPERATOR_TEST_UI matches neither, so
 * both are left out.
 */
public enum Operator {
    OPERATOR_CU,//运营商联通
    OPERATOR_CT,//运营商电信
    OPERATOR_CM,//运营商移动
    OPERATOR_TEST_UI //测试UI模式
}

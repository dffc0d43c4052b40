/*
 * Per-kind report switches, all 1 by default; Configs.parse overwrites them, and AuthRecord
 * reports only when its switch equals 1.
 */
package cn.jiguang.verifysdk.config;

public class ReportSwitches {
   public int verifyInfo;
   public int loginInfo;
   public int preloginInfo;
   public int configInfo;
   public int networkInfo;
   final Configs owner;

   public ReportSwitches(Configs configs) {
      this.owner = configs;
      this.verifyInfo = 1;
      this.loginInfo = 1;
      this.preloginInfo = 1;
      this.configInfo = 1;
      this.networkInfo = 1;
   }
}

/*
 * Turns the server config JSON into verify and login channel lists, prelogin expiry times, a wifi
 * flag and report switches, and provides the static helpers those lists rely on. parse fills the
 * raw cm, cu and ct lists and pre-flags channels that ConfigCache lists as failed. Each holder
 * then filters them against AuthHelperManager.getChannelList() into local lists and sorts those by
 * descending level. At runtime selectChannel picks by weight among the best level that has not
 * failed. The holders' markFailed sets the flags it skips, and groupByLevel clears them all once
 * none is left.
 */
package cn.jiguang.verifysdk.config;

import android.text.TextUtils;

import cn.jiguang.verifysdk.auth.AuthHelperManager;
import cn.jiguang.verifysdk.cache.ConfigCache;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.test.TestReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configs {

   public VerifyConfigs verifyInfo;
   public LoginConfigs loginInfo;
   public ReportSwitches reportInfo;
   public long cmPreloginExpireTime;
   public long cuPreloginExpireTime;
   public long ctPreloginExpireTime;
   public int changeWifiFlag;
   /**
    * Shared stateless comparator used by sortByLevel.
    */
   private static Comparator comparator = new ChannelInfoComparator();

   public Configs() {
      this.cmPreloginExpireTime = 600000L;
      this.cuPreloginExpireTime = 600000L;
      this.ctPreloginExpireTime = 600000L;
      this.verifyInfo = new VerifyConfigs(this);
      this.loginInfo = new LoginConfigs();
      this.reportInfo = new ReportSwitches(this);
   }

   private static void parseChannels(String channelName, JSONObject jsonObject, List arrayList, String[] failedChannels) {
      // A missing or non-array key adds nothing.
      JSONArray entries = jsonObject.optJSONArray(channelName);
      if (entries != null) {
         int length = entries.length();
         for (int i = 0; i < length; i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null) {
               // optString with a null fallback yields null for a missing key; the check below
               // also rejects the literal text "null" and a blank channel or app id.
               String channel = entry.optString("channel", null);
               String appId = entry.optString("appId", null);
               String secret = entry.optString("secret", null);
               // An absent level or than reads as 0, and filterChannels later either drops a
               // weight of 0 or raises it to 1.
               int level = entry.optInt("level", 0);
               int weight = entry.optInt("than", 0);
               // The secret only has to be non-null, so an empty secret passes here yet counts as
               // missing in allLackCredentials.
               if ((channel != null) && (appId != null) && (secret != null) && (!"null".equals(channel)) && (!"null".equals(appId)) && (!"".equals(channel.trim())) && (!"".equals(appId.trim()))) {
                  ChannelInfo channelInfo = new ChannelInfo();
                  channelInfo.channel = channel;
                  channelInfo.appId = appId;
                  channelInfo.secret = secret;
                  channelInfo.level = level;
                  channelInfo.weight = weight;

                  // Matching is exact and case-sensitive; a match keeps the entry but flags it as
                  // failed.
                  for (String failedChannel : failedChannels) {
                     if (channelInfo.channel.equals(failedChannel)) {
                        channelInfo.failed = true;
                     }
                  }

                  arrayList.add(channelInfo);
               } else {
                  // Rejected entries are only logged, field by field, with the secret masked.
                  Logger.log("Configs", "indexJson:" + entry);
                  Logger.log("Configs", "channel:" + channel);
                  Logger.log("Configs", "appId:" + appId);
                  Logger.log("Configs", "secret:" + (secret == null ? null : "***"));
                  Logger.log("Configs", "level:" + level);
                  Logger.log("Configs", "than:" + weight);
               }
            }
         }
      }

   }

   /**
    * Returns a new list of the channels named in the set, in source order. If no kept channel has
    * a positive weight, each gets weight 1; this changes the shared objects, so the source list
    * sees it too. Otherwise channels with weight 0 or below are dropped. Weights 0, 3, -1
    * keep only the 3; weights 0, 0 keep both with weight 1.
    */
   static List filterChannels(Set hashSet, List arrayList) {
      List result = new ArrayList();
      Iterator it = arrayList.iterator();
      List matched = new ArrayList();
      int totalWeight = 0;
      while (it.hasNext()) {
         ChannelInfo channelInfo = (ChannelInfo) it.next();
         // Set.contains tests the exact channel name, so a name outside the set drops the entry.
         if (hashSet.contains(channelInfo.channel)) {
            matched.add(channelInfo);
            // Negative weights neither add to nor subtract from the total.
            if (channelInfo.weight > 0) {
               totalWeight += channelInfo.weight;
            }
         }
      }

      it = matched.iterator();
      // when no channel has a positive weight, all are weighted equally
      if (totalWeight == 0) {
         while (it.hasNext()) {
            ((ChannelInfo) it.next()).weight = 1;
         }

         result.addAll(matched);
      } else {
         while (it.hasNext()) {
            ChannelInfo channelInfo = (ChannelInfo) it.next();
            if (channelInfo.weight > 0) {
               result.add(channelInfo);
            }
         }
      }

      return result;
   }

   static ChannelInfo findChannel(String channelName, List arrayList) {
      // A null or empty name returns null without scanning. The match below is case-sensitive and
      // takes the first hit, unlike the case-insensitive lookup in LoginConfigs.
      if (TextUtils.isEmpty(channelName)) {
         return null;
      } else {
         for(int i = 0; i < arrayList.size(); ++i) {
            ChannelInfo channelInfo = (ChannelInfo)arrayList.get(i);
            if (channelName.equals(channelInfo.channel)) {
               return channelInfo;
            }
         }
         return null;
      }
   }

   // true when no channel has both an app id and a secret
   static boolean allLackCredentials(List arrayList) {
      Iterator it = arrayList.iterator();

      boolean isDummy;
      // Stops at the first entry with both a non-empty app id and a non-empty secret, and an empty
      // list returns true. Entries (a, "") and (b, s) give false.
      do {
         if (!it.hasNext()) {
            return true;
         }

         ChannelInfo channelInfo = (ChannelInfo)it.next();
         String appId = channelInfo.appId;
         String secret = channelInfo.secret;
         if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(secret)) {
            isDummy = false;
         } else {
            isDummy = true;
         }
      } while(isDummy);
      return false;
   }

   private static ArrayList groupByLevel(List arrayList) {
      // Clears the failed names stored in ConfigCache, then resets every flag in the list.
      ConfigCache.clearFailedChannels();
      int size = arrayList.size();

      int i;
      for(i = 0; i < size; ++i) {
         ChannelInfo channelInfo = (ChannelInfo)arrayList.get(i);
         channelInfo.failed = false;
      }

      ArrayList arrayList2 = new ArrayList();

      // Takes the leading run sharing the first entry's level. On a list sorted by sortByLevel
      // that is the top level, so levels 5, 5, 3 give the two 5s.
      for(i = 0; i < size; ++i) {
         ChannelInfo channelInfo = (ChannelInfo)arrayList.get(i);
         if (arrayList2.size() != 0 && ((ChannelInfo)arrayList2.get(0)).level != channelInfo.level) {
            break;
         }

         arrayList2.add(channelInfo);
      }

      return arrayList2;
   }

   /**
    * Like groupByLevel, but skips failed entries and leaves the flags alone. The first non-failed
    * entry sets the level, so 5 failed, 5, 3 gives the second 5, and 5 failed, 3, 3 gives both 3s.
    */
   private static ArrayList availableGroup(List arrayList) {
      int size = arrayList.size();
      ArrayList arrayList2 = new ArrayList();

      for(int i = 0; i < size; ++i) {
         ChannelInfo channelInfo = (ChannelInfo)arrayList.get(i);
         if (!channelInfo.failed) {
            if (arrayList2.size() != 0 && ((ChannelInfo)arrayList2.get(0)).level != channelInfo.level) {
               break;
            }

            arrayList2.add(channelInfo);
         }
      }

      return arrayList2;
   }

   /**
    * Collections.sort is stable, so entries with equal level keep their source order.
    */
   static void sortByLevel(List arrayList) {
      Collections.sort(arrayList, comparator);
   }

   // weighted random pick among the best-level channels that have not failed
   static ChannelInfo selectChannel(List arrayList, boolean resetIfAllFailed) {
      int channelListSize = arrayList.size();
      ChannelInfo channelInfo;
      // A single entry is returned even when it failed, and resetIfAllFailed is not consulted.
      if (1 == channelListSize) {
         channelInfo = (ChannelInfo)arrayList.get(0);
      } else {
         // An empty list gives null.
         if (channelListSize <= 1) {
            return null;
         }

         ArrayList group = availableGroup(arrayList);
         // When every channel failed, resetIfAllFailed decides between resetting all failures and
         // retrying the top level, or returning null.
         if (group.size() == 0 && resetIfAllFailed) {
            group = groupByLevel(arrayList);
         }

         if (group.size() == 0) {
            return null;
         }

         // Draws randomN in 1..total and walks the cumulative weights. With weights 2 and 3, total
         // 5: values 1–2 pick the first, 3–5 the second. The total must be positive;
         // filterChannels leaves every weight above zero.
         if (group.size() != 1) {
            int total = 0;
            for(Iterator it = group.iterator(); it.hasNext();) {

               ChannelInfo candidate = (ChannelInfo)it.next();
               Logger.log("Configs", "infoTmp:" + candidate);
               if (candidate.weight > 0) {
                  total += candidate.weight;
               }
            }

            Random random = new Random();
            int randomN = random.nextInt(total) + 1;
            Logger.log("Configs", "randomN:" + randomN);
            // Hands the drawn value to TestReporter before the walk.
            TestReporter.report(5012, "供应商比例规制的随机数", randomN);

            Iterator it = group.iterator();
            int cumulative = 0;
            while (it.hasNext()) {
               ChannelInfo candidate = (ChannelInfo)it.next();
               if (candidate.weight > 0) {
                  cumulative += candidate.weight;
               }
               if (randomN <= cumulative) {
                  return candidate;
               }
            }
         }
         // A group of one returns its only entry here.
         return (ChannelInfo)group.get(0);
      }
      return channelInfo;
   }

   /**
    * Counts only the filtered local lists, so raw entries outside the channel set do not count.
    * Any authType other than the two names gives false.
    */
   public boolean hasInfo(String authType) {
      if ("verify_info".equals(authType)) {
         if (this.verifyInfo.cuConfigsLocal.size() <= 0 && this.verifyInfo.cmConfigsLocal.size() <= 0 && this.verifyInfo.ctConfigsLocal.size() <= 0) {
            return false;
         }
         return true;
      } else if ("logintoken_info".equals(authType)) {
         if (this.loginInfo.cuConfigsLocal.size() <= 0 && this.loginInfo.cmConfigsLocal.size() <= 0 && this.loginInfo.ctConfigsLocal.size() <= 0)
            return false;
         return true;
      }
      return false;
   }

   /**
    * Unlike hasInfo, a null holder or an unrecognized authType answers true.
    */
   public boolean isAllInvalid(String authType) {
      boolean allInvalid;
      if ("verify_info".equals(authType)) {
         if (this.verifyInfo == null) {
            return true;
         }
         allInvalid = this.verifyInfo.isAllInvalid();
         Logger.log("Configs", "verify config is :"+ this.verifyInfo+" allInValid :" + allInvalid);
         return allInvalid;
      }

      if ("logintoken_info".equals(authType)) {
         if (this.loginInfo == null) {
            return true;
         }
         allInvalid = this.loginInfo.isAllInvalid();
         Logger.log("Configs", "login config is :"+ this.loginInfo+"  allInValid :" + allInvalid);
         return allInvalid;
      }

      return true;
   }

   /**
    * Sections missing from the JSON leave the defaults of a new Configs in place.
    */
   public static Configs parse(String jsonStr) throws JSONException {

      Logger.log("Configs", "jsonStr:"+jsonStr);

      // The JSONObject constructor throws JSONException on text that is not a JSON object, and
      // parse passes it to the caller.
      JSONObject dataJson = new JSONObject(jsonStr);
      Configs configs = new Configs();
      JSONObject jSONObject2 = dataJson.optJSONObject("numVerify");
      if (jSONObject2 != null && configs.verifyInfo != null) {
         // Failed names are read before the lists are built, so entries arrive already flagged.
         String[] verifyFailedChannels = ConfigCache.getVerifyFailed(new String[0]);
         parseChannels("cm", jSONObject2, configs.verifyInfo.cmConfigs, verifyFailedChannels);
         parseChannels("cu", jSONObject2, configs.verifyInfo.cuConfigs, verifyFailedChannels);
         parseChannels("ct", jSONObject2, configs.verifyInfo.ctConfigs, verifyFailedChannels);
         // Filtering has to come first: it replaces the local lists, so sorting earlier would sort
         // lists that are then discarded.
         configs.verifyInfo.filterByChannels(AuthHelperManager.getChannelList());
         configs.verifyInfo.sortAll();
         // optInt yields 0 when autoChannel is absent; changeWifiFlag below falls back to 1
         // instead.
         configs.verifyInfo.autoChannel = jSONObject2.optInt("autoChannel");
      }

      JSONObject jSONObject3 = dataJson.optJSONObject("signOnce");
      if (jSONObject3 != null && configs.loginInfo != null) {
         String[] loginFailedChannels = ConfigCache.getLoginFailed(new String[0]);
         parseChannels("cm", jSONObject3, configs.loginInfo.cmConfigs, loginFailedChannels);
         parseChannels("cu", jSONObject3, configs.loginInfo.cuConfigs, loginFailedChannels);
         parseChannels("ct", jSONObject3, configs.loginInfo.ctConfigs, loginFailedChannels);
         configs.loginInfo.filterByChannels(AuthHelperManager.getChannelList());
         configs.loginInfo.sortAll();
         configs.loginInfo.autoChannel =  jSONObject3.optInt("autoChannel");
      }

      configs.changeWifiFlag = dataJson.optInt("changeWifiFlag", 1);
      JSONObject jSONObject4 = dataJson.optJSONObject("preloginExp");
      if (jSONObject4 != null) {
         // optLong yields 0 for a missing key, and only positive values replace the default, so cm
         // 0 keeps 600000.
         long cmPreloginTime = jSONObject4.optLong("cm");
         long ctPreloginTime = jSONObject4.optLong("ct");
         long cuPreloginTime = jSONObject4.optLong("cu");
         if (cmPreloginTime > 0L) {
            configs.cmPreloginExpireTime = cmPreloginTime;
         }
         if (ctPreloginTime > 0L) {
            configs.ctPreloginExpireTime = ctPreloginTime;
         }
         if (cuPreloginTime > 0L) {
            configs.cuPreloginExpireTime = cuPreloginTime;
         }
      }

      JSONObject jSONObject5 = dataJson.optJSONObject("report");
      // Within a present report object, each missing key reads 0, which turns that report off. A
      // missing report object keeps every switch at 1.
      if (jSONObject5 != null && configs.reportInfo != null) {
         configs.reportInfo.configInfo = jSONObject5.optInt("configInfo");
         configs.reportInfo.verifyInfo = jSONObject5.optInt("verifyInfo");
         configs.reportInfo.loginInfo = jSONObject5.optInt("loginInfo");
         configs.reportInfo.preloginInfo = jSONObject5.optInt("preloginInfo");
         configs.reportInfo.networkInfo = jSONObject5.optInt("networkInfo");
      }

      Logger.log("Configs", "configs:"+configs.toString());

      return configs;
   }

   @Override
   public String toString() {
      return "Configs{verifyInfo=" + verifyInfo + ", loginInfo=" + loginInfo + ", reportInfo=" + reportInfo + ", cmPreloginExpireTime=" + cmPreloginExpireTime + ", cuPreloginExpireTime=" + cuPreloginExpireTime + ", ctPreloginExpireTime=" + ctPreloginExpireTime + ", changeWifiFlag=" + changeWifiFlag + '}';
   }
}

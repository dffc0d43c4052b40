/*
 * Holds login channel config in three lists, cm, cu and ct. Configs.parse fills the raw lists;
 * filterByChannels builds the local lists from them and sortAll orders those, and every other
 * method reads only the local lists. Lookups either pick by weight or match a channel name
 * ignoring case. markFailed flags an entry and hands its name to ConfigCache.markLoginFailed.
 */
package cn.jiguang.verifysdk.config;

import cn.jiguang.verifysdk.cache.ConfigCache;
import cn.jiguang.verifysdk.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LoginConfigs {
    public List cmConfigs;
    public List cuConfigs;
    public List ctConfigs;

    /**
     * The local lists share ChannelInfo objects with the raw lists, so a flag set through one
     * shows in the other.
     */
    List cmConfigsLocal;
    List cuConfigsLocal;
    List ctConfigsLocal;

    public String cmAppId;
    public String cmSecret;
    public int autoChannel;

    public LoginConfigs() {
        cmConfigs = new ArrayList(1);
        cuConfigs = new ArrayList(2);
        ctConfigs = new ArrayList(2);

        cmConfigsLocal = new ArrayList(1);
        cuConfigsLocal = new ArrayList(2);
        ctConfigsLocal = new ArrayList(2);
    }

    /**
     * A null authType means a weighted pick through selectChannel. Otherwise the first entry whose
     * name matches ignoring case is returned, even if it failed, and resetIfAllFailed is unused,
     * so "cu" finds "CU".
     */
    private ChannelInfo findInChannel(String authType, boolean resetIfAllFailed, List list) {
        if (null == authType) {
            return Configs.selectChannel(list, resetIfAllFailed);
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ChannelInfo info = (ChannelInfo) it.next();
            if (authType.equalsIgnoreCase(info.channel)) {
                return info;
            }
        }
        return null;
    }

    public ChannelInfo getCuInfo(String authType, boolean resetIfAllFailed) {
        ChannelInfo infoCuL = findInChannel(authType, resetIfAllFailed, cuConfigsLocal);
        Logger.log("Configs", "getInfoCuL:" + infoCuL);
        return infoCuL;
    }

    public ChannelInfo getCtInfo(String authType, boolean resetIfAllFailed) {
        ChannelInfo infoCtL =  findInChannel(authType, resetIfAllFailed, ctConfigsLocal);
        Logger.log("Configs", "getInfoCtL:"+infoCtL);
        return infoCtL;
    }

    public void sortAll() {
        Configs.sortByLevel(cmConfigsLocal);
        Configs.sortByLevel(cuConfigsLocal);
        Configs.sortByLevel(ctConfigsLocal);
    }

    public boolean isAllInvalid() {
        boolean invalid = Configs.allLackCredentials(cmConfigsLocal);
        boolean invalid2 = Configs.allLackCredentials(cuConfigsLocal);
        boolean invalid3 = Configs.allLackCredentials(ctConfigsLocal);
        return invalid && invalid2 && invalid3;
    }

    /**
     * Looks in cu, then ct, then cm with a case-sensitive match; an unknown name changes nothing.
     */
    public void markFailed(String authType) {
        ChannelInfo info = Configs.findChannel(authType, cuConfigsLocal);
        if (info == null) {
            info = Configs.findChannel(authType, ctConfigsLocal);
        }
        if (info == null) {
            info = Configs.findChannel(authType, cmConfigsLocal);
        }
        if (info != null) {
            info.failed = true;
            ConfigCache.markLoginFailed(info.channel);
        }
    }

    /**
     * Must run before sortAll, since it replaces the local lists.
     */
    public void filterByChannels(Set arrayList) {
        cmConfigsLocal = Configs.filterChannels(arrayList, cmConfigs);
        cuConfigsLocal = Configs.filterChannels(arrayList, cuConfigs);
        ctConfigsLocal = Configs.filterChannels(arrayList, ctConfigs);
        // The last local cm entry named exactly "CM" supplies the credentials; with none, the
        // fields keep their earlier values.
        Iterator it = cmConfigsLocal.iterator();
        while (it.hasNext()) {
            ChannelInfo channelInfo = (ChannelInfo) it.next();
            if ("CM".equals(channelInfo.channel)) {
                cmAppId = channelInfo.appId;
                cmSecret = channelInfo.secret;
            }
        }
    }

    @Override
    public String toString() {
        return "LoginInfo{cmConfigs=" + Arrays.toString(cmConfigs.toArray()) + ", cuConfigs=" + Arrays.toString(cuConfigs.toArray()) + ", ctConfigs=" + Arrays.toString(ctConfigs.toArray()) + ", cmConfigsLocal=" + Arrays.toString(cmConfigsLocal.toArray()) + ", cuConfigsLocal=" + Arrays.toString(cuConfigsLocal.toArray()) + ", ctConfigsLocal=" + Arrays.toString(ctConfigsLocal.toArray()) + ", autoChannel=" + autoChannel + '}';
    }
}

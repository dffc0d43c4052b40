/*
 * Holds verify channel config in cm, cu and ct lists. Configs.parse fills the raw lists;
 * filterByChannels builds the local lists from them and sortAll orders those, and the other
 * methods read only the local lists. Of the methods here, only the cu list has a selector. The cm
 * and ct lists are used through the extracted CM and CT2 credentials, through isAllInvalid, and
 * through markFailed, which flags an entry and passes its name to ConfigCache.markVerifyFailed.
 */
package cn.jiguang.verifysdk.config;

import cn.jiguang.verifysdk.cache.ConfigCache;
import cn.jiguang.verifysdk.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VerifyConfigs {
    public List cmConfigs;
    public List cuConfigs;
    public List ctConfigs;

    /**
     * The local lists share ChannelInfo objects with the raw lists, so failed flags set here also
     * show there.
     */
    List cmConfigsLocal;
    List cuConfigsLocal;
    List ctConfigsLocal;

    public String cmAppId;
    public String cmSecret;
    public String ct2AppId;
    public String ct2Secret;
    public int autoChannel;
    final Configs owner;

    public VerifyConfigs(Configs configs) {
        this.owner = configs;
        this.cmConfigs = new ArrayList(1);
        this.cuConfigs = new ArrayList(2);
        this.ctConfigs = new ArrayList(1);

        this.cmConfigsLocal = new ArrayList(1);
        this.cuConfigsLocal = new ArrayList(2);
        this.ctConfigsLocal = new ArrayList(1);
    }

    /**
     * Always a weighted pick with no name lookup. Returns null when the cu list is empty, or when
     * every entry failed and resetIfAllFailed is false.
     */
    public ChannelInfo getCuInfo(boolean resetIfAllFailed) {
        ChannelInfo infoCuV = Configs.selectChannel(this.cuConfigsLocal, resetIfAllFailed);
        Logger.log("Configs", "getInfoCuV:"+infoCuV);
        return infoCuV;
    }

    public void sortAll() {
        Configs.sortByLevel(this.cmConfigsLocal);
        Configs.sortByLevel(this.cuConfigsLocal);
        Configs.sortByLevel(this.ctConfigsLocal);
    }

    /**
     * True only when none of the three local lists holds an entry with both an app id and a
     * secret; three empty lists count as invalid.
     */
    public boolean isAllInvalid() {
        boolean invalid = Configs.allLackCredentials(this.cmConfigsLocal);
        boolean invalid2 = Configs.allLackCredentials(this.cuConfigsLocal);
        boolean invalid3 = Configs.allLackCredentials(this.ctConfigsLocal);
        return invalid && invalid2 && invalid3;
    }

    /**
     * Searches cu, then ct, then cm for an exact name. The first hit is flagged, and an unknown or
     * empty name changes nothing.
     */
    public void markFailed(String str) {
        ChannelInfo info = Configs.findChannel(str, this.cuConfigsLocal);
        if (info == null) {
            info = Configs.findChannel(str, this.ctConfigsLocal);
        }
        if (info == null) {
            info = Configs.findChannel(str, this.cmConfigsLocal);
        }
        if (info != null) {
            info.failed = true;
            ConfigCache.markVerifyFailed(info.channel);
        }
    }

    /**
     * Runs before sortAll in parse, since it replaces the local lists.
     */
    public void filterByChannels(Set set) {
        this.cmConfigsLocal = Configs.filterChannels(set, this.cmConfigs);
        this.cuConfigsLocal = Configs.filterChannels(set, this.cuConfigs);
        this.ctConfigsLocal = Configs.filterChannels(set, this.ctConfigs);

        // In each loop the last matching entry wins. If no "CM" or "CT2" entry survives filtering,
        // the fields keep their earlier values, which are null on a new object.
        Iterator it = this.cmConfigsLocal.iterator();
        while (it.hasNext()) {
            ChannelInfo channelInfo = (ChannelInfo) it.next();
            if ("CM".equals(channelInfo.channel)) {
                this.cmAppId = channelInfo.appId;
                this.cmSecret = channelInfo.secret;
            }
        }

        Iterator it2 = this.ctConfigsLocal.iterator();
        while (it2.hasNext()) {
            ChannelInfo channelInfo2 = (ChannelInfo) it2.next();
            if ("CT2".equals(channelInfo2.channel)) {
                this.ct2AppId = channelInfo2.appId;
                this.ct2Secret = channelInfo2.secret;
            }
        }
    }

    @Override
    public String toString() {
        return "VerifyInfo{cmConfigs=" + Arrays.toString(this.cmConfigs.toArray()) + ", cuConfigs=" + Arrays.toString(this.cuConfigs.toArray()) + ", ctConfigs=" + Arrays.toString(this.ctConfigs.toArray()) + ", cmConfigsLocal=" + Arrays.toString(this.cmConfigsLocal.toArray()) + ", cuConfigsLocal=" + Arrays.toString(this.cuConfigsLocal.toArray()) + ", ctConfigsLocal=" + Arrays.toString(this.ctConfigsLocal.toArray()) + ", autoChannel=" + this.autoChannel + '}';
    }
}

/*
 * Orders ChannelInfo entries by level, highest first, for Configs.sortByLevel: levels 1, 4, 2 sort
 * to 4, 2, 1.
 */
package cn.jiguang.verifysdk.config;

import java.util.Comparator;

final class ChannelInfoComparator implements Comparator {

    public int compareByLevel(ChannelInfo infoA, ChannelInfo infoB) {
        return infoB.level - infoA.level;
    }

    @Override
    public int compare(Object objA, Object objB) {
        return compareByLevel((ChannelInfo) objA, (ChannelInfo) objB);
    }
}

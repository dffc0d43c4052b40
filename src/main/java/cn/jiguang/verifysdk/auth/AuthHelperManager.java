/*
 * Maps an operator code to its helper singleton and gathers the channel tags that every loaded
 * helper serves. getChannelList needs VerifyManager's context to be set. Each helper lookup may
 * build that helper on first use.
 */
package cn.jiguang.verifysdk.auth;

import android.content.Context;

import cn.jiguang.verifysdk.auth.provider.AuthProvider;
import cn.jiguang.verifysdk.authhelper.VerifyManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the helper of an operator, and the channels the SDKs present on this device can serve.
 */
public class AuthHelperManager {

    public static AuthHelper getHelper(Context context, String operator) {
        if ("CM".equals(operator)) {
            return CmHelper.getInstance(context);
        } else if ("CT".equals(operator)) {
            return CtHelper.getInstance(context);
        } else if ("CU".equals(operator)) {
            return ActionProvider.getInstance(context);
        }
        // Any other operator, null included, has no helper.
        return null;
    }

    /**
     * Tags of the providers that load. They are the channel names of the config.
     */
    public static Set<String> getChannelList() {
        // A LinkedHashSet keeps the CM, CT, CU order and drops a tag that two helpers both serve.
        Set<String> channels = new LinkedHashSet<>();
        Context context = VerifyManager.getInstance().context;
        if (context == null) {
            // Without a context the result is an empty set, never null.
            return channels;
        }
        String[] operators = new String[]{"CM", "CT", "CU"};
        for (String operator : operators) {
            // A helper whose carrier providers all failed to load is null and adds nothing.
            AuthHelper helper = getHelper(context, operator);
            if (helper != null) {
                for (AuthProvider provider : helper.providers.values()) {
                    channels.add(provider.getTag());
                }
            }
        }
        return channels;
    }
}

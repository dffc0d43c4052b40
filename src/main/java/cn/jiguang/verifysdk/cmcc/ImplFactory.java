/*
 * Lets a subclass decide which CmAuthImplBase getInstance builds.
 */
package cn.jiguang.verifysdk.cmcc;

import android.content.Context;

public interface ImplFactory {

  CmAuthImplBase create(Context context);
}

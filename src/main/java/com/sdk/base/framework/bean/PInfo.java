/*
 * Data holder for a mac string, a list under imei, an os string and two fields named n and c, each
 * with a getter and setter. toString delegates to BeanFormatter.format.
 */
package com.sdk.base.framework.bean;

import com.sdk.format.BeanFormatter;

import java.util.ArrayList;

public class PInfo {
  private String mac;
  private ArrayList imei;
  private String os;
  private String n;
  private String c;
  
  public String getC() {
    return this.c;
  }

  public ArrayList getImei() {
    return this.imei;
  }

  public String getMac() {
    return this.mac;
  }

  public String getN() {
    return this.n;
  }

  public String getOs() {
    return this.os;
  }

  public void setC(String c) {
    this.c = c;
  }

  /**
   * The list is stored and returned as given, with no copy, so callers share it.
   */
  public void setImei(ArrayList imei) {
    this.imei = imei;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setN(String n) {
    this.n = n;
  }

  public void setOs(String os) {
    this.os = os;
  }

  @Override
  public String toString() {
    return BeanFormatter.format(this);
  }
}

package com.zenvono.paysdk.demo;

public final class Manifest {
  /**
   * Permission name ends with APPLICATION_ID; keep both values in step.
   */
  public static final class permission {
    /**
     * Permission required to write provider manage pushInfo
     */
    public static final String baidu = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.daxianghuyu.msg.baidu";
  }
}

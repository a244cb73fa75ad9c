/*
 * Plain holder for a standalone purchase: the buyer's user and role, the game server, the product
 * and its price, plus free key–value extensions. Nothing here checks or sends the values. Getters
 * return what was set, which is null for an unset string and 0 for an unset price.
 */
package com.kwai.opensdk.standalone;

import java.util.HashMap;
import java.util.Map;

/**
 * 单机支付参数
 */
public class PayInfo {

  private String userId;
  private String roleId;
  private String roleName;
  private String roleLevel;
  private String serverId;
  private String serverName;
  private String productId;
  private String productName;
  private String productDesc;
  /**
   * As an int of cents, the largest price is 2147483647, which is 21,474,836.47 in the main unit.
   */
  private int price;
  private String coinName;
  /**
   * Starts as an empty HashMap, so putExtensions works on a new instance. A repeated key replaces
   * the earlier value. getExtensions returns this same map, so changes made through it show in the
   * object.
   */
  private Map<String, String> extensions = new HashMap<>();

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getRoleId() {
    return roleId;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public String getRoleName() {
    return roleName;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public String getRoleLevel() {
    return roleLevel;
  }

  public void setRoleLevel(String roleLevel) {
    this.roleLevel = roleLevel;
  }

  public String getServerId() {
    return serverId;
  }

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public String getServerName() {
    return serverName;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public String getProductId() {
    return productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public String getProductDesc() {
    return productDesc;
  }

  public void setProductDesc(String productDesc) {
    this.productDesc = productDesc;
  }

  /**
   * 价格，单位：分
   */
  public int getPrice() {
    return price;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public String getCoinName() {
    return coinName;
  }

  public void setCoinName(String coinName) {
    this.coinName = coinName;
  }

  public void putExtensions(String key, String value) {
    extensions.put(key, value);
  }

  public Map<String, String> getExtensions() {
    return extensions;
  }
}

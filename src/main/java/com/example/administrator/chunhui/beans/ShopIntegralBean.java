package com.example.administrator.chunhui.beans;

/**
 * A points-mall product from ch35 (ProID, PID, ProName, ProImg, OrdinaryMoney as its points price).
 * It is the same product entry as ShoplistBean, so it takes all its fields from there.
 */
public class ShopIntegralBean extends ShoplistBean {
}

package com.example.administrator.chunhui.beans;

/**
 * A product-type menu entry (ProID and ProName, from ch34 or set by hand). It is the same product
 * entry as ShouyetuisonBean, so it takes all its fields from there.
 */
public class ShouyeanniuBean extends ShouyetuisonBean {
}

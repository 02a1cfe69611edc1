/*
 * Gives ViewPager's page-change callbacks a package-local name and adds no methods of its own.
 */
package com.food.service.ced_mageNative_activity;

import android.support.v4.view.ViewPager;

interface PagerListener extends ViewPager.OnPageChangeListener {
}

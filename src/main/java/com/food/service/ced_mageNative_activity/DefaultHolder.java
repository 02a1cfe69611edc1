/*
 * Declares an empty package-private class that has only a no-argument constructor.
 */
package com.food.service.ced_mageNative_activity;

class DefaultHolder {
    public DefaultHolder() {}
}

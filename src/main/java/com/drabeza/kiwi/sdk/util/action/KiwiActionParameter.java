/*
 * Names a parameter of a Kiwi action; its only value is PUSH_TOKEN.
 */
package com.drabeza.kiwi.sdk.util.action;

public enum KiwiActionParameter {
    PUSH_TOKEN
}
